// Stand-in for Play Services' Api.Client (ProGuard name com.google.android.gms.b.a.h).
package com.google.android.gms.b.a;

public interface h {
}
