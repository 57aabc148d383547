package com.ralrivo.simplemobilewifi2;

import android.view.View;

/**
 * Handles map menu selections.
 */
class MapMenuHandler extends IndexedClickListener {

    final SpotWiFi       activity4;
    final View anchorView;
    final Integer[]      menuIds;

    MapMenuHandler(SpotWiFi activity4, Integer[] menuIds, View anchorView) {

        super(activity4);

        this.activity4 = activity4;
        this.menuIds = menuIds;
        this.anchorView = anchorView;
    }

    @Override
    public void onSelected(Integer position) {

        try {

            switch (menuIds[position]) {
                case 2131099853:
                    activity4.btnMapSatellite(this.anchorView);
                    break;
                case 2131099854:
                    activity4.btnMapRoadMap(this.anchorView);
                    break;
                case 2131099855:
                    activity4.btnMapDownloadHotspots(this.anchorView);
                    break;
                case 2131099901:
                    activity4.btnListClearHistory(this.anchorView);
                    break;
                case 2131099893:
                    activity4.btnListUnblockAll(this.anchorView);
                    break;
                case 2131099897:
                    activity4.btnListForgetAll(this.anchorView);
                    break;
                case 2131099877:
                    activity4.btnListScanQrCode(this.anchorView);
                    break;
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
