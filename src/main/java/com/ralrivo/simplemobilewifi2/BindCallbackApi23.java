package com.ralrivo.simplemobilewifi2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

// binds the process to the wifi network once it is available (api 23 and up)
class BindCallbackApi23 extends ConnectivityManager.NetworkCallback {
    final WifiHelper helper;
    final ConnectivityManager connMan;

    // standard constructor
    BindCallbackApi23(WifiHelper helper, ConnectivityManager connMan) {
        this.helper = helper;
        this.connMan = connMan;
    }

    // wifi network available
    @Override
    public void onAvailable(Network network) {
        try {
            if (this.connMan.bindProcessToNetwork(network)) {
                this.helper.boundSsid = this.helper.getConnectedSsid();
                Logger.log("Bound to wifi (" + Build.VERSION.SDK_INT + ")");
            }
        }
        catch (Exception ex) {
            Logger.logError(ex);
        }
    }
}
