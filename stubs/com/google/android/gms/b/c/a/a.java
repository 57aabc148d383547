// Stand-in for Play Services' SafeParcelable (ProGuard name com.google.android.gms.b.c.a.a).
package com.google.android.gms.b.c.a;

import android.os.Parcelable;

public interface a extends Parcelable {
}
