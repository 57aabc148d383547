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
                case 2131099775:
                    activity12.showHotspotDetails(view, hotspot);
                    break;
                case 2131099776:
                    activity12.showHotspotBrowse(view, hotspot);
                    break;
                case 2131099777:
                    activity12.showHotspotForget(view, hotspot);
                    break;
                case 2131099780:
                    activity12.showHotspotDisconnect(view, hotspot);
                    break;
                case 2131099783:
                    activity12.showHotspotShare(view, hotspot);
                    break;
                case 2131099786:
                    activity12.btnConnectedRemember(view);
                    break;
                case 2131099787:
                    activity12.showHotspotSignIn(view, hotspot);
                    break;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
