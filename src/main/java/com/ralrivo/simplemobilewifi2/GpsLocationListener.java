package com.ralrivo.simplemobilewifi2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// hands each GPS location fix to the geo util
class GpsLocationListener implements LocationListener {
    final GeoUtil owner;

    GpsLocationListener(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.owner.updateLocation("GPS", location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
