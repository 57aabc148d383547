/*
 * Adds typed column readers that return the default instead of reading the column when a(column)
 * is false or e(column) is true.
 */
package com.google.android.gms.e.b.a;

import android.os.Parcelable;

import com.google.android.gms.b.b.d;

public abstract class z extends com.google.android.gms.b.b.j {
    private final String c;

    public z(d dataHolder, int dataPosition) {
        super(dataHolder, dataPosition);
        c = "SafeDataBufferRef";
    }

    protected float a(String columnName, float defaultValue) {
        return (a(columnName) && !e(columnName)) ? c(columnName) : defaultValue;
    }

    /**
     * A missing or null column gives null; otherwise e.a turns the stored bytes into an object
     * using the given creator.
     */
    protected com.google.android.gms.b.c.a.a a(String columnName, Parcelable.Creator creator) {
        byte[] bytes = a(columnName, (byte[]) null);
        if (bytes != null) {
            return com.google.android.gms.b.c.a.e.a(bytes, creator);
        }
        return null;
    }

    protected String a(String columnName, String defaultValue) {
        return (a(columnName) && !e(columnName)) ? b(columnName) : defaultValue;
    }

    protected byte[] a(String columnName, byte[] defaultValue) {
        return (a(columnName) && !e(columnName)) ? d(columnName) : defaultValue;
    }
}
