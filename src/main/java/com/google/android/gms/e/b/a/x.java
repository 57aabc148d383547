/*
 * Exposes one row of a d value as a place, reading each column with a default when the column is
 * absent or null.
 */
package com.google.android.gms.e.b.a;

import android.content.Context;

import com.google.android.gms.b.b.d;

public class x extends z implements com.google.android.gms.e.b.h {
    /**
     * Read once, at construction; the context argument is not kept.
     */
    private final String c = a("place_id", "");

    public x(d dataHolder, int dataPosition, Context context) {
        super(dataHolder, dataPosition);
    }

    @Override
    public CharSequence a() {
        return a("place_address", "");
    }

    @Override
    public CharSequence b() {
        return a("place_name", "");
    }

    @Override
    public com.google.android.gms.maps.b.g c() {
        return (com.google.android.gms.maps.b.g) a("place_lat_lng", com.google.android.gms.maps.b.g.CREATOR);
    }
}
