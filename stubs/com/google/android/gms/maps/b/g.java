// Stand-in for Google Maps' LatLng under its ProGuard name (com.google.android.gms.maps.b.g); model.LatLng
// extends it so both names are one type.
package com.google.android.gms.maps.b;

import android.os.Parcel;
import android.os.Parcelable;

public class g implements com.google.android.gms.b.c.a.a {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel p) {
            return new g(p.readDouble(), p.readDouble());
        }

        @Override
        public Object[] newArray(int size) {
            return new g[size];
        }
    };

    // latitude
    public final double a;

    // longitude
    public final double b;

    public g(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(this.a);
        out.writeDouble(this.b);
    }
}
