// Stand-in for Play Services' Api (ProGuard name com.google.android.gms.b.a.a): names an API a client adds.
package com.google.android.gms.b.a;

public final class a {
    private final String a;

    public a(String name) {
        this.a = name;
    }

    @Override
    public String toString() {
        return this.a;
    }
}
