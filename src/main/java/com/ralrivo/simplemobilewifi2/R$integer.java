/*
 * Exposes one integer resource identifier as a compile-time int constant.
 */
package com.ralrivo.simplemobilewifi2;

public final class R$integer {
    public static final int google_play_services_version = 2131361792;

    public R$integer() {
    }
}
