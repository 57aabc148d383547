// Stand-in for Play Services' GoogleApiClient.Builder (ProGuard name com.google.android.gms.b.a.o).
package com.google.android.gms.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class o {
    private final Context a;
    private final List<a> b = new ArrayList<>();
    private final List<q> c = new ArrayList<>();

    public o(Context context) {
        this.a = context;
    }

    // add api
    public o a(a api) {
        this.b.add(api);
        return this;
    }

    // add connection callbacks
    public o a(q callbacks) {
        this.c.add(callbacks);
        return this;
    }

    // build
    public n b() {
        return new n(this.a, this.b, this.c);
    }
}
