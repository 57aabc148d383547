/*
 * Holds a request together with its r owner. When the base class passes in a client, it casts that
 * client to t and asks it to run the request with a new am callback.
 */
package com.google.android.gms.e.b.a;

import android.os.RemoteException;

import com.google.android.gms.e.b.am;
import com.google.android.gms.e.b.aq;

class s extends aq {
    final r c;
    final com.google.android.gms.e.b.k b;

    s(r owner, com.google.android.gms.b.a.i key, com.google.android.gms.b.a.n apiClient, com.google.android.gms.e.b.k request) {
        super(key, apiClient);
        this.c = owner;
        this.b = request;
    }

    protected void a(t client) throws RemoteException {
        client.a(new am(this, client.k()), this.b);
    }

    @Override
    protected void b(com.google.android.gms.b.a.h client) throws RemoteException {
        a((t) client);
    }
}
