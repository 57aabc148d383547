package com.ralrivo.simplemobilewifi2;

import android.net.wifi.WifiConfiguration;

public class WpaConfigurer {

    private AppManager appContext = null;

    public WpaConfigurer(AppManager appContext) {
        this.appContext = appContext;
    }

    public void configure(WifiConfiguration wifiConfig, String ssid, String bssid, String password) {
        wifiConfig.preSharedKey = "\"" + password + "\"";
    }
}
