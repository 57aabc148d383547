// Stand-in for Play Services' AdvertisingIdClient (ProGuard name com.google.android.gms.a.a.a), which can't be
// had here: without Play Services the device gives no advertising id, so the info says ad tracking is limited.
package com.google.android.gms.a.a;

import android.content.Context;

public final class a {
    private a() {
    }

    // advertising id info
    public static b b(Context context) {
        return new b("00000000-0000-0000-0000-000000000000", true);
    }
}
