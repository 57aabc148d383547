// Stand-in for Play Services' Result (ProGuard name com.google.android.gms.b.a.w).
package com.google.android.gms.b.a;

public interface w {
    // status
    ab a();
}
