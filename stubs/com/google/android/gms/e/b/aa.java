// Stand-in for Play Services' PlacesStatusCodes (ProGuard name com.google.android.gms.e.b.aa).
package com.google.android.gms.e.b;

import com.google.android.gms.b.a.ab;

public final class aa {
    private aa() {
    }

    // status of a status code
    public static ab c(int statusCode) {
        return new ab(statusCode, statusCode == 0 ? "SUCCESS" : "PLACES_ERROR " + statusCode);
    }
}
