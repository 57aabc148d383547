/*
 * Developer menu action that sets the cache store's base URL to one of three configured string
 * resources, chosen by menu index, and then refreshes the developer menu view.
 */
package com.ralrivo.simplemobilewifi2;

class DeveloperOptionHandler extends IndexedAction {

    DeveloperOptionHandler(SpotWiFi activity) {
        super(activity);
    }

    @Override
    public void onSelected(Integer which) {
        try {
             switch (which) {
                 case 0:
                     SpotWiFi.app.getCacheStore().setBaseUrl(activity.getString(R.string.base_url));
                     break;
                 case 1:
                     SpotWiFi.app.getCacheStore().setBaseUrl(activity.getString(R.string.base_url_2));
                     break;
                 case 2:
                     SpotWiFi.app.getCacheStore().setBaseUrl(activity.getString(R.string.base_url_3));
                     break;
                 // Any index other than 0, 1 or 2 leaves the base URL unchanged but still
                 // refreshes the menu.
                 default:
                     break;
             }

             activity.setDeveloper(activity.findViewById(R.id.developer_menu_list));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
