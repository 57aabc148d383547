package com.google.android.gms.e.b.b;

import android.os.Parcel;
import android.os.Parcelable;

public class g implements Parcelable.Creator {
    static void a(a placeAlias, Parcel dest, int flags) {
        int start = com.google.android.gms.b.c.a.d.a(dest);
        com.google.android.gms.b.c.a.d.a(dest, 1, placeAlias.a(), false);
        com.google.android.gms.b.c.a.d.a(dest, 1000, placeAlias.c);
        com.google.android.gms.b.c.a.d.a(dest, start);
    }

    public a a(Parcel p) {
        String str = null;
        int end = com.google.android.gms.b.c.a.b.b(p);
        int i = 0;
        while (p.dataPosition() < end) {
            int header = com.google.android.gms.b.c.a.b.a(p);
            switch (com.google.android.gms.b.c.a.b.a(header)) {
                case 1:
                    str = com.google.android.gms.b.c.a.b.k(p, header);
                    break;
                case 1000:
                    i = com.google.android.gms.b.c.a.b.f(p, header);
                    break;
                default:
                    com.google.android.gms.b.c.a.b.b(p, header);
                    break;
            }
        }
        if (p.dataPosition() == end) {
            return new a(i, str);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new com.google.android.gms.b.c.a.c(stringBuilder.toString(), p);
    }

    public a[] a(int size) {
        return new a[size];
    }

    public Object createFromParcel(Parcel p) {
        return a(p);
    }

    public Object[] newArray(int size) {
        return a(size);
    }
}
