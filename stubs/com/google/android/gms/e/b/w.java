// Stand-in for Play Services' Places (ProGuard name com.google.android.gms.e.b.w), which can't be had here:
// with no Play Services to ask, the current-place lookup answers a successful result with no places.
package com.google.android.gms.e.b;

import android.os.Bundle;

import com.google.android.gms.b.b.d;

public final class w {
    // place detection client key
    public static final com.google.android.gms.b.a.i b = new com.google.android.gms.b.a.i();

    // geo data api
    public static final com.google.android.gms.b.a.a c = new com.google.android.gms.b.a.a("Places.GEO_DATA_API");

    // place detection api
    public static final com.google.android.gms.b.a.a d = new com.google.android.gms.b.a.a("Places.PLACE_DETECTION_API");

    // place detection: current place
    public static final j f = (client, filter) -> new com.google.android.gms.b.a.t(new o(new d(0, new Bundle[0]), client.e()));

    private w() {
    }
}
