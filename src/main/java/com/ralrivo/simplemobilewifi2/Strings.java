package com.ralrivo.simplemobilewifi2;

final class Strings {
    // String resource ids of the library (res/values/strings_lib.xml)

    static final int PRODUCT_NAME = R.string.bx_product_name;
    static final int PERMISSIONS_TITLE = R.string.bx_permissions_title;
    static final int PERMISSIONS_RATIONALE = R.string.bx_lib_permissions_rationale;
    static final int PERMISSIONS_TICKER = R.string.bx_lib_permissions_ticker;
    static final int PERMISSIONS_OK = R.string.bx_permissions_ok;
    static final int PERMISSIONS_CANCEL = R.string.bx_permissions_cancel;
    static final int STRING_10 = R.string.bx_notifications_channel_name;
    static final int STRING_11 = R.string.bx_action_settings;
    static final int STRING_12 = R.string.bx_action_wifi_settings;
    static final int STRING_13 = R.string.bx_action_airplane_settings;
    static final int STRING_14 = R.string.bx_action_location_settings;
    static final int STRING_15 = R.string.bx_action_roaming_settings;
    static final int STRING_16 = R.string.bx_action_app_settings;
    static final int STRING_17 = R.string.bx_action_data_usage;
    static final int STRING_18 = R.string.bx_action_view;
    static final int STRING_19 = R.string.bx_action_battery_settings;
    static final int STRING_20 = R.string.bx_action_battery_request;
    static final int FrequentAvailable = R.string.bx_frequents_title;
    static final int FrequentAvailableTicker = R.string.bx_frequents_ticker;
    static final int DATA_WARNING_MOBILE_MESSAGE = R.string.bx_data_warning_mobile_message;

    private Strings() {
    }
}
