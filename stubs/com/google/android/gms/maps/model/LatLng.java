// Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model.LatLng), one type with maps.b.g.
package com.google.android.gms.maps.model;

public class LatLng extends com.google.android.gms.maps.b.g {
    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
