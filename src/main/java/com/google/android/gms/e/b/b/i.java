package com.google.android.gms.e.b.b;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.a.w;
import com.google.android.gms.b.b.k;
import com.google.android.gms.b.c.aw;
import com.google.android.gms.e.b.aa;

public final class i extends k implements w {
    private final ab b;

    public i(com.google.android.gms.b.b.d dataHolder) {
        this(dataHolder, aa.c(dataHolder.e()));
    }

    private i(com.google.android.gms.b.b.d dataHolder, ab place) {
        super(dataHolder, c.CREATOR);
        aw.b(dataHolder == null || dataHolder.e() == place.f());
        this.b = place;
    }

    public ab a() {
        return this.b;
    }
}
