// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model.BitmapDescriptor), one type
// with maps.b.a_2: the bitmap a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor extends com.google.android.gms.maps.b.a_2 {
    final Bitmap a;

    BitmapDescriptor(Bitmap bitmap) {
        this.a = bitmap;
    }
}
