// Stand-in for Play Services' ClientSettings (ProGuard name com.google.android.gms.b.c.k): the account a client uses.
package com.google.android.gms.b.c;

import android.accounts.Account;

public final class k {
    private final Account a;

    public k(Account account) {
        this.a = account;
    }

    // account
    public Account a() {
        return this.a;
    }
}
