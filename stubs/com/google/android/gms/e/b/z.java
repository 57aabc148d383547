// Stand-in for Play Services' PlacesOptions.Builder (ProGuard name com.google.android.gms.e.b.z).
package com.google.android.gms.e.b;

public final class z {
    // build: no client name, no jar version
    public x a() {
        return new x(null, 0);
    }
}
