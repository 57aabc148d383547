package com.ralrivo.simplemobilewifi2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// hands each NETWORK location fix to the geo util
class NetworkLocationListener implements LocationListener {
    final GeoUtil owner;

    NetworkLocationListener(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.owner.updateLocation("NETWORK", location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
