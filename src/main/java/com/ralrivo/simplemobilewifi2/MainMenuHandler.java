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
                case R.string.menu_suspend:
                    activity3.btnSuspend(activity3.menuList);
                    break;
                case R.string.menu_resume:
                    activity3.btnResume(activity3.menuList);
                    break;
                case R.string.menu_settings:
                    activity3.btnSettings(activity3.menuList);
                    break;
                case R.string.menu_account:
                    activity3.btnAccount(activity3.menuList);
                    break;
                case R.string.menu_contact_us:
                    activity3.btnContactUs(activity3.menuList);
                    break;
                case R.string.menu_send_us_the_log:
                    activity3.btnSendUsTheLog(activity3.menuList);
                    break;
                case R.string.menu_developer:
                    activity3.btnDeveloper(activity3.menuList);
                    break;
                case R.string.menu_help:
                    activity3.btnHelp(activity3.menuList);
                    break;
                case R.string.menu_about:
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
