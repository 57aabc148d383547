/*
 * Maps a selected list-menu position to a string resource id and calls the matching activity
 * action, passing the anchor view.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

/**
 * Handles list menu selections.
 */
class ListMenuHandler extends IndexedClickListener {

    final View anchorView;
    /**
     * Index i holds the string id of row i. An id with no case is ignored, and a position past the
     * end throws, which the catch below logs.
     */
    final Integer[]      menuIds;

    ListMenuHandler(SpotWiFi activity, Integer[] menuIds, View anchorView) {

        super(activity);

        this.menuIds = menuIds;
        // Passed unchanged to whichever action runs.
        this.anchorView = anchorView;
    }

    @Override
    public void onSelected(Integer position) {

        try {

            switch (menuIds[position]) {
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
