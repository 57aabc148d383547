/*
 * Maps each layout resource name to an int identifier that Android layout-inflation calls accept;
 * the class holds only constants and keeps no state.
 */
package com.ralrivo.simplemobilewifi2;

/**
 * Every field is a static final int set from a literal, so it is a compile-time constant that Java
 * copies into each class that references it; changing a value here without recompiling those
 * classes leaves them with the old number.
 */
public final class R$layout {
    /**
     * Values rise by exactly one per field in declaration order, from dialog at 2130903040 to
     * tab_usage at 2130903097, giving 58 distinct identifiers.
     */
    public static final int dialog = 2130903040;
    public static final int dialog_download_range = 2130903041;
    public static final int dialog_list = 2130903042;
    public static final int dialog_listitem = 2130903043;
    public static final int dialog_message = 2130903044;
    public static final int dialog_no_scroll = 2130903045;
    public static final int dialog_receive_hotspot = 2130903046;
    public static final int dialog_search_list = 2130903047;
    public static final int dialog_search_map = 2130903048;
    public static final int drawer_menuitem = 2130903049;
    public static final int home_availables = 2130903050;
    public static final int home_connected = 2130903051;
    public static final int home_data_usage = 2130903052;
    public static final int home_hotspot_listitem = 2130903053;
    public static final int home_initializing = 2130903054;
    public static final int home_message = 2130903055;
    public static final int home_monitoring = 2130903056;
    public static final int home_not_connected = 2130903057;
    public static final int home_suspended = 2130903058;
    public static final int home_title = 2130903059;
    public static final int input_popup_menu = 2130903060;
    public static final int input_popup_menuitem = 2130903061;
    public static final int list_hotspot_footer = 2130903062;
    public static final int list_hotspot_listitem = 2130903063;
    public static final int main = 2130903064;
    public static final int map_hotspot_info = 2130903065;
    public static final int map_hotspot_marker = 2130903066;
    public static final int page = 2130903067;
    public static final int page_about = 2130903068;
    public static final int page_account = 2130903069;
    public static final int page_change_password = 2130903070;
    public static final int page_connect = 2130903071;
    public static final int page_contact_us = 2130903072;
    public static final int page_developer = 2130903073;
    public static final int page_frequents = 2130903074;
    public static final int page_hotspot_edit = 2130903075;
    public static final int page_hotspot_info = 2130903076;
    public static final int page_hotspot_info_header = 2130903077;
    public static final int page_hotspot_share = 2130903078;
    public static final int page_license = 2130903079;
    public static final int page_login = 2130903080;
    public static final int page_not_implemented = 2130903081;
    public static final int page_register = 2130903082;
    public static final int page_registration = 2130903083;
    public static final int page_request_code = 2130903084;
    public static final int page_settings = 2130903085;
    public static final int page_sign_in = 2130903086;
    public static final int page_terms = 2130903087;
    public static final int page_verify_code = 2130903088;
    /**
     * The place_autocomplete entries share the one numbering run with the other layouts, taking
     * 2130903089 through 2130903092 between page_verify_code and splash.
     */
    public static final int place_autocomplete_fragment = 2130903089;
    public static final int place_autocomplete_item_powered_by_google = 2130903090;
    public static final int place_autocomplete_item_prediction = 2130903091;
    public static final int place_autocomplete_progress = 2130903092;
    /**
     * splash follows at 2130903093, and the tab_ entries close the run at 2130903094 through
     * 2130903097.
     */
    public static final int splash = 2130903093;
    public static final int tab_home = 2130903094;
    public static final int tab_list = 2130903095;
    public static final int tab_map = 2130903096;
    public static final int tab_usage = 2130903097;

    /**
     * The public no-argument constructor builds an instance with no fields of its own; all values
     * are read statically, as in R$layout.main.
     */
    public R$layout() {
    }
}
