package com.google.android.gms.e.b.b;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {
    void a(b placeAliasUpdate) throws RemoteException;

    void b(b placeAliasUpdate) throws RemoteException;
}
