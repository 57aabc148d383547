/*
 * Handles a drawer-menu selection. The position picks a string resource id from menuIds, and the
 * matching activity button handler runs with the activity's menu list as its view. The drawer menu
 * is then shown again. Being an IndexedCallback, it fits the menu handler slot of
 * DrawerItemClickListener.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

/**
 * Handles main menu selections.
 */
class MainMenuHandler extends IndexedCallback {

    /**
     * A raw list whose elements must be Integer string ids; any other element type fails the cast,
     * and the failure is logged.
     */
    final ArrayList      menuIds;

   MainMenuHandler(SpotWiFi activity, ArrayList menuIds) {

        super(activity);
        this.menuIds = menuIds;
    }

    @Override
    public void onSelected(Integer position) {

        try {

            // Set before the dispatch, so it is already true when the chosen handler runs.
            activity.isLoading = true;

            switch ((int)(Integer)menuIds.get((int)position)) {
                case R.string.menu_suspend:
                    activity.btnSuspend(activity.menuList);
                    break;
                case R.string.menu_resume:
                    activity.btnResume(activity.menuList);
                    break;
                case R.string.menu_settings:
                    activity.btnSettings(activity.menuList);
                    break;
                case R.string.menu_account:
                    activity.btnAccount(activity.menuList);
                    break;
                case R.string.menu_contact_us:
                    activity.btnContactUs(activity.menuList);
                    break;
                case R.string.menu_send_us_the_log:
                    activity.btnSendUsTheLog(activity.menuList);
                    break;
                case R.string.menu_developer:
                    activity.btnDeveloper(activity.menuList);
                    break;
                case R.string.menu_help:
                    activity.btnHelp(activity.menuList);
                    break;
                case R.string.menu_about:
                    activity.btnAbout(activity.menuList);
                    break;
            }

            // Runs after any matched action, and also when the id has no case.
            activity.showDrawerMenu();
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
