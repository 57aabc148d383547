/*
 * Reads the photo_fife_url column once, during construction, after the superclass constructor has
 * set the row.
 */
package com.google.android.gms.e.b.a;

import com.google.android.gms.b.b.d;

public class w extends z implements com.google.android.gms.e.b.q {
    private final String c = b("photo_fife_url");

    public w(d dataHolder, int dataPosition) {
        super(dataHolder, dataPosition);
    }
}
