// Stand-in for Play Services' Place (ProGuard name com.google.android.gms.e.b.h).
package com.google.android.gms.e.b;

public interface h {
    // address
    CharSequence a();

    // name
    CharSequence b();

    // position
    com.google.android.gms.maps.b.g c();
}
