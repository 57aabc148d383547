// Stand-in for Play Services' IPlacesCallbacks (ProGuard name com.google.android.gms.e.b.a.o).
package com.google.android.gms.e.b.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.b.d;

public interface o extends IInterface {
    void a(d dataHolder) throws RemoteException;

    void b(d dataHolder) throws RemoteException;

    void c(d dataHolder) throws RemoteException;

    void d(d dataHolder) throws RemoteException;

    void a(ab status) throws RemoteException;
}
