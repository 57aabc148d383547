/*
 * Builds the per-connection a value once, in the constructor, and sends it with every request
 * through the service interface f, whose binder is wrapped by g.a.
 */
package com.google.android.gms.e.b.a;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.e.b.am;

import java.util.Locale;

public class t extends com.google.android.gms.b.c.p {
    /**
     * The default locale is captured once, when the object is created, so later locale changes do
     * not reach the a value.
     */
    private final Locale e = Locale.getDefault();
    private final a d;

    public t(Context context, Looper looper, com.google.android.gms.b.c.k settingsResolver, com.google.android.gms.b.a.q connectionCallbacks, com.google.android.gms.b.a.r connectionFailedListener, String packageName, com.google.android.gms.e.b.x clientOptions) {
        super(context, looper, 67, settingsResolver, connectionCallbacks, connectionFailedListener);
        // When settingsResolver has no account, the account name is left null.
        String accountName = settingsResolver.a() != null ? settingsResolver.a().name : null;
        this.d = new a(packageName, this.e, accountName, clientOptions.a, clientOptions.b);
    }

    @Override
    protected IInterface a(IBinder iBinder) {
        return b(iBinder);
    }

    public void a(am detectPlacesCallbacks, com.google.android.gms.e.b.k detectRequest) throws RemoteException {
        if (detectRequest == null) {
            // A null request is replaced by the value of k.c() before the call.
            detectRequest = com.google.android.gms.e.b.k.c();
        }
        ((f) o()).a(detectRequest, this.d, detectPlacesCallbacks);
    }

    protected f b(IBinder iBinder) {
        return g.a(iBinder);
    }

    @Override
    protected String g() {
        return "com.google.android.gms.location.places.PlaceDetectionApi";
    }

    @Override
    protected String h() {
        return "com.google.android.gms.location.places.internal.IGooglePlaceDetectionService";
    }
}
