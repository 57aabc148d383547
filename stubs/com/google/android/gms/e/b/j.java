// Stand-in for Play Services' PlaceDetectionApi (ProGuard name com.google.android.gms.e.b.j).
package com.google.android.gms.e.b;

public interface j {
    // current place
    com.google.android.gms.b.a.t a(com.google.android.gms.b.a.n client, k filter);
}
