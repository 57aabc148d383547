/*
 * Holds one hotspot's map data: the hotspot, its latitude and longitude, a title, and a hotspot
 * count that starts at 1.
 */
package com.ralrivo.simplemobilewifi2;

import com.google.android.gms.maps.b.a_2;

public class MapHotspotInfo {

    final SpotWiFi activity;

    public Integer hotspotCount = 1;

    public BxLibrary.Hotspot hotspot = null;

    public Double latitude = 0.0;

    public Double longitude = 0.0;

    public a_2 icon = null;

    public String title = "";

    public com.google.android.gms.maps.b.g position = null;

    public MapHotspotInfo(SpotWiFi fi) {
        this.activity = fi;
    }

}
