package com.ralrivo.simplemobilewifi2;

import android.net.wifi.WifiConfiguration;

public class NoSecurityConfigurer {

    private AppManager appContext = null;

    public NoSecurityConfigurer(AppManager appContext) {
        this.appContext = appContext;
    }

    public void configure(WifiConfiguration wifiConfig, String ssid, String bssid, String password) {
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
}
