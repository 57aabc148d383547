package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

// one ring of a region shape; bounds follow the points as they are added
class Polygon {

    final GeoUtil owner;
    Polygon(GeoUtil owner) {
        this.owner = owner;
    }

    ArrayList points   = new ArrayList();
    BoundingBox bounds = null;

    public void addPoint(Point point) {
        if (bounds == null) {
            bounds = new BoundingBox(owner);
            bounds.left   = point.x;
            bounds.top    = point.y;
            bounds.right  = point.x;
            bounds.bottom = point.y;
        }
        else {
            bounds.left   = bounds.left   < point.x ? bounds.left   : point.x;
            bounds.top    = bounds.top    > point.y ? bounds.top    : point.y;
            bounds.right  = bounds.right  > point.x ? bounds.right  : point.x;
            bounds.bottom = bounds.bottom < point.y ? bounds.bottom : point.y;
        }
        points.add(point);
    }

    // repeats the first point at the end so that the last edge leads back to the start
    public void close() {
        if (points.size() > 0) {
            Point first = (Point)points.get(0);
            Point last  = (Point)points.get(points.size() - 1);
            if (!first.x.equals(last.x) || !first.y.equals(last.y)) points.add(new Point(owner, first.x, first.y));
        }
    }

    // ray casting: a point is inside when a ray from it crosses the edges an odd number of times
    public Boolean contains(Point point) {
        Boolean inside = false;
        for (int i = 1; i < points.size(); i++) {
            Point a = (Point)points.get(i - 1);
            Point b = (Point)points.get(i);
            if (((a.y > point.y) != (b.y > point.y)) && (point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x)) inside = !inside;
        }
        return inside;
    }

    // smallest distance from the point to an edge of the ring
    public Double distanceTo(Point point) {
        Double ret = 999999.0;
        for (int i = 1; i < points.size(); i++) {
            Point a = (Point)points.get(i - 1);
            Point b = (Point)points.get(i);
            Double dx = b.x - a.x;
            Double dy = b.y - a.y;
            Double length = dx * dx + dy * dy;
            Double t = length > 0 ? ((point.x - a.x) * dx + (point.y - a.y) * dy) / length : 0.0;
            t = t < 0 ? 0.0 : (t > 1 ? 1.0 : t);
            Double dst = Math.hypot(a.x + t * dx - point.x, a.y + t * dy - point.y);
            ret = ret > dst ? dst : ret;
        }
        return ret;
    }

}
