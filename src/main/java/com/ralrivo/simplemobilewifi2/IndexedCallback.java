/*
 * Abstract base whose subclasses react to a chosen index, with the SpotWiFi activity at hand.
 */
package com.ralrivo.simplemobilewifi2;

public abstract class IndexedCallback {

    final SpotWiFi activity;

    public IndexedCallback(SpotWiFi fi) {
        this.activity = fi;
    }

    abstract void onSelected(Integer index);
}
