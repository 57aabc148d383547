// Stand-in for Play Services' GmsClient (ProGuard name com.google.android.gms.b.c.p), which can't be had here:
// there is no Play Services process to bind, so connecting binds the in-process stand-in of the service.
package com.google.android.gms.b.c;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public abstract class p implements com.google.android.gms.b.a.h {
    private final Context a;
    private IInterface b = null;

    protected p(Context context, Looper looper, int serviceId, k settings, com.google.android.gms.b.a.q connectionCallbacks, com.google.android.gms.b.a.r connectionFailedListener) {
        this.a = context;
    }

    // service interface from its binder
    protected abstract IInterface a(IBinder binder);

    // start service action
    protected abstract String g();

    // service descriptor
    protected abstract String h();

    // context
    public final Context k() {
        return this.a;
    }

    // connect: bind the service of the start action, when the Play Services stand-in has it
    public final void l() {
        IBinder service = standin.PlacesStandIn.bind(g());
        if (service != null) {
            this.b = a(service);
        }
    }

    // service interface
    public final IInterface o() {
        if (this.b == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return this.b;
    }
}
