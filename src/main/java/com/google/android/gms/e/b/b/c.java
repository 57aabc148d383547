package com.google.android.gms.e.b.b;

import android.os.Parcel;

import com.google.android.gms.b.c.at;

import java.util.List;

public class c implements com.google.android.gms.b.c.a.a {
    public static final j CREATOR = new j();
    private final String b;
    private final String c;
    private final List d;
    final int a;

    c(int version, String accountName, String placeId, List placeAliases) {
        this.a = version;
        this.b = accountName;
        this.c = placeId;
        this.d = placeAliases;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof c)) {
            return false;
        }
        c placeAliasEntry = (c) o;
        if (!(this.b.equals(placeAliasEntry.b) && this.c.equals(placeAliasEntry.c) && this.d.equals(placeAliasEntry.d))) {
            z = false;
        }
        return z;
    }

    public String a() {
        return this.b;
    }

    public String b() {
        return this.c;
    }

    public List c() {
        return this.d;
    }

    public int hashCode() {
        return at.a(this.b, this.c, this.d);
    }

    public String toString() {
        return at.a((Object) this).a("accountName", this.b).a("placeId", this.c).a("placeAliases", this.d).toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        j.a(this, out, flags);
    }
}
