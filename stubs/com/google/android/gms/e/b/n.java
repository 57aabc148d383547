// Stand-in for Play Services' PlaceLikelihood (ProGuard name com.google.android.gms.e.b.n).
package com.google.android.gms.e.b;

public interface n {
    // likelihood
    float a();

    // place
    h b();
}
