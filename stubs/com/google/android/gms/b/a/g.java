// Stand-in for Play Services' Api.AbstractClientBuilder (ProGuard name com.google.android.gms.b.a.g).
package com.google.android.gms.b.a;

import android.content.Context;
import android.os.Looper;

public abstract class g {
    // build the client
    public abstract h a(Context context, Looper looper, com.google.android.gms.b.c.k settings, Object options, q connectionCallbacks, r connectionFailedListener);
}
