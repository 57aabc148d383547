// Stand-in for Play Services' GoogleApiClient.ConnectionCallbacks (ProGuard name com.google.android.gms.b.a.q).
package com.google.android.gms.b.a;

import android.os.Bundle;

public interface q {
    // connected
    void a(Bundle connectionHint);

    // connection suspended
    void a(int cause);
}
