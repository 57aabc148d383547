/*
 * Handles a map popup selection the same way as the list menu: it looks up the string id at the
 * chosen position and calls the matching activity action with the anchor view. It also accepts the
 * list actions, so one popup can mix map and list entries.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

/**
 * Handles map menu selections.
 */
class MapMenuHandler extends IndexedClickListener {

    /**
     * Passed unchanged to whichever action runs.
     */
    final View anchorView;
    final Integer[]      menuIds;

    MapMenuHandler(SpotWiFi activity, Integer[] menuIds, View anchorView) {

        super(activity);

        this.menuIds = menuIds;
        this.anchorView = anchorView;
    }

    @Override
    public void onSelected(Integer position) {

        try {

            // An id with no case does nothing, and a position outside the array throws and is
            // logged below.
            switch (menuIds[position]) {
                case R.string.map_satellite:
                    activity.btnMapSatellite(this.anchorView);
                    break;
                case R.string.map_road_map:
                    activity.btnMapRoadMap(this.anchorView);
                    break;
                case R.string.map_download_hotspots:
                    activity.btnMapDownloadHotspots(this.anchorView);
                    break;
                case R.string.list_clear_history:
                    activity.btnListClearHistory(this.anchorView);
                    break;
                case R.string.list_unblock_all:
                    activity.btnListUnblockAll(this.anchorView);
                    break;
                case R.string.list_forget_all:
                    activity.btnListForgetAll(this.anchorView);
                    break;
                case R.string.list_scan_qr_code:
                    activity.btnListScanQrCode(this.anchorView);
                    break;
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
