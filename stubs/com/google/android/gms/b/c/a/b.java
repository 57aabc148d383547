// Stand-in for Play Services' SafeParcelReader (ProGuard name com.google.android.gms.b.c.a.b): reads the
// safe-parcel format (an object header, then fields each with an id and size) that d writes.
package com.google.android.gms.b.c.a;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class b {
    private b() {
    }

    // read a field header
    public static int a(Parcel p) {
        return p.readInt();
    }

    // field id of a header
    public static int a(int header) {
        return header & 0xFFFF;
    }

    // field size
    private static int g(Parcel p, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : p.readInt();
    }

    // validate the object header, return the end position
    public static int b(Parcel p) {
        int header = a(p);
        int size = g(p, header);
        int start = p.dataPosition();
        if (a(header) != 20293) {
            throw new c("Expected object header. Got 0x" + Integer.toHexString(header), p);
        }
        int end = start + size;
        if (end < start || end > p.dataSize()) {
            throw new c("Size read is invalid start=" + start + " end=" + end, p);
        }
        return end;
    }

    // skip a field
    public static void b(Parcel p, int header) {
        int size = g(p, header);
        p.setDataPosition(p.dataPosition() + size);
    }

    // int field
    public static int f(Parcel p, int header) {
        int size = g(p, header);
        if (size != 4) {
            throw new c("Expected size 4 got " + size, p);
        }
        return p.readInt();
    }

    // string field
    public static String k(Parcel p, int header) {
        int size = g(p, header);
        int start = p.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = p.readString();
        p.setDataPosition(start + size);
        return value;
    }

    // parcelable field
    public static Parcelable a(Parcel p, int header, Parcelable.Creator creator) {
        int size = g(p, header);
        int start = p.dataPosition();
        if (size == 0) {
            return null;
        }
        Parcelable value = (Parcelable) creator.createFromParcel(p);
        p.setDataPosition(start + size);
        return value;
    }

    // typed list field
    public static ArrayList c(Parcel p, int header, Parcelable.Creator creator) {
        int size = g(p, header);
        int start = p.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList list = p.createTypedArrayList(creator);
        p.setDataPosition(start + size);
        return list;
    }
}
