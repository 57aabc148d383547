package com.google.android.gms.e.b.b;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class j implements Parcelable.Creator {
    static void a(c placeAliasEntry, Parcel dest, int flags) {
        int start = com.google.android.gms.b.c.a.d.a(dest);
        com.google.android.gms.b.c.a.d.a(dest, 1, placeAliasEntry.a(), false);
        com.google.android.gms.b.c.a.d.a(dest, 1000, placeAliasEntry.a);
        com.google.android.gms.b.c.a.d.a(dest, 2, placeAliasEntry.b(), false);
        com.google.android.gms.b.c.a.d.c(dest, 6, placeAliasEntry.c(), false);
        com.google.android.gms.b.c.a.d.a(dest, start);
    }

    public c a(Parcel p) {
        ArrayList list = null;
        int end = com.google.android.gms.b.c.a.b.b(p);
        int i = 0;
        String str = null;
        String str2 = null;
        while (p.dataPosition() < end) {
            int header = com.google.android.gms.b.c.a.b.a(p);
            switch (com.google.android.gms.b.c.a.b.a(header)) {
                case 1:
                    str = com.google.android.gms.b.c.a.b.k(p, header);
                    break;
                case 2:
                    str2 = com.google.android.gms.b.c.a.b.k(p, header);
                    break;
                case 6:
                    list = com.google.android.gms.b.c.a.b.c(p, header, a.CREATOR);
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
            return new c(i, str, str2, list);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new com.google.android.gms.b.c.a.c(stringBuilder.toString(), p);
    }

    public c[] a(int size) {
        return new c[size];
    }

    public Object createFromParcel(Parcel p) {
        return a(p);
    }

    public Object[] newArray(int size) {
        return a(size);
    }
}
