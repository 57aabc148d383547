/*
 * Creates t instances, filling in the package name and the options when the caller leaves them
 * null.
 */
package com.google.android.gms.e.b.a;

import android.content.Context;
import android.os.Looper;

public class u extends com.google.android.gms.b.a.g {
    private final String a;

    public u(String packageName) {
        // A null value here means the context's own package name is used when each client is
        // created.
        this.a = packageName;
    }

    @Override
    public com.google.android.gms.b.a.h a(Context context, Looper looper, com.google.android.gms.b.c.k settingsResolver, Object options, com.google.android.gms.b.a.q connectionCallbacks, com.google.android.gms.b.a.r connectionFailedListener) {
        // The generic options are cast to x, so passing any other non-null type throws
        // ClassCastException.
        return a(context, looper, settingsResolver, (com.google.android.gms.e.b.x) options, connectionCallbacks, connectionFailedListener);
    }

    public t a(Context context, Looper looper, com.google.android.gms.b.c.k settingsResolver, com.google.android.gms.e.b.x options, com.google.android.gms.b.a.q connectionCallbacks, com.google.android.gms.b.a.r connectionFailedListener) {
        String packageName = this.a != null ? this.a : context.getPackageName();
        // Null options are replaced with the result of a() on a fresh z builder.
        com.google.android.gms.e.b.x placesOptions = options == null ? new com.google.android.gms.e.b.z().a() : options;
        return new t(context, looper, settingsResolver, connectionCallbacks, connectionFailedListener, packageName, placesOptions);
    }
}
