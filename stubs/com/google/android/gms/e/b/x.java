// Stand-in for Play Services' PlacesOptions (ProGuard name com.google.android.gms.e.b.x).
package com.google.android.gms.e.b;

public final class x {
    // client name
    public final String a;

    // jar version
    public final int b;

    x(String clientName, int jarVersion) {
        this.a = clientName;
        this.b = jarVersion;
    }
}
