// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.b.a_2;
import com.google.android.gms.maps.b.g;

public final class MarkerOptions {
    a_2 a;
    float b = 0.5f;
    float c = 1.0f;
    String d;
    g e;

    // icon
    public MarkerOptions icon(a_2 icon) {
        this.a = icon;
        return this;
    }

    // anchor
    public MarkerOptions a(float u, float v) {
        this.b = u;
        this.c = v;
        return this;
    }

    // title
    public MarkerOptions a(String title) {
        this.d = title;
        return this;
    }

    // position
    public MarkerOptions position(g position) {
        this.e = position;
        return this;
    }
}
