// Stand-in for Play Services' ResultCallback (ProGuard name com.google.android.gms.b.a.x).
package com.google.android.gms.b.a;

public interface x {
    // result arrived
    void a(w result);
}
