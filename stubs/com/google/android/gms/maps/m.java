// Stand-in for Google Maps' GoogleMap.OnInfoWindowClickListener (ProGuard name com.google.android.gms.maps.m).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface m {
    void a(Marker marker);
}
