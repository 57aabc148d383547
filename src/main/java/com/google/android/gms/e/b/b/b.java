package com.google.android.gms.e.b.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.a.w;

public class b implements w, com.google.android.gms.b.c.a.a {
    public static final Parcelable.Creator CREATOR = new h();
    final int a;
    private final ab c;
    final c b;

    b(int version, ab status, c aliasEntry) {
        this.a = version;
        this.c = status;
        this.b = aliasEntry;
    }

    public int describeContents() {
        return 0;
    }

    public c b() {
        return this.b;
    }

    public ab a() {
        return this.c;
    }

    public void writeToParcel(Parcel out, int flags) {
        h.a(this, out, flags);
    }
}
