package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

/**
 * Handles main menu selections.
 */
class MainMenuHandler extends IndexedCallback {

    final SpotWiFi       activity3;
    final ArrayList      menuIds;

   MainMenuHandler(SpotWiFi activity3, ArrayList menuIds) {

        super(activity3);
        this.activity3 = activity3;
        this.menuIds = menuIds;
    }

    @Override
    public void onSelected(Integer position) {

        try {

            activity3.isLoading = true;

            switch ((int)(Integer)menuIds.get((int)position)) {
                case 2131099717:
                    activity3.btnSuspend(activity3.menuList);
                    break;
                case 2131099722:
                    activity3.btnResume(activity3.menuList);
                    break;
                case 2131099729:
                    activity3.btnSettings(activity3.menuList);
                    break;
                case 2131099728:
                    activity3.btnAccount(activity3.menuList);
                    break;
                case 2131099730:
                    activity3.btnContactUs(activity3.menuList);
                    break;
                case 2131099731:
                    activity3.btnSendUsTheLog(activity3.menuList);
                    break;
                case 2131099740:
                    activity3.btnDeveloper(activity3.menuList);
                    break;
                case 2131099739:
                    activity3.btnHelp(activity3.menuList);
                    break;
                case 2131099741:
                    activity3.btnAbout(activity3.menuList);
                    break;
            }

            activity3.showDrawerMenu();
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
