// Stand-in for Play Services' Api (ProGuard name com.google.android.gms.b.a.a): names an API a client adds, and
// for an API whose calls run on a client of its own, the builder of that client and its key.
package com.google.android.gms.b.a;

public final class a {
    private final String a;

    // client builder
    final g b;

    // client key
    final i c;

    public a(String name) {
        this(name, null, null);
    }

    public a(String name, g clientBuilder, i clientKey) {
        this.a = name;
        this.b = clientBuilder;
        this.c = clientKey;
    }

    @Override
    public String toString() {
        return this.a;
    }
}
