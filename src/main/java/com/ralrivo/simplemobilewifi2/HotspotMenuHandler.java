/*
 * Menu click handler for a hotspot entry. The items list holds string resource IDs in the order
 * shown, and the chosen position is mapped to its ID. That ID picks which activity method to call
 * with the view and hotspot.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

import java.util.ArrayList;

class HotspotMenuHandler extends IndexedClickListener {
    final View view;
    final BxLibrary.Hotspot hotspot;
    final ArrayList items;

    HotspotMenuHandler(SpotWiFi activity, ArrayList items, View view, BxLibrary.Hotspot hotspot) {
        super(activity);
        this.items = items;
        this.view = view;
        this.hotspot = hotspot;
    }

    @Override
    public void onSelected(Integer which) {
        try {
            // If items holds hotspot_details and then hotspot_share, position 1 yields
            // hotspot_share and opens the share screen.
            Integer action = (Integer)items.get(which);

            // IDs that are not listed below do nothing.
            switch (action) {
                case R.string.hotspot_details:
                    activity.showHotspotDetails(view, hotspot);
                    break;
                case R.string.hotspot_browse:
                    activity.showHotspotBrowse(view, hotspot);
                    break;
                case R.string.hotspot_forget:
                    activity.showHotspotForget(view, hotspot);
                    break;
                case R.string.hotspot_disconnect:
                    activity.showHotspotDisconnect(view, hotspot);
                    break;
                case R.string.hotspot_share:
                    activity.showHotspotShare(view, hotspot);
                    break;
                case R.string.hotspot_remember:
                    // Remember is the only action that does not pass the hotspot.
                    activity.btnConnectedRemember(view);
                    break;
                case R.string.hotspot_sign_in:
                    activity.showHotspotSignIn(view, hotspot);
                    break;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
