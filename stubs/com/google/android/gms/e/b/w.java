// Stand-in for Play Services' Places (ProGuard name com.google.android.gms.e.b.w), which can't be had here: the
// place detection api runs the shipped PlaceDetectionApi (e.b.a.r) on the shipped client (e.b.a.t, built by
// e.b.a.u), which the GoogleApiClient stand-in binds to the place detection stand-in (standin.PlacesStandIn).
package com.google.android.gms.e.b;

public final class w {
    // place detection client key
    public static final com.google.android.gms.b.a.i b = new com.google.android.gms.b.a.i();

    // geo data api
    public static final com.google.android.gms.b.a.a c = new com.google.android.gms.b.a.a("Places.GEO_DATA_API");

    // place detection api
    public static final com.google.android.gms.b.a.a d = new com.google.android.gms.b.a.a("Places.PLACE_DETECTION_API", new com.google.android.gms.e.b.a.u(null), b);

    // place detection: current place
    public static final j f = new com.google.android.gms.e.b.a.r();

    private w() {
    }
}
