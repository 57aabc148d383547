package com.ralrivo.simplemobilewifi2;

import android.view.View;

import java.util.ArrayList;

class HotspotMenuHandler extends IndexedClickListener {
    final SpotWiFi activity12;
    final View view;
    final BxLibrary.Hotspot hotspot;
    final ArrayList items;

    HotspotMenuHandler(SpotWiFi activity12, ArrayList items, View view, BxLibrary.Hotspot hotspot) {
        super(activity12);
        this.activity12 = activity12;
        this.items = items;
        this.view = view;
        this.hotspot = hotspot;
    }

    @Override
    public void onSelected(Integer which) {
        try {
            Integer action = (Integer)items.get(which);

            switch (action) {
                case R.string.hotspot_details:
                    activity12.showHotspotDetails(view, hotspot);
                    break;
                case R.string.hotspot_browse:
                    activity12.showHotspotBrowse(view, hotspot);
                    break;
                case R.string.hotspot_forget:
                    activity12.showHotspotForget(view, hotspot);
                    break;
                case R.string.hotspot_disconnect:
                    activity12.showHotspotDisconnect(view, hotspot);
                    break;
                case R.string.hotspot_share:
                    activity12.showHotspotShare(view, hotspot);
                    break;
                case R.string.hotspot_remember:
                    activity12.btnConnectedRemember(view);
                    break;
                case R.string.hotspot_sign_in:
                    activity12.showHotspotSignIn(view, hotspot);
                    break;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
