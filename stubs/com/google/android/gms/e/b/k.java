// Stand-in for Play Services' PlaceFilter (ProGuard name com.google.android.gms.e.b.k).
package com.google.android.gms.e.b;

public final class k {
    private k() {
    }

    // default filter: all places
    public static k c() {
        return new k();
    }
}
