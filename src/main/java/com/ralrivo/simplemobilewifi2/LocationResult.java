package com.ralrivo.simplemobilewifi2;

// one place found by a search by name
class LocationResult {
    final GeoUtil owner;

    LocationResult(GeoUtil owner) {
        this.owner = owner;
    }

    Double latitude = 0.0;
    Double longitude = 0.0;
    String address = "";
}
