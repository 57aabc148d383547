// Stand-in for Play Services' GoogleApiClient (ProGuard name com.google.android.gms.b.a.n), which can't be had
// here: connecting succeeds at once and tells the connection callbacks.
package com.google.android.gms.b.a;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class n {
    final Context a;
    private final List<q> b;
    private boolean c = false;

    n(Context context, List<q> callbacks) {
        this.a = context;
        this.b = callbacks;
    }

    // connect
    public void b() {
        this.c = true;
        for (q callbacks : this.b) {
            callbacks.a((Bundle) null);
        }
    }

    // is connected
    public boolean d() {
        return this.c;
    }

    // enqueue a call
    public <T extends t> T a(T call) {
        return call;
    }

    // context the client was built with
    public Context e() {
        return this.a;
    }
}
