// Stand-in for Play Services' PlacePhotoMetadata (ProGuard name com.google.android.gms.e.b.q).
package com.google.android.gms.e.b;

public interface q {
}
