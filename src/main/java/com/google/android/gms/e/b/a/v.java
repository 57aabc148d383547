/*
 * Reads a likelihood value from one row of a d value and exposes the same row as an x place.
 */
package com.google.android.gms.e.b.a;

import android.content.Context;

import com.google.android.gms.b.b.d;

public class v extends z implements com.google.android.gms.e.b.n {
    private final Context c;

    public v(d dataHolder, int dataPosition, Context context) {
        super(dataHolder, dataPosition);
        this.c = context;
    }

    @Override
    public float a() {
        // Returns -1.0f when the column is absent or null.
        return a("place_likelihood", -1.0f);
    }

    @Override
    public com.google.android.gms.e.b.h b() {
        return new x(this.a, this.b, this.c);
    }
}
