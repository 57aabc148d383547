// Stand-in for Play Services' safe-parcelable DataBuffer (ProGuard name com.google.android.gms.b.b.k).
package com.google.android.gms.b.b;

import android.os.Parcelable;

public class k {
    protected final d a;
    protected final Parcelable.Creator b;

    public k(d dataHolder, Parcelable.Creator creator) {
        this.a = dataHolder;
        this.b = creator;
    }
}
