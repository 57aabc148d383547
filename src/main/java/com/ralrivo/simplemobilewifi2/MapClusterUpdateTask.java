package com.ralrivo.simplemobilewifi2;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

class MapClusterUpdateTask extends AsyncTask {
    final SpotWiFi spotWiFi;
    ArrayList clusters = new ArrayList();
    BitmapDrawable countIcon = null;
    BitmapDescriptor countDescriptor = null;
    final Double clusterRadius;
    final Long hotspotId;
    final GoogleMap map;
    final Double mapHeight;
    final Double mapWidth;
    final Double maxLatitude;
    final Double maxLongitude;
    final Double minLatitude;
    final Double minLongitude;
    BitmapDescriptor multiDescriptor = null;
    BitmapDrawable multiIcon = null;
    BitmapDescriptor pairDescriptor = null;
    BitmapDrawable pairIcon = null;
    BitmapDescriptor singleDescriptor = null;
    BitmapDrawable singleIcon = null;

    MapClusterUpdateTask(SpotWiFi pThis, Long long1, Double double1, Double double2, Double double3, Double double4, Double double5, GoogleMap googlemap, Double double6, Double double7) {
        super();
        spotWiFi = pThis;
        hotspotId = long1;
        maxLatitude = double1;
        minLatitude = double2;
        maxLongitude = double3;
        minLongitude = double4;
        clusterRadius = double5;
        map = googlemap;
        mapWidth = double6;
        mapHeight = double7;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return buildClusters((Void[]) aobj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyMarkers((Void) obj);
    }

    protected Void buildClusters(Void avoid[]) {
        AsyncTaskMonitor.trackTask(this, "UpdateMap");
        try {
            singleIcon = (BitmapDrawable) spotWiFi.getDrawableByIds(spotWiFi.getPrimaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_single));
            pairIcon = (BitmapDrawable) spotWiFi.getDrawableByIds(spotWiFi.getPrimaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_pair));
            multiIcon = (BitmapDrawable) spotWiFi.getDrawableByIds(spotWiFi.getPrimaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_multi));
            try {
                singleDescriptor = BitmapDescriptorFactory.fromBitmap(singleIcon.getBitmap());
                pairDescriptor = BitmapDescriptorFactory.fromBitmap(pairIcon.getBitmap());
                multiDescriptor = BitmapDescriptorFactory.fromBitmap(multiIcon.getBitmap());
            } catch (Throwable throwable) {
            }
            if (singleDescriptor != null && pairDescriptor != null && multiDescriptor != null) {
                synchronized (SpotWiFi.mapLock) {
                    Iterator iterator;
                    if (hotspotId.longValue() > 0L) {
                        iterator = spotWiFi.hotspots.iterator();
                        do {
                            if (!iterator.hasNext())
                                break;
                            BxLibrary.Hotspot hotspot4 = (BxLibrary.Hotspot) iterator.next();
                            if (hotspot4.id.equals(hotspotId)) {
                                MapHotspotInfo mapinfo7 = new MapHotspotInfo(spotWiFi);
                                mapinfo7.hotspot = hotspot4;
                                mapinfo7.latitude = hotspot4.latitude;
                                mapinfo7.longitude = hotspot4.longitude;
                                clusters.add(mapinfo7);
                                break;
                            }
                        } while (true);
                    } else {
                        for (iterator = spotWiFi.hotspots.iterator(); iterator.hasNext(); ) {
                            BxLibrary.Hotspot hotspot = (BxLibrary.Hotspot) iterator.next();
                            if (hotspot.latitude.doubleValue() <= maxLatitude.doubleValue() && hotspot.latitude.doubleValue() >= minLatitude.doubleValue() && hotspot.longitude.doubleValue() <= maxLongitude.doubleValue() && hotspot.longitude.doubleValue() >= minLongitude.doubleValue()) {
                                MapHotspotInfo mapinfo = null;
                                // Below the maximum zoom, look back for a nearby cluster to merge into
                                if (spotWiFi.currentZoom.intValue() < spotWiFi.maxZoomLevel.intValue()) {
                                    for (Integer integer = Integer.valueOf(clusters.size() - 1); integer.intValue() >= 0; integer = Integer.valueOf(integer.intValue() - 1)) {
                                        mapinfo = (MapHotspotInfo) clusters.get(integer.intValue());
                                        if (hotspot.longitude.doubleValue() - mapinfo.hotspot.longitude.doubleValue() > clusterRadius.doubleValue()) {
                                            mapinfo = null;
                                            break;
                                        }
                                        if (Math.abs(hotspot.latitude.doubleValue() - mapinfo.hotspot.latitude.doubleValue()) <= clusterRadius.doubleValue())
                                            break;
                                        mapinfo = null;
                                    }

                                }
                                if (mapinfo != null) {
                                    MapHotspotInfo mapinfo3 = mapinfo;
                                    Integer integer3 = mapinfo3.zoomLevel;
                                    mapinfo3.zoomLevel = Integer.valueOf(1 + mapinfo3.zoomLevel.intValue());
                                    mapinfo3.latitude = Double.valueOf(mapinfo3.latitude.doubleValue() + hotspot.latitude.doubleValue());
                                    mapinfo3.longitude = Double.valueOf(mapinfo3.longitude.doubleValue() + hotspot.longitude.doubleValue());
                                } else {
                                    MapHotspotInfo mapinfo1 = new MapHotspotInfo(spotWiFi);
                                    mapinfo1.hotspot = hotspot;
                                    mapinfo1.latitude = hotspot.latitude;
                                    mapinfo1.longitude = hotspot.longitude;
                                    clusters.add(mapinfo1);
                                }
                            }
                        }

                    }
                    Integer integer1;
                    MapHotspotInfo mapinfo2;
                    for (Iterator iterator1 = clusters.iterator(); iterator1.hasNext(); ) {
                        mapinfo2 = (MapHotspotInfo) iterator1.next();
                        integer1 = Integer.valueOf(0);
                        Integer integer2 = Integer.valueOf(0);
                        String s = "";
                        BxLibrary.Hotspot hotspot2 = mapinfo2.hotspot;
                        if (mapinfo2.zoomLevel.intValue() > 1) {
                            integer2 = Integer.valueOf(3);
                        } else {
                            ConnectionInfo psettings = SpotWiFi.app.getCallStats().getPreapprovedById(hotspot2.id);
                            if (psettings != null) {
                                if (psettings.signalLevel.intValue() != Constants.MATCH_EXACT && psettings.signalLevel.intValue() != Constants.MATCH_NEAR) {
                                    mapinfo2.infoWindow = null;
                                    continue;
                                }
                                if (psettings.priority.intValue() == Constants.TYPE_IMPORTED || psettings.priority.intValue() == Constants.TYPE_SHARED || psettings.priority.intValue() == Constants.TYPE_SYNCED) {
                                    integer2 = Integer.valueOf(1);
                                    integer1 = Integer.valueOf(1);
                                }
                                if (hotspotId.longValue() == 0L) {
                                    if (SpotWiFi.app.getCellStats().has("", hotspot2.SSID, hotspot2.latitude, hotspot2.longitude))
                                        integer2 = Integer.valueOf(2);
                                    BlacklistEntry blacklistentry = SpotWiFi.app.getCellStats().find("", hotspot2.SSID, hotspot2.latitude, hotspot2.longitude);
                                    if (blacklistentry != null) {
                                        integer2 = Integer.valueOf(2);
                                        if (blacklistentry.end.longValue() == 0x7fffffffffffffffL) {
                                            if (blacklistentry.reason.intValue() == 0 || blacklistentry.reason.intValue() == 8 || blacklistentry.reason.intValue() == 10)
                                                s = spotWiFi.getString(R.string.label_liveblacklist);
                                            else if (blacklistentry.reason.intValue() == 1 || blacklistentry.reason.intValue() == 2 || blacklistentry.reason.intValue() == 6)
                                                s = spotWiFi.getString(R.string.label_livecloseblacklist);
                                            else if (blacklistentry.reason.intValue() == 3)
                                                s = spotWiFi.getString(R.string.label_livehiddenblacklist);
                                            else if (blacklistentry.reason.intValue() == 4 || blacklistentry.reason.intValue() == 7)
                                                s = spotWiFi.getString(R.string.label_liveoldblacklist);
                                            else if (blacklistentry.reason.intValue() == 5)
                                                s = spotWiFi.getString(R.string.label_livepriceblacklist);
                                        } else {
                                            if (blacklistentry.reason.intValue() == 0 || blacklistentry.reason.intValue() == 8 || blacklistentry.reason.intValue() == 10)
                                                s = spotWiFi.getString(R.string.label_oldblacklist);
                                            else if (blacklistentry.reason.intValue() == 1 || blacklistentry.reason.intValue() == 2 || blacklistentry.reason.intValue() == 6)
                                                s = spotWiFi.getString(R.string.label_oldcloseblacklist);
                                            else if (blacklistentry.reason.intValue() == 3)
                                                s = spotWiFi.getString(R.string.label_oldhiddenblacklist);
                                            else if (blacklistentry.reason.intValue() == 4 || blacklistentry.reason.intValue() == 7)
                                                s = spotWiFi.getString(R.string.label_oldoldblacklist);
                                            else if (blacklistentry.reason.intValue() == 5)
                                                s = spotWiFi.getString(R.string.label_oldpriceblacklist);
                                        }
                                    }
                                }
                            }
                        }
                        if (integer2.intValue() == 3) {
                            countIcon = (BitmapDrawable) spotWiFi.getMapCount(spotWiFi.getSecondaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_count), mapinfo2.zoomLevel.toString(), spotWiFi.getResources().getColor(R.color.map_hotspot_text));
                            countDescriptor = BitmapDescriptorFactory.fromBitmap(countIcon.getBitmap());
                        }
                        MapHotspotInfo mapinfo5 = mapinfo2;
                        Object obj;
                        if (integer2.intValue() == 0)
                            obj = singleDescriptor;

                        else if (integer2.intValue() == 1)
                            obj = pairDescriptor;
                        else if (integer2.intValue() == 2)
                            obj = multiDescriptor;
                        else
                            obj = countDescriptor;
                        mapinfo5.marker = ((BitmapDescriptor) (obj));
                        mapinfo2.title =
                                spotWiFi.buildHotspotJson(hotspot2.id, integer1,
                                        integer2, hotspot2.name, hotspot2.SSID,
                                        hotspot2.address, s, mapinfo2.zoomLevel);
                        mapinfo2.infoWindow = new LatLng(mapinfo2.latitude.doubleValue() / (double) mapinfo2.zoomLevel.intValue(), mapinfo2.longitude.doubleValue() / (double) mapinfo2.zoomLevel.intValue());
                    }

                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    protected void applyMarkers(Void void1) {
        try {
            synchronized (SpotWiFi.mapLock) {
                if (hotspotId.longValue() > 0L) {
                    map.c();
                    for (Iterator iterator = clusters.iterator(); iterator.hasNext(); ) {
                        MapHotspotInfo mapinfo = (MapHotspotInfo) iterator.next();
                        map.addMarker((new MarkerOptions()).icon(mapinfo.marker).a(0.5F, 1.0F).a(mapinfo.title).position(mapinfo.infoWindow));
                    }
                } else {
                    Logger.debug((new StringBuilder()).append(">>> Map update: count = ").append(Integer.toString(clusters.size())).append("(").append(Integer.toString(spotWiFi.hotspots.size())).append("), zoom = ").append(spotWiFi.currentZoom.toString()).append(", location = ").append(spotWiFi.lastLatitude.toString()).append(",").append(spotWiFi.lastLongitude.toString()).append(", size = ").append(mapWidth.toString()).append(",").append(mapHeight.toString()).toString());
                    spotWiFi.mapClusters.clear();
                    spotWiFi.mapClusters = clusters;
                    Marker aobj[] = (Marker[]) spotWiFi.hotspotMarkers.values().toArray(new Marker[spotWiFi.hotspotMarkers.size()]);
                    spotWiFi.hotspotMarkers.clear();
                    Integer integer = Integer.valueOf(0);
                    MapHotspotInfo mapinfo;
                    // Reuse existing markers first, then recycled ones, and only then create new markers
                    for (Iterator iterator1 = clusters.iterator(); iterator1.hasNext(); ) {
                        mapinfo = (MapHotspotInfo) iterator1.next();
                        if (mapinfo.infoWindow == null)
                            continue;
                        if (mapinfo.latitude.doubleValue() != 0.0D || mapinfo.longitude.doubleValue() != 0.0D) {
                            Marker marker;
                            if (integer.intValue() >= aobj.length) {
                                if (spotWiFi.recycledMarkers.size() > 0) {
                                    marker = (Marker) spotWiFi.recycledMarkers.get(0);
                                    spotWiFi.recycledMarkers.remove(0);
                                    marker.setIcon(mapinfo.marker);
                                    marker.a(0.5F, mapinfo.zoomLevel.intValue() <= 1 ? ((float) (1.0D)) : ((float) (0.5D)));
                                    marker.a(mapinfo.title);
                                    marker.setPosition(mapinfo.infoWindow);
                                    marker.a(true);
                                } else {
                                    marker = map.addMarker((new MarkerOptions()).icon(mapinfo.marker).a(0.5F, mapinfo.zoomLevel.intValue() <= 1 ? ((float) (1.0D)) : ((float) (0.5D))).a(mapinfo.title).position(mapinfo.infoWindow));
                                }
                            } else {
                                marker = aobj[integer.intValue()];
                                marker.setIcon(mapinfo.marker);
                                marker.a(0.5F, mapinfo.zoomLevel.intValue() <= 1 ? ((float) (1.0D)) : ((float) (0.5D)));
                                marker.a(mapinfo.title);
                                marker.setPosition(mapinfo.infoWindow);
                                integer = Integer.valueOf(1 + integer.intValue());
                            }
                            spotWiFi.hotspotMarkers.put(mapinfo.hotspot.id, marker);
                        }
                    }

                    while (integer.intValue() < aobj.length) {
                        spotWiFi.recycledMarkers.add(aobj[integer.intValue()]);
                        aobj[integer.intValue()].a(false);
                        integer = Integer.valueOf(1 + integer.intValue());
                    }
                    if (spotWiFi.lastFetchId.longValue() > 0L) {
                        spotWiFi.fetchMapHotspots();
                    }
                    if (spotWiFi.emptyView != null && spotWiFi.emptyView.getVisibility() == 0 && spotWiFi.currentZoom.intValue() >= spotWiFi.minZoomLevel.intValue()) {
                        if (spotWiFi.checkMode.intValue() == 2) {
                            Logger.debug(">>> Map check initial");
                            spotWiFi.checkMode = Integer.valueOf(0);
                            spotWiFi.downloadHotspotsInView(Boolean.valueOf(true));
                        } else if (spotWiFi.checkMode.intValue() == 1) {
                            Logger.debug(">>> Map check move");
                            spotWiFi.checkMode = Integer.valueOf(0);
                            spotWiFi.handler.removeCallbacks(spotWiFi.moveCheckRunnable);
                            spotWiFi.handler.postDelayed(spotWiFi.moveCheckRunnable, spotWiFi.moveDelayMs.longValue());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
