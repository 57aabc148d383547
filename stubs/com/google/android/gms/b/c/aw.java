// Stand-in for Play Services' Preconditions (ProGuard name com.google.android.gms.b.c.aw).
package com.google.android.gms.b.c;

public final class aw {
    private aw() {
    }

    // check state
    public static void b(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }
}
