// Stand-in for Play Services' IGooglePlaceDetectionService.Stub (ProGuard name com.google.android.gms.e.b.a.g):
// only a service in this process can be used, there is no remote proxy.
package com.google.android.gms.e.b.a;

import android.os.IBinder;
import android.os.IInterface;

public final class g {
    private g() {
    }

    // as interface
    public static f a(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface("com.google.android.gms.location.places.internal.IGooglePlaceDetectionService");
        return local instanceof f ? (f) local : null;
    }
}
