// Stand-in for Play Services' DetectedActivity (ProGuard name com.google.android.gms.e.g): type 0 in vehicle,
// 1 on bicycle, 2 on foot, 3 still, 4 unknown, 5 tilting, 7 walking, 8 running, and a confidence of 0-100.
package com.google.android.gms.e;

import java.io.Serializable;

public class g implements Serializable {
    private final int a;
    private final int b;

    public g(int activityType, int confidence) {
        this.a = activityType;
        this.b = confidence;
    }

    // type
    public int a() {
        return this.a;
    }

    // confidence
    public int b() {
        return this.b;
    }
}
