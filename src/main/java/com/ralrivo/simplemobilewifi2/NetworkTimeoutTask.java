package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.location.LocationManager;

// starts getting NETWORK locations for the listener that startUpdates created
class NetworkTimeoutTask implements Runnable {
    final GeoUtil owner;

    NetworkTimeoutTask(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (this.owner.networkListener != null) {
                LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this.owner.networkListener);
                Logger.log("Start getting NETWORK location");
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
}
