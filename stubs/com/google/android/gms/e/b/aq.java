// Stand-in for Play Services' PlaceDetection api-method base (ProGuard name com.google.android.gms.e.b.aq):
// a pending result that runs its call on a client.
package com.google.android.gms.e.b;

import android.os.RemoteException;

public abstract class aq extends com.google.android.gms.b.a.t {
    private final com.google.android.gms.b.a.i a;

    public aq(com.google.android.gms.b.a.i clientKey, com.google.android.gms.b.a.n client) {
        super(null);
        this.a = clientKey;
    }

    // run the call on the client
    protected abstract void b(com.google.android.gms.b.a.h client) throws RemoteException;

    // hand over the result
    void c(com.google.android.gms.b.a.w result) {
        a(result);
    }
}
