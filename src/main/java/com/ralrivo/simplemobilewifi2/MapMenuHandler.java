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
                case R.string.map_satellite:
                    activity4.btnMapSatellite(this.anchorView);
                    break;
                case R.string.map_road_map:
                    activity4.btnMapRoadMap(this.anchorView);
                    break;
                case R.string.map_download_hotspots:
                    activity4.btnMapDownloadHotspots(this.anchorView);
                    break;
                case R.string.list_clear_history:
                    activity4.btnListClearHistory(this.anchorView);
                    break;
                case R.string.list_unblock_all:
                    activity4.btnListUnblockAll(this.anchorView);
                    break;
                case R.string.list_forget_all:
                    activity4.btnListForgetAll(this.anchorView);
                    break;
                case R.string.list_scan_qr_code:
                    activity4.btnListScanQrCode(this.anchorView);
                    break;
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
