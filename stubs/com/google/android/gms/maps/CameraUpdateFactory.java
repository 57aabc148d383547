// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    // new target
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    // zoom to
    public static CameraUpdate a(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
