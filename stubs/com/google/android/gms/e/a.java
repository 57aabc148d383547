// Stand-in for Play Services' ActivityRecognitionApi (ProGuard name com.google.android.gms.e.a), which can't
// be had here: updates start and stop with a success status; no detection runs, so no results are sent.
package com.google.android.gms.e;

import android.app.PendingIntent;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.a.n;
import com.google.android.gms.b.a.t;

public final class a {
    a() {
    }

    // request activity updates
    public t a(n client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        return new t(new ab(0));
    }

    // remove activity updates
    public t a(n client, PendingIntent callbackIntent) {
        return new t(new ab(0));
    }
}
