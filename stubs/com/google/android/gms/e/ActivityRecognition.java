// Stand-in for Play Services' ActivityRecognition (com.google.android.gms.e.ActivityRecognition), which can't
// be had here.
package com.google.android.gms.e;

public final class ActivityRecognition {
    // api
    public static final com.google.android.gms.b.a.a a = new com.google.android.gms.b.a.a("ActivityRecognition.API");

    // activity recognition api
    public static final a b = new a();

    private ActivityRecognition() {
    }
}
