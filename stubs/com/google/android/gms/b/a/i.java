// Stand-in for Play Services' Api.ClientKey (ProGuard name com.google.android.gms.b.a.i).
package com.google.android.gms.b.a;

public final class i {
}
