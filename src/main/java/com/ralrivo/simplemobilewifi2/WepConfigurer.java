package com.ralrivo.simplemobilewifi2;

import android.net.wifi.WifiConfiguration;

public class WepConfigurer {

    private AppManager appContext = null;

    public WepConfigurer(AppManager appContext) {
        this.appContext = appContext;
    }

    public void configure(WifiConfiguration wifiConfig, String ssid, String bssid, String password) {
        wifiConfig.wepKeys[0] =  "\"" + password + "\"";
        if (password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")) {
            wifiConfig.wepKeys[0] = ""+ password + "";
        }
        wifiConfig.wepTxKeyIndex = 0;
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
    }
}
