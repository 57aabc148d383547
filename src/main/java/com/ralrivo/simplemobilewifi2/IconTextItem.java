/*
 * Data for one icon-text row; the icon is GONE by default, so only the label shows.
 */
package com.ralrivo.simplemobilewifi2;

import android.graphics.drawable.Drawable;
import android.view.View;

class IconTextItem {

    final SpotWiFi activity;

    Drawable icon = null;

    String label = "";

    Integer iconVisibility = View.GONE;

    IconTextItem(SpotWiFi fi) {
        this.activity = fi;
    }

}
