// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model.Marker): a marker's icon, anchor, title,
// position and visibility.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.b.a_2;
import com.google.android.gms.maps.b.g;

public final class Marker {
    private a_2 a;
    private float b;
    private float c;
    private String d;
    private g e;
    private boolean f = true;

    public Marker(MarkerOptions options) {
        this.a = options.a;
        this.b = options.b;
        this.c = options.c;
        this.d = options.d;
        this.e = options.e;
    }

    // set icon
    public void setIcon(a_2 icon) {
        this.a = icon;
    }

    // set anchor
    public void a(float u, float v) {
        this.b = u;
        this.c = v;
    }

    // set title
    public void a(String title) {
        this.d = title;
    }

    // title
    public String a() {
        return this.d;
    }

    // set position
    public void setPosition(g position) {
        this.e = position;
    }

    // set visible
    public void a(boolean visible) {
        this.f = visible;
    }
}
