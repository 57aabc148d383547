// Stand-in for Play Services' Status (ProGuard name com.google.android.gms.b.a.ab): a status code (0 success)
// and message, parcelled as a safe parcel.
package com.google.android.gms.b.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.b.c.a.b;
import com.google.android.gms.b.c.a.d;

public final class ab implements w, com.google.android.gms.b.c.a.a {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel p) {
            int end = b.b(p);
            int code = 0;
            String message = null;
            while (p.dataPosition() < end) {
                int header = b.a(p);
                if (b.a(header) == 1) {
                    code = b.f(p, header);
                } else if (b.a(header) == 2) {
                    message = b.k(p, header);
                } else {
                    b.b(p, header);
                }
            }
            return new ab(code, message);
        }

        @Override
        public Object[] newArray(int size) {
            return new ab[size];
        }
    };
    private final int code;
    private final String message;

    public ab(int statusCode) {
        this(statusCode, null);
    }

    public ab(int statusCode, String statusMessage) {
        this.code = statusCode;
        this.message = statusMessage;
    }

    @Override
    public ab a() {
        return this;
    }

    // status message
    public String c() {
        return this.message;
    }

    // is success
    public boolean e() {
        return this.code <= 0;
    }

    // status code
    public int f() {
        return this.code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = d.a(out);
        d.a(out, 1, this.code);
        d.a(out, 2, this.message, false);
        d.a(out, start);
    }
}
