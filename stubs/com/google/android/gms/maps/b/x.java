// Stand-in for Google Maps' VisibleRegion (ProGuard name com.google.android.gms.maps.b.x): two opposite corners
// (fields in the real order nearLeft a, nearRight b, farLeft c, of which the app reads b and c).
package com.google.android.gms.maps.b;

public final class x {
    // near right
    public final g b;

    // far left
    public final g c;

    public x(g nearRight, g farLeft) {
        this.b = nearRight;
        this.c = farLeft;
    }
}
