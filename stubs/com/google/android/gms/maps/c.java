// Stand-in for Google Maps' GoogleMap under its ProGuard name (com.google.android.gms.maps.c); GoogleMap
// extends it so both names are one map.
package com.google.android.gms.maps;

public abstract class c {
    // projection
    public abstract Projection f();
}
