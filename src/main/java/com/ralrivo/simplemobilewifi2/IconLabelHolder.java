/*
 * Caches a row's icon and label views for IconLabelAdapter's recycled rows.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.ImageView;
import android.widget.TextView;

class IconLabelHolder {

    final SpotWiFi activity;

    ImageView iconView = null;

    TextView labelView = null;

    IconLabelHolder(SpotWiFi fi) {
        this.activity = fi;
    }

}
