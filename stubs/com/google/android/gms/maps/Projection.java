// Stand-in for Google Maps' Projection (com.google.android.gms.maps.Projection): the visible region of a
// one-tile (256 pixel) square view centred on the camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.b.g;
import com.google.android.gms.maps.b.x;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng a;
    private final float b;

    Projection(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }

    // visible region
    public x a() {
        double half = 180.0d / Math.pow(2.0d, this.b);
        return new x(new g(Math.max(-85.0d, this.a.a - half), this.a.b + half), new g(Math.min(85.0d, this.a.a + half), this.a.b - half));
    }
}
