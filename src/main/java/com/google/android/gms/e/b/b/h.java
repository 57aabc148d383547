package com.google.android.gms.e.b.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.b.a.ab;

public class h implements Parcelable.Creator {
    static void a(b placeAliasUpdate, Parcel dest, int flags) {
        int start = com.google.android.gms.b.c.a.d.a(dest);
        com.google.android.gms.b.c.a.d.a(dest, 1, placeAliasUpdate.a(), flags, false);
        com.google.android.gms.b.c.a.d.a(dest, 1000, placeAliasUpdate.a);
        com.google.android.gms.b.c.a.d.a(dest, 2, placeAliasUpdate.b(), flags, false);
        com.google.android.gms.b.c.a.d.a(dest, start);
    }

    public b a(Parcel p) {
        int end = com.google.android.gms.b.c.a.b.b(p);
        int i = 0;
        ab status = null;
        c placeAliasEntry = null;
        while (p.dataPosition() < end) {
            int header = com.google.android.gms.b.c.a.b.a(p);
            switch (com.google.android.gms.b.c.a.b.a(header)) {
                case 1:
                    status = (ab) com.google.android.gms.b.c.a.b.a(p, header, ab.CREATOR);
                    break;
                case 2:
                    placeAliasEntry = (c) com.google.android.gms.b.c.a.b.a(p, header, c.CREATOR);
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
            return new b(i, status, placeAliasEntry);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new com.google.android.gms.b.c.a.c(stringBuilder.toString(), p);
    }

    public b[] a(int size) {
        return new b[size];
    }

    public Object createFromParcel(Parcel p) {
        return a(p);
    }

    public Object[] newArray(int size) {
        return a(size);
    }
}
