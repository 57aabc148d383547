/*
 * Abstract base for index-selection handlers such as DataUsageClickHandler; it keeps the SpotWiFi
 * activity.
 */
package com.ralrivo.simplemobilewifi2;

public abstract class IndexedClickListener {

    final SpotWiFi activity;

    public IndexedClickListener(SpotWiFi fi) {
        this.activity = fi;
    }

    abstract void onSelected(Integer index);
}
