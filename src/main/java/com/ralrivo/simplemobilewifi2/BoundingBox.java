package com.ralrivo.simplemobilewifi2;

// a rectangle of a region: left/right are longitudes, top (north) and bottom (south) latitudes, in 1/100 degree
class BoundingBox {

    final GeoUtil owner;
    BoundingBox(GeoUtil owner) {
        this.owner = owner;
    }
    BoundingBox(GeoUtil owner, BoundingBox other) {
        this.owner = owner;
        this.left   = other.left;
        this.top    = other.top;
        this.right  = other.right;
        this.bottom = other.bottom;
    }

    Double left   = 0.0;
    Double top    = 0.0;
    Double right  = 0.0;
    Double bottom = 0.0;

    public Boolean contains(Point point) {
        return point.x >= left && point.x <= right && point.y <= top && point.y >= bottom;
    }

}
