package com.ralrivo.simplemobilewifi2;

import android.view.View;

/**
 * Handles list menu selections.
 */
class ListMenuHandler extends IndexedClickListener {

    final SpotWiFi       activity5;
    final View anchorView;
    final Integer[]      menuIds;

    ListMenuHandler(SpotWiFi activity5, Integer[] menuIds, View anchorView) {

        super(activity5);

        this.activity5 = activity5;
        this.menuIds = menuIds;
        this.anchorView = anchorView;
    }

    @Override
    public void onSelected(Integer position) {

        try {

            switch (menuIds[position]) {
                case R.string.list_clear_history:
                    activity5.btnListClearHistory(this.anchorView);
                    break;
                case R.string.list_unblock_all:
                    activity5.btnListUnblockAll(this.anchorView);
                    break;
                case R.string.list_forget_all:
                    activity5.btnListForgetAll(this.anchorView);
                    break;
                case R.string.list_scan_qr_code:
                    activity5.btnListScanQrCode(this.anchorView);
                    break;
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
