// Stand-in for Play Services' AdvertisingIdClient.Info (ProGuard name com.google.android.gms.a.a.b).
package com.google.android.gms.a.a;

public final class b {
    private final String a;
    private final boolean b;

    public b(String advertisingId, boolean limitAdTracking) {
        this.a = advertisingId;
        this.b = limitAdTracking;
    }

    // advertising id
    public String a() {
        return this.a;
    }

    // whether ad tracking is limited
    public boolean b() {
        return this.b;
    }
}
