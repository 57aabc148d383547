/*
 * Holds one place's likelihood, name, address and coordinates, starting from zero or empty
 * strings, plus the PlaceFinder that created it.
 */
package com.ralrivo.simplemobilewifi2;

public class PlaceItem {
    final PlaceFinder owner;
    Float likelihood;
    String name;
    String address;
    Double latitude;
    Double longitude;

    public PlaceItem(PlaceFinder parent) {
        owner = parent;

        likelihood = 0f;
        name = "";
        address = "";
        latitude = 0.0;
        longitude = 0.0;
    }
}
