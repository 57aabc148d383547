/*
 * Supplies views for Google Maps markers: a() returns none, while b() parses the marker's string
 * as JSON and shows it in an inflated mapmarker layout. The text shown is key "tit", or key "sid"
 * when "tit" is missing or empty.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

class HotspotInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    final SpotWiFi spotWiFi;

    HotspotInfoWindowAdapter(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public View a(Marker mapMarker) {
        return null;
    }

    @Override
    public View b(Marker mapMarker) {
        View view = null;
        try {
            // Any parse or inflate failure is logged, and b() then returns null.
            JSONObject marker = new JSONObject(mapMarker.a());
            String hotspotName = marker.optString("tit", "");
            if (hotspotName.length() == 0)
                hotspotName = marker.optString("sid", "");
            view = spotWiFi.getLayoutInflater().inflate(R.layout.mapmarker, null);
            ((TextView) view.findViewById(R.id.marker_text)).setText(hotspotName);
        } catch (Throwable t) {
            Logger.error(t);
            view = null;
        }
        return view;
    }
}
