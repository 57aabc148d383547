// Stand-in for Play Services' SafeParcelReader.ParseException (ProGuard name com.google.android.gms.b.c.a.c).
package com.google.android.gms.b.c.a;

import android.os.Parcel;

public class c extends RuntimeException {
    public c(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
