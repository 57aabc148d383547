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
                case 2131099901:
                    activity5.btnListClearHistory(this.anchorView);
                    break;
                case 2131099893:
                    activity5.btnListUnblockAll(this.anchorView);
                    break;
                case 2131099897:
                    activity5.btnListForgetAll(this.anchorView);
                    break;
                case 2131099877:
                    activity5.btnListScanQrCode(this.anchorView);
                    break;
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
