/*
 * Implements a(Marker) with an empty body, so any marker passed to it is ignored.
 */
package com.ralrivo.simplemobilewifi2;

import com.google.android.gms.maps.model.Marker;

class MapMarkerListener implements com.google.android.gms.maps.m {
    final SpotWiFi spotWiFi;

    MapMarkerListener(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public void a(Marker marker) {
    }
}
