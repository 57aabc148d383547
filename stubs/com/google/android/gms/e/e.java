// Stand-in for Play Services' ActivityRecognitionResult (ProGuard name com.google.android.gms.e.e): the result
// an activity-update Intent carries as an extra.
package com.google.android.gms.e;

import android.content.Intent;

import java.io.Serializable;

public class e implements Serializable {
    public static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";
    private final g a;

    public e(g mostProbableActivity) {
        this.a = mostProbableActivity;
    }

    // has result
    public static boolean a(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    // extract result
    public static e b(Intent intent) {
        return a(intent) ? (e) intent.getSerializableExtra(EXTRA) : null;
    }

    // most probable activity
    public g a() {
        return this.a;
    }
}
