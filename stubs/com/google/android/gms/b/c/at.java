// Stand-in for Play Services' Objects helper (ProGuard name com.google.android.gms.b.c.at).
package com.google.android.gms.b.c;

import java.util.Arrays;

public final class at {
    private at() {
    }

    // equal
    public static boolean a(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // hash code
    public static int a(Object... objects) {
        return Arrays.hashCode(objects);
    }

    // to string helper
    public static a a(Object object) {
        return new a(object);
    }

    public static final class a {
        private final StringBuilder a;
        private boolean b = false;

        a(Object object) {
            this.a = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        // add a named value
        public a a(String name, Object value) {
            this.a.append(this.b ? ", " : "").append(name).append('=').append(value);
            this.b = true;
            return this;
        }

        @Override
        public String toString() {
            return this.a.toString() + "}";
        }
    }
}
