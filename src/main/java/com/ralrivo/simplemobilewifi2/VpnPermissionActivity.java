package com.ralrivo.simplemobilewifi2;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

// asks the user to allow the vpn, then starts the tunnel service
public class VpnPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent prepare = VpnService.prepare(this);
            if (prepare != null) {
                startActivityForResult(prepare, 0);
            }
            else {
                onActivityResult(0, RESULT_OK, null);
            }
        }
        catch (Exception ex) {
            Logger.logError(ex);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                Logger.log("Attempt to start VPN service");
                startService(new Intent(this, TunnelVpnService.class));
            }
            else {
                Logger.log("VPN not allowed");
                AppManager.getInstance(this).getServicePolicy().stopVpn("");
            }
        }
        catch (Exception ex) {
            Logger.logError(ex);
        }
        finish();
    }
}
