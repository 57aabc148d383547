// Stand-in for Play Services' SafeParcelWriter (ProGuard name com.google.android.gms.b.c.a.d): writes the
// safe-parcel format that b reads.
package com.google.android.gms.b.c.a;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class d {
    private d() {
    }

    // field header with its size
    private static void b(Parcel p, int id, int size) {
        if (size >= 0xFFFF) {
            p.writeInt(0xFFFF0000 | id);
            p.writeInt(size);
        } else {
            p.writeInt((size << 16) | id);
        }
    }

    // field header whose size is written at the end
    private static int b(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    // begin the object header
    public static int a(Parcel p) {
        return b(p, 20293);
    }

    // finish a header begun at start
    public static void a(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    // int field
    public static void a(Parcel p, int id, int value) {
        b(p, id, 4);
        p.writeInt(value);
    }

    // string field
    public static void a(Parcel p, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                b(p, id, 0);
            }
            return;
        }
        int start = b(p, id);
        p.writeString(value);
        a(p, start);
    }

    // parcelable field
    public static void a(Parcel p, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                b(p, id, 0);
            }
            return;
        }
        int start = b(p, id);
        value.writeToParcel(p, flags);
        a(p, start);
    }

    // typed list field
    public static void c(Parcel p, int id, List list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                b(p, id, 0);
            }
            return;
        }
        int start = b(p, id);
        p.writeInt(list.size());
        for (Object item : list) {
            if (item == null) {
                p.writeInt(0);
            } else {
                int itemStart = p.dataPosition();
                p.writeInt(1);
                ((Parcelable) item).writeToParcel(p, 0);
                int itemEnd = p.dataPosition();
                p.setDataPosition(itemStart);
                p.writeInt(itemEnd - itemStart - 4);
                p.setDataPosition(itemEnd);
            }
        }
        a(p, start);
    }
}
