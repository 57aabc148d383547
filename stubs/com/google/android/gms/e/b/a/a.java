// Stand-in for Play Services' PlacesParams (ProGuard name com.google.android.gms.e.b.a.a), parcelled by y.
package com.google.android.gms.e.b.a;

import java.util.Locale;

public class a {
    final int b;
    final String c;
    final String d;
    final String e;
    final String f;
    final int g;
    final int h;

    a(int versionCode, String clientPackageName, String localeString, String accountName, String clientName, int gmsVersion, int jarVersion) {
        this.b = versionCode;
        this.c = clientPackageName;
        this.d = localeString;
        this.e = accountName;
        this.f = clientName;
        this.g = gmsVersion;
        this.h = jarVersion;
    }

    // no Play Services version here
    public a(String clientPackageName, Locale locale, String accountName, String clientName, int jarVersion) {
        this(1, clientPackageName, locale.toString(), accountName, clientName, 0, jarVersion);
    }
}
