// Stand-in for Play Services' DataHolder (ProGuard name com.google.android.gms.b.b.d): a status code and rows
// of named column values.
package com.google.android.gms.b.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class d implements com.google.android.gms.b.c.a.a {
    public static final a CREATOR = new a();
    private final int a;
    final Bundle[] b;

    public d(int statusCode, Bundle[] rows) {
        this.a = statusCode;
        this.b = rows;
    }

    // status code
    public int e() {
        return this.a;
    }

    // row count
    public int f() {
        return this.b.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.a);
        out.writeTypedArray(this.b, flags);
    }

    public static class a implements Parcelable.Creator {
        public d a(Parcel p) {
            return new d(p.readInt(), p.createTypedArray(Bundle.CREATOR));
        }

        @Override
        public Object createFromParcel(Parcel p) {
            return a(p);
        }

        @Override
        public Object[] newArray(int size) {
            return new d[size];
        }
    }
}
