// Stand-in for Play Services' IGooglePlaceDetectionService (ProGuard name com.google.android.gms.e.b.a.f).
package com.google.android.gms.e.b.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface f extends IInterface {
    // find the current place
    void a(com.google.android.gms.e.b.k filter, a params, o callbacks) throws RemoteException;
}
