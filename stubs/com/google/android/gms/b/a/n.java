// Stand-in for Play Services' GoogleApiClient (ProGuard name com.google.android.gms.b.a.n), which can't be had
// here: connecting builds the client of each api that has one, connects it, and tells the connection callbacks;
// a call runs on its api's client at once.
package com.google.android.gms.b.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

public class n {
    final Context a;
    private final List<a> f;
    private final List<q> b;
    private final HashMap<i, h> g = new HashMap<>();
    private boolean c = false;

    n(Context context, List<a> apis, List<q> callbacks) {
        this.a = context;
        this.f = apis;
        this.b = callbacks;
    }

    // connect
    public void b() {
        for (a api : this.f) {
            if (api.b != null) {
                h client = api.b.a(this.a, Looper.getMainLooper(), new com.google.android.gms.b.c.k(null), null, null, null);
                if (client instanceof com.google.android.gms.b.c.p) {
                    ((com.google.android.gms.b.c.p) client).l();
                }
                this.g.put(api.c, client);
            }
        }
        this.c = true;
        for (q callbacks : this.b) {
            callbacks.a((Bundle) null);
        }
    }

    // is connected
    public boolean d() {
        return this.c;
    }

    // enqueue a call: it runs on its api's client
    public <T extends t> T a(T call) {
        call.e(this);
        return call;
    }

    // the client of an api, by its key
    public h c(i key) {
        return this.g.get(key);
    }

    // context the client was built with
    public Context e() {
        return this.a;
    }
}
