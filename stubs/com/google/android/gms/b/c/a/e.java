// Stand-in for Play Services' SafeParcelableSerializer (ProGuard name com.google.android.gms.b.c.a.e).
package com.google.android.gms.b.c.a;

import android.os.Parcel;
import android.os.Parcelable;

public final class e {
    private e() {
    }

    // deserialize from bytes
    public static a a(byte[] bytes, Parcelable.Creator creator) {
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            return (a) creator.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }
}
