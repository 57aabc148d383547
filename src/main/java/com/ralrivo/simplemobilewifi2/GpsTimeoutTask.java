package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.location.LocationManager;

// starts getting GPS locations for the listener that startUpdates created
class GpsTimeoutTask implements Runnable {
    final GeoUtil owner;

    GpsTimeoutTask(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (this.owner.gpsListener != null) {
                LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this.owner.gpsListener);
                Logger.log("Start getting GPS location");
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
}
