package com.google.android.gms.e.b.b;

import android.os.Parcel;

import com.google.android.gms.b.c.at;

public class a implements com.google.android.gms.b.c.a.a {
    public static final g CREATOR = new g();
    public static final a a = new a(0, "Home");
    public static final a b = new a(0, "Work");
    private final String d;
    final int c;

    a(int version, String alias) {
        this.c = version;
        this.d = alias;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof a)) {
            return false;
        }
        return at.a(this.d, ((a) o).d);
    }

    public String a() {
        return this.d;
    }

    public int hashCode() {
        return at.a(new Object[]{this.d});
    }

    public String toString() {
        return at.a((Object) this).a("alias", this.d).toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        g.a(this, out, flags);
    }
}
