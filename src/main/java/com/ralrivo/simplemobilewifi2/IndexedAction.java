/*
 * Abstract base that receives a selected index and holds the owning SpotWiFi activity.
 */
package com.ralrivo.simplemobilewifi2;

public abstract class IndexedAction {

    final SpotWiFi activity;

    public IndexedAction(SpotWiFi fi) {
        this.activity = fi;
    }

    abstract void onSelected(Integer index);
}
