// Stand-in for Play Services' GoogleApiClient.OnConnectionFailedListener (ProGuard name com.google.android.gms.b.a.r).
package com.google.android.gms.b.a;

public interface r {
}
