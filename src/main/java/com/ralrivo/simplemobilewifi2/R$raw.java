/*
 * Lists raw resource identifiers, numbered consecutively from 2130968576, as compile-time integer
 * constants.
 */
package com.ralrivo.simplemobilewifi2;

public final class R$raw {
    public static final int gtm_analytics = 2130968576;
    public static final int license_text = 2130968577;
    public static final int privacy_text = 2130968578;

    public R$raw() {
    }
}
