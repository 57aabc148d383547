package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

class Region {

    final GeoUtil owner;
    Region(GeoUtil owner, String regionId,
                 String areaName, String subAreaName, String localAreaName, int[] bounds, Boolean combine) {
        this.owner = owner;
        this.regionId = regionId;
        this.regionName = areaName;
        this.districtName = subAreaName;
        this.cityName = localAreaName;
        setBounds(bounds);
        this.enabled = combine;
    }
    Region(GeoUtil owner, String regionId,
                 String areaName, String subAreaName, int[] bounds, int[] indices, Boolean combine) {
        this.owner = owner;
        this.regionId = regionId;
        this.regionName = areaName;
        this.districtName = subAreaName;
        setBounds(bounds);
        this.polygonIndices = indices;
        this.enabled = combine;
    }
    Region(GeoUtil owner, String regionId, String areaName, int[] bounds, int[] indices, Boolean combine) {
        this.owner = owner;
        this.regionId = regionId;
        this.regionName = areaName;
        setBounds(bounds);
        this.polygonIndices = indices;
        this.enabled = combine;
    }
    Region(GeoUtil owner, String regionId, int[] bounds, int[] indices, Boolean combine) {
        this.owner = owner;
        this.regionId = regionId;
        setBounds(bounds);
        this.polygonIndices = indices;
        this.enabled = combine;
    }

    String regionId      = "";
    String regionName    = "";
    String districtName  = "";
    String cityName      = "";
    int[] polygonIndices = null;
    BoundingBox bounds   = null;
    public void setBounds(int[] bounds) {
        if (bounds != null) {
            this.bounds = new BoundingBox(owner);
            this.bounds.left   = (double)bounds[0];
            this.bounds.top    = (double)bounds[1];
            this.bounds.right  = (double)bounds[2];
            this.bounds.bottom = (double)bounds[3];
        }
    }

    ArrayList polygons   = null;
    public ArrayList getPolygons() {

        if (polygons == null) {
            polygons = new ArrayList();
            if (polygonIndices != null) {
                Logger.debug("Get polygon of region " + regionId + " " + regionName + " " + (districtName.length() > 0 ? (districtName + " ") : "") + cityName);
                ArrayList ringStarts = findRingStarts(polygonIndices);
                for (Integer ringStart : (ArrayList<Integer>)ringStarts) {
                    Polygon polygon = buildRing(polygonIndices, ringStart);
                    if (bounds == null) {
                        bounds = new BoundingBox(owner);
                        bounds.left   = polygon.bounds.left;
                        bounds.top    = polygon.bounds.top;
                        bounds.right  = polygon.bounds.right;
                        bounds.bottom = polygon.bounds.bottom;
                    }
                    else {
                        bounds.left   = bounds.left   < polygon.bounds.left   ? bounds.left   : polygon.bounds.left;
                        bounds.top    = bounds.top    > polygon.bounds.top    ? bounds.top    : polygon.bounds.top;
                        bounds.right  = bounds.right  > polygon.bounds.right  ? bounds.right  : polygon.bounds.right;
                        bounds.bottom = bounds.bottom < polygon.bounds.bottom ? bounds.bottom : polygon.bounds.bottom;
                    }
                    polygons.add(polygon);
                }
            }
            else {
                Logger.debug("Get bounds of region " + regionId + " " + regionName + " " + (districtName.length() > 0 ? (districtName + " ") : "") + cityName);
                Polygon polygon = new Polygon(owner);
                polygon.addPoint(new Point(owner, bounds.left, bounds.top));
                polygon.addPoint(new Point(owner, bounds.right, bounds.top));
                polygon.addPoint(new Point(owner, bounds.right, bounds.bottom));
                polygon.addPoint(new Point(owner, bounds.left, bounds.bottom));
                polygon.close();
                polygons.add(polygon);
            }
        }
        return polygons;
    }

    // Rings are stored one after another as coordinate pairs; a 0,0 pair ends a ring.
    private ArrayList findRingStarts(int[] pointList) {
        ArrayList ringStarts = new ArrayList();
        Integer    i = 0;
        while (i < pointList.length) {
            ringStarts.add(i);
            Integer x, y;
            for (int j = i; j < pointList.length; j += 2) {
                i += 2;
                x = pointList[j];
                y = pointList[j + 1];
                if (x == 0 && y == 0) break;
            }
        }
        return ringStarts;
    }
    private Polygon buildRing(int[] pointList, Integer start) {
        Polygon polygon = new Polygon(owner);
        Integer x, y;
        for (Integer i = start; i < pointList.length; i += 2) {
            x = pointList[i];
            y = pointList[i + 1];
            if (x == 0 && y == 0) break;
            polygon.addPoint(new Point(owner, Double.valueOf(y.doubleValue()), Double.valueOf(x.doubleValue())));
        }
        polygon.close();
        return polygon;
    }

    Boolean enabled = false;
    public Boolean containsPoint(Double latitude, Double longitude) {
        Boolean found;
        if (bounds != null) {
            Integer y = FormatUtil.toPrimitiveDouble(latitude * 100.0 + 0.5).intValue();
            Integer x = FormatUtil.toPrimitiveDouble(longitude * 100.0 + 0.5).intValue();
            if (bounds.contains(new Point(owner, x.doubleValue(), y.doubleValue()))) found = containsInPolygons(latitude, longitude);
            else                                      found = false;
        }
        else {
            found = containsInPolygons(latitude, longitude);
        }
        return found;
    }
    private Boolean containsInPolygons(Double latitude, Double longitude) {
        Integer y = FormatUtil.toPrimitiveDouble(latitude * 100.0 + 0.5).intValue();
        Integer x = FormatUtil.toPrimitiveDouble(longitude * 100.0 + 0.5).intValue();
        ArrayList polygons = getPolygons();
        if (polygons != null) {
            for (Polygon polygon : (ArrayList<Polygon>)polygons) {
                if (polygon.contains(new Point(owner, x.doubleValue(), y.doubleValue()))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public Boolean isNearBounds(Double latitude, Double longitude) {
        if (bounds != null) {
            Integer y = FormatUtil.toPrimitiveDouble(latitude * 100.0 + 0.5).intValue();
            Integer x = FormatUtil.toPrimitiveDouble(longitude * 100.0 + 0.5).intValue();

            BoundingBox bounds = new BoundingBox(owner, this.bounds);
            bounds.left   = bounds.left - 10.0;
            bounds.top    = bounds.top + 10.0;
            bounds.right  = bounds.right + 10.0;
            bounds.bottom = bounds.bottom - 10.0;

            if (bounds.contains(new Point(owner, x.doubleValue(), y.doubleValue()))) return true;
        }
        return false;
    }

    public Double distanceTo(Double latitude, Double longitude) {
        Double ret = 999999.0;
        Integer y = FormatUtil.toPrimitiveDouble(latitude * 100.0 + 0.5).intValue();
        Integer x = FormatUtil.toPrimitiveDouble(longitude * 100.0 + 0.5).intValue();
        ArrayList polygons = getPolygons();
        for (Polygon polygon : (ArrayList<Polygon>)polygons) {
            Double dst = polygon.distanceTo(new Point(owner, x.doubleValue(), y.doubleValue()));
            ret  = ret > dst ? dst : ret;
        }
        return ret;
    }

}
