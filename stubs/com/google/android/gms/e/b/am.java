// Stand-in for Play Services' places callbacks (ProGuard name com.google.android.gms.e.b.am): a current-place
// answer becomes the pending call's PlaceLikelihoodBuffer.
package com.google.android.gms.e.b;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.b.d;

public class am extends com.google.android.gms.e.b.a.p {
    private final aq a;
    private final Context b;

    public am(aq call, Context context) {
        this.a = call;
        this.b = context;
    }

    // place likelihoods
    @Override
    public void a(d dataHolder) {
        this.a.c(new o(dataHolder, this.b));
    }

    // autocomplete predictions: not asked for
    @Override
    public void b(d dataHolder) {
    }

    // places: not asked for
    @Override
    public void c(d dataHolder) {
    }

    // photos: not asked for
    @Override
    public void d(d dataHolder) {
    }

    // status only
    @Override
    public void a(ab status) {
        this.a.c(new o(new d(status.f(), new Bundle[0]), this.b));
    }
}
