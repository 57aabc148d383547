/*
 * Writes and reads the a options object as a sequence of fields tagged by numeric id. The ids in
 * the writer and in the reader's switch must stay paired.
 */
package com.google.android.gms.e.b.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.b.c.a.b;
import com.google.android.gms.b.c.a.c;
import com.google.android.gms.b.c.a.d;

public class y implements Parcelable.Creator {
    static void a(a options, Parcel dest, int flags) {
        // The value from this first call is handed back to the closing call, which brackets every
        // field written in between.
        int start = d.a(dest);
        d.a(dest, 1, options.c, false);
        d.a(dest, 1000, options.b);
        d.a(dest, 2, options.d, false);
        d.a(dest, 3, options.e, false);
        d.a(dest, 4, options.f, false);
        d.a(dest, 6, options.g);
        d.a(dest, 7, options.h);
        d.a(dest, start);
    }

    public a a(Parcel parcel) {
        int field7 = 0;
        String field4 = null;
        // end bounds the read, and the loop stops once dataPosition reaches it.
        int end = b.b(parcel);
        int field6 = 0;
        String field3 = null;
        String field2 = null;
        String field1 = null;
        int field1000 = 0;
        while (parcel.dataPosition() < end) {
            int header = b.a(parcel);
            switch (b.a(header)) {
                case 1:
                    field1 = b.k(parcel, header);
                    break;
                case 2:
                    field2 = b.k(parcel, header);
                    break;
                case 3:
                    field3 = b.k(parcel, header);
                    break;
                case 4:
                    field4 = b.k(parcel, header);
                    break;
                case 6:
                    field6 = b.f(parcel, header);
                    break;
                case 7:
                    field7 = b.f(parcel, header);
                    break;
                case 1000:
                    field1000 = b.f(parcel, header);
                    break;
                // Ids without a case, such as 5, are handed to b.b instead of being stored.
                default:
                    b.b(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            // Fields never seen keep 0 or null. For example, a parcel holding only ids 1 and 1000
            // yields a(field1000, field1, null, null, null, 0, 0).
            return new a(field1000, field1, field2, field3, field4, field6, field7);
        }
        // Ending past end means a field was read beyond the bounds, which is reported by throwing
        // c.
        throw new c("Overread allowed size end=" + end, parcel);
    }

    public a[] a(int size) {
        return new a[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return a(source);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
