// Stand-in for Play Services' PlaceDetection api-method base (ProGuard name com.google.android.gms.e.b.aq):
// a pending result that runs its call on its api's client.
package com.google.android.gms.e.b;

import android.os.Bundle;
import android.os.RemoteException;

public abstract class aq extends com.google.android.gms.b.a.t {
    private final com.google.android.gms.b.a.i a;

    public aq(com.google.android.gms.b.a.i clientKey, com.google.android.gms.b.a.n client) {
        super(null);
        this.a = clientKey;
    }

    // run the call on the client
    protected abstract void b(com.google.android.gms.b.a.h client) throws RemoteException;

    // run on the client of its api; a client that is not there or not connected fails the call (INTERNAL_ERROR)
    @Override
    protected void e(com.google.android.gms.b.a.n client) {
        try {
            b(client.c(this.a));
        } catch (RemoteException | RuntimeException ex) {
            c(new o(new com.google.android.gms.b.b.d(8, new Bundle[0]), client.e()));
        }
    }

    // hand over the result
    void c(com.google.android.gms.b.a.w result) {
        a(result);
    }
}
