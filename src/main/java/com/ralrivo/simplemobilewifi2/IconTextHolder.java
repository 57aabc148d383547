/*
 * Caches the icon and label views so IconTextAdapter can rebind recycled rows.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.ImageView;
import android.widget.TextView;

class IconTextHolder {

    final SpotWiFi activity;

    ImageView iconView = null;

    TextView labelView = null;

    IconTextHolder(SpotWiFi fi) {
        this.activity = fi;
    }

}
