// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps.CameraUpdate): a new target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng a;
    final Float b;

    CameraUpdate(LatLng target, Float zoom) {
        this.a = target;
        this.b = zoom;
    }
}
