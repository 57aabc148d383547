package com.ralrivo.simplemobilewifi2;

// a point of a region shape: x is the longitude and y the latitude, in 1/100 degree
class Point {

    final GeoUtil owner;
    Point(GeoUtil owner, Double x, Double y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    Double x = 0.0;
    Double y = 0.0;

}
