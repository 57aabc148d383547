package com.ralrivo.simplemobilewifi2;

class DeveloperOptionHandler extends IndexedAction {

    final SpotWiFi activity11;

    DeveloperOptionHandler(SpotWiFi activity11) {
        super(activity11);
        this.activity11 = activity11;
    }

    @Override
    public void onSelected(Integer which) {
        try {
             switch (which) {
                 case 0:
                     SpotWiFi.app.getCacheStore().setBaseUrl(activity11.getString(R.string.base_url));
                     break;
                 case 1:
                     SpotWiFi.app.getCacheStore().setBaseUrl(activity11.getString(R.string.base_url_2));
                     break;
                 case 2:
                     SpotWiFi.app.getCacheStore().setBaseUrl(activity11.getString(R.string.base_url_3));
                     break;
                 default:
                     break;
             }

             activity11.setDeveloper(activity11.findViewById(R.id.developer_menu_list));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
