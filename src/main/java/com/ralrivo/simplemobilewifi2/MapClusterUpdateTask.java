/*
 * Turns spotWiFi.hotspots into marker data on a background thread and applies it to the map on the
 * UI thread. buildClusters makes three tinted icon descriptors. Then, holding SpotWiFi.mapLock, it
 * either picks the one hotspot whose id equals hotspotId or groups the hotspots inside the given
 * bounds into clusters. It then gives each cluster an icon, a title from buildHotspotJson and an
 * averaged position. applyMarkers, reached through onPostExecute, takes the same lock. In
 * clustered mode it replaces spotWiFi.mapClusters, points markers at the new clusters, and may
 * start a fetch, a download or a delayed move check.
 */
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
    /**
     * Filled by buildClusters. In clustered mode applyMarkers hands it over as
     * spotWiFi.mapClusters, so it outlives the task.
     */
    ArrayList clusters = new ArrayList();
    /**
     * Overwritten for each multi-hotspot cluster; only the descriptor copied into that cluster's
     * icon is kept.
     */
    BitmapDrawable countIcon = null;
    BitmapDescriptor countDescriptor = null;
    /**
     * In degrees. A hotspot joins a cluster when its longitude is at most this far beyond the
     * cluster's first hotspot and its latitude is within this much either way.
     */
    final Double clusterRadius;
    /**
     * Above 0 selects single-hotspot mode, where only the hotspot with this id is shown and the
     * bounds are ignored. Otherwise the bounds are clustered, with blacklist checks only when it
     * is exactly 0.
     */
    final Long hotspotId;
    final GoogleMap map;
    /**
     * mapWidth and mapHeight only feed the debug log in applyMarkers.
     */
    final Double mapHeight;
    final Double mapWidth;
    /**
     * The four bounds form the inclusive area to cluster, in degrees.
     */
    final Double maxLatitude;
    final Double maxLongitude;
    final Double minLatitude;
    final Double minLongitude;
    /**
     * One icon per kind: single for kind 0, pair for kind 1, multi for kind 2. All tint the same
     * primary icon.
     */
    BitmapDescriptor multiDescriptor = null;
    BitmapDrawable multiIcon = null;
    BitmapDescriptor pairDescriptor = null;
    BitmapDrawable pairIcon = null;
    BitmapDescriptor singleDescriptor = null;
    BitmapDrawable singleIcon = null;

    MapClusterUpdateTask(SpotWiFi spotWiFi, Long hotspotId, Double maxLatitude, Double minLatitude, Double maxLongitude, Double minLongitude, Double clusterRadius, GoogleMap map, Double mapWidth, Double mapHeight) {
        super();
        this.spotWiFi = spotWiFi;
        this.hotspotId = hotspotId;
        this.maxLatitude = maxLatitude;
        this.minLatitude = minLatitude;
        this.maxLongitude = maxLongitude;
        this.minLongitude = minLongitude;
        this.clusterRadius = clusterRadius;
        this.map = map;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
    }

    /**
     * Raw AsyncTask hooks that forward to the typed methods; params must be a Void array or null,
     * or the cast throws.
     */
    @Override
    protected Object doInBackground(Object aobj[]) {
        return buildClusters((Void[]) aobj);
    }

    /**
     * Runs on the UI thread after buildClusters, so all marker changes happen there; the result is
     * always null.
     */
    @Override
    protected void onPostExecute(Object obj) {
        applyMarkers((Void) obj);
    }

    protected Void buildClusters(Void avoid[]) {
        // Paired with untrackTask after the catch, so the task is untracked even when an error was
        // logged.
        AsyncTaskMonitor.trackTask(this, "UpdateMap");
        try {
            // Each icon tints the primary icon with a different color resource. A drawable that is
            // not a BitmapDrawable throws, and the outer catch handles it.
            singleIcon = (BitmapDrawable) spotWiFi.getDrawableByIds(spotWiFi.getPrimaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_single));
            pairIcon = (BitmapDrawable) spotWiFi.getDrawableByIds(spotWiFi.getPrimaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_pair));
            multiIcon = (BitmapDrawable) spotWiFi.getDrawableByIds(spotWiFi.getPrimaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_multi));
            // A failure here is swallowed and leaves a descriptor null, so the check below skips
            // clustering. clusters then stays empty, and in clustered mode applyMarkers moves
            // every old marker to recycledMarkers.
            try {
                singleDescriptor = BitmapDescriptorFactory.fromBitmap(singleIcon.getBitmap());
                pairDescriptor = BitmapDescriptorFactory.fromBitmap(pairIcon.getBitmap());
                multiDescriptor = BitmapDescriptorFactory.fromBitmap(multiIcon.getBitmap());
            } catch (Throwable throwable) {
            }
            if (singleDescriptor != null && pairDescriptor != null && multiDescriptor != null) {
                // The same lock guards applyMarkers, so cluster building and marker updates under
                // it never interleave.
                synchronized (SpotWiFi.mapLock) {
                    Iterator iterator;
                    // Linear search that stops at the first id match; with no match, clusters
                    // stays empty.
                    if (hotspotId.longValue() > 0L) {
                        iterator = spotWiFi.hotspots.iterator();
                        do {
                            if (!iterator.hasNext())
                                break;
                            BxLibrary.Hotspot hotspot = (BxLibrary.Hotspot) iterator.next();
                            if (hotspot.id.equals(hotspotId)) {
                                MapHotspotInfo cluster = new MapHotspotInfo(spotWiFi);
                                cluster.hotspot = hotspot;
                                cluster.latitude = hotspot.latitude;
                                cluster.longitude = hotspot.longitude;
                                clusters.add(cluster);
                                break;
                            }
                        } while (true);
                    } else {
                        for (iterator = spotWiFi.hotspots.iterator(); iterator.hasNext(); ) {
                            BxLibrary.Hotspot hotspot = (BxLibrary.Hotspot) iterator.next();
                            // Bounds are inclusive and compared as plain numbers, so when
                            // minLongitude exceeds maxLongitude no hotspot passes.
                            if (hotspot.latitude.doubleValue() <= maxLatitude.doubleValue() && hotspot.latitude.doubleValue() >= minLatitude.doubleValue() && hotspot.longitude.doubleValue() <= maxLongitude.doubleValue() && hotspot.longitude.doubleValue() >= minLongitude.doubleValue()) {
                                MapHotspotInfo nearby = null;
                                // Below the maximum zoom, look back for a nearby cluster to merge into
                                if (spotWiFi.currentZoom.intValue() < spotWiFi.maxZoomLevel.intValue()) {
                                    for (Integer index = Integer.valueOf(clusters.size() - 1); index.intValue() >= 0; index = Integer.valueOf(index.intValue() - 1)) {
                                        nearby = (MapHotspotInfo) clusters.get(index.intValue());
                                        // Stops once a cluster's first hotspot lies more than
                                        // clusterRadius below this longitude. E.g. with radius
                                        // 0.01, longitudes 5.030 and 5.015 differ by 0.015, so a
                                        // new cluster starts. The stop finds every candidate only
                                        // when spotWiFi.hotspots is in ascending longitude order,
                                        // as LongitudeComparator sorts; older clusters then lie
                                        // even farther away.
                                        if (hotspot.longitude.doubleValue() - nearby.hotspot.longitude.doubleValue() > clusterRadius.doubleValue()) {
                                            nearby = null;
                                            break;
                                        }
                                        // Latitude is tested against the cluster's first hotspot,
                                        // not its running average. E.g. 40.000 and 40.008 with
                                        // radius 0.01 join.
                                        if (Math.abs(hotspot.latitude.doubleValue() - nearby.hotspot.latitude.doubleValue()) <= clusterRadius.doubleValue())
                                            break;
                                        nearby = null;
                                    }

                                }
                                if (nearby != null) {
                                    // latitude and longitude become running sums that are divided
                                    // by the count at the end. E.g. a first hotspot at latitude
                                    // 40.000 with count 1 that absorbs 40.008 holds 80.008 with
                                    // count 2, which later gives 40.004.
                                    nearby.hotspotCount = Integer.valueOf(1 + nearby.hotspotCount.intValue());
                                    nearby.latitude = Double.valueOf(nearby.latitude.doubleValue() + hotspot.latitude.doubleValue());
                                    nearby.longitude = Double.valueOf(nearby.longitude.doubleValue() + hotspot.longitude.doubleValue());
                                } else {
                                    MapHotspotInfo cluster = new MapHotspotInfo(spotWiFi);
                                    cluster.hotspot = hotspot;
                                    cluster.latitude = hotspot.latitude;
                                    cluster.longitude = hotspot.longitude;
                                    // The seeding hotspot stays cluster.hotspot. It is the
                                    // reference for later distance tests, the title and the
                                    // hotspotMarkers key.
                                    clusters.add(cluster);
                                }
                            }
                        }

                    }
                    Integer type;
                    MapHotspotInfo cluster;
                    // Second pass: chooses each cluster's icon, builds its title and turns the
                    // summed coordinates into a position.
                    for (Iterator clusterIterator = clusters.iterator(); clusterIterator.hasNext(); ) {
                        cluster = (MapHotspotInfo) clusterIterator.next();
                        // type becomes 1 only for matching preapproved entries. kind picks the
                        // icon: 0 single, 1 pair, 2 multi, 3 count badge.
                        type = Integer.valueOf(0);
                        Integer kind = Integer.valueOf(0);
                        String label = "";
                        BxLibrary.Hotspot hotspot = cluster.hotspot;
                        // Multi-hotspot clusters skip all per-hotspot checks, yet their title
                        // still carries the first hotspot's id, name, SSID and address.
                        if (cluster.hotspotCount.intValue() > 1) {
                            kind = Integer.valueOf(3);
                        } else {
                            // With no preapproved entry, the hotspot keeps kind 0 and type 0.
                            ConnectionInfo psettings = SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id);
                            if (psettings != null) {
                                // A signalLevel other than MATCH_EXACT or MATCH_NEAR leaves
                                // position null with no icon or title, so the clustered branch of
                                // applyMarkers skips it.
                                if (psettings.signalLevel.intValue() != Constants.MATCH_EXACT && psettings.signalLevel.intValue() != Constants.MATCH_NEAR) {
                                    cluster.position = null;
                                    continue;
                                }
                                // Priority TYPE_IMPORTED, TYPE_SHARED or TYPE_SYNCED gives kind 1
                                // and type 1.
                                if (psettings.priority.intValue() == Constants.TYPE_IMPORTED || psettings.priority.intValue() == Constants.TYPE_SHARED || psettings.priority.intValue() == Constants.TYPE_SYNCED) {
                                    kind = Integer.valueOf(1);
                                    type = Integer.valueOf(1);
                                }
                                // Blacklist lookups run only when hotspotId is exactly 0, so
                                // single-hotspot mode never yields kind 2 or a label.
                                if (hotspotId.longValue() == 0L) {
                                    // Either a has() hit or a find() entry sets kind 2, overriding
                                    // kind 1; only a find() entry also yields a label.
                                    if (SpotWiFi.app.getCellStats().has("", hotspot.SSID, hotspot.latitude, hotspot.longitude))
                                        kind = Integer.valueOf(2);
                                    BlacklistEntry blacklistentry = SpotWiFi.app.getCellStats().find("", hotspot.SSID, hotspot.latitude, hotspot.longitude);
                                    if (blacklistentry != null) {
                                        kind = Integer.valueOf(2);
                                        // An end of Long.MAX_VALUE picks the "live" labels and any
                                        // other end the "old" ones. Reasons group as 0/8/10,
                                        // 1/2/6, 3, 4/7 and 5, and any other reason leaves the
                                        // label empty.
                                        if (blacklistentry.end.longValue() == 0x7fffffffffffffffL) {
                                            if (blacklistentry.reason.intValue() == 0 || blacklistentry.reason.intValue() == 8 || blacklistentry.reason.intValue() == 10)
                                                label = spotWiFi.getString(R.string.label_liveblacklist);
                                            else if (blacklistentry.reason.intValue() == 1 || blacklistentry.reason.intValue() == 2 || blacklistentry.reason.intValue() == 6)
                                                label = spotWiFi.getString(R.string.label_livecloseblacklist);
                                            else if (blacklistentry.reason.intValue() == 3)
                                                label = spotWiFi.getString(R.string.label_livehiddenblacklist);
                                            else if (blacklistentry.reason.intValue() == 4 || blacklistentry.reason.intValue() == 7)
                                                label = spotWiFi.getString(R.string.label_liveoldblacklist);
                                            else if (blacklistentry.reason.intValue() == 5)
                                                label = spotWiFi.getString(R.string.label_livepriceblacklist);
                                        } else {
                                            if (blacklistentry.reason.intValue() == 0 || blacklistentry.reason.intValue() == 8 || blacklistentry.reason.intValue() == 10)
                                                label = spotWiFi.getString(R.string.label_oldblacklist);
                                            else if (blacklistentry.reason.intValue() == 1 || blacklistentry.reason.intValue() == 2 || blacklistentry.reason.intValue() == 6)
                                                label = spotWiFi.getString(R.string.label_oldcloseblacklist);
                                            else if (blacklistentry.reason.intValue() == 3)
                                                label = spotWiFi.getString(R.string.label_oldhiddenblacklist);
                                            else if (blacklistentry.reason.intValue() == 4 || blacklistentry.reason.intValue() == 7)
                                                label = spotWiFi.getString(R.string.label_oldoldblacklist);
                                            else if (blacklistentry.reason.intValue() == 5)
                                                label = spotWiFi.getString(R.string.label_oldpriceblacklist);
                                        }
                                    }
                                }
                            }
                        }
                        // Draws a badge over the secondary icon with the count as its text, e.g.
                        // "5" for five merged hotspots.
                        if (kind.intValue() == 3) {
                            countIcon = (BitmapDrawable) spotWiFi.getMapCount(spotWiFi.getSecondaryIconId(), spotWiFi.getResources().getColor(R.color.map_hotspot_count), cluster.hotspotCount.toString(), spotWiFi.getResources().getColor(R.color.map_hotspot_text));
                            countDescriptor = BitmapDescriptorFactory.fromBitmap(countIcon.getBitmap());
                        }
                        BitmapDescriptor icon;
                        // Kinds 0, 1 and 2 map to the fixed descriptors, and anything else to the
                        // count descriptor just built.
                        if (kind.intValue() == 0)
                            icon = singleDescriptor;

                        else if (kind.intValue() == 1)
                            icon = pairDescriptor;
                        else if (kind.intValue() == 2)
                            icon = multiDescriptor;
                        else
                            icon = countDescriptor;
                        cluster.icon = icon;
                        // Built from the first hotspot's fields plus type, kind, label and the
                        // cluster count.
                        cluster.title =
                                spotWiFi.buildHotspotJson(hotspot.id, type,
                                        kind, hotspot.name, hotspot.SSID,
                                        hotspot.address, label, cluster.hotspotCount);
                        // Averages the summed coordinates, so a hotspot with count 1 keeps its own
                        // position.
                        cluster.position = new LatLng(cluster.latitude.doubleValue() / (double) cluster.hotspotCount.intValue(), cluster.longitude.doubleValue() / (double) cluster.hotspotCount.intValue());
                    }

                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    /**
     * Runs on the UI thread under the same lock as buildClusters.
     */
    protected void applyMarkers(Void result) {
        try {
            synchronized (SpotWiFi.mapLock) {
                // Single-hotspot mode calls map.c() and adds one new marker per cluster, without
                // touching hotspotMarkers, mapClusters or recycledMarkers.
                if (hotspotId.longValue() > 0L) {
                    map.c();
                    for (Iterator iterator = clusters.iterator(); iterator.hasNext(); ) {
                        MapHotspotInfo cluster = (MapHotspotInfo) iterator.next();
                        map.addMarker((new MarkerOptions()).icon(cluster.icon).a(0.5F, 1.0F).a(cluster.title).position(cluster.position));
                    }
                } else {
                    Logger.debug((new StringBuilder()).append(">>> Map update: count = ").append(Integer.toString(clusters.size())).append("(").append(Integer.toString(spotWiFi.hotspots.size())).append("), zoom = ").append(spotWiFi.currentZoom.toString()).append(", location = ").append(spotWiFi.lastLatitude.toString()).append(",").append(spotWiFi.lastLongitude.toString()).append(", size = ").append(mapWidth.toString()).append(",").append(mapHeight.toString()).toString());
                    // Empties the previous list before replacing the reference, so any other
                    // holder of that list sees it empty.
                    spotWiFi.mapClusters.clear();
                    spotWiFi.mapClusters = clusters;
                    // Copies the current markers into an array before hotspotMarkers is cleared,
                    // so they can be handed out by index.
                    Marker oldMarkers[] = (Marker[]) spotWiFi.hotspotMarkers.values().toArray(new Marker[spotWiFi.hotspotMarkers.size()]);
                    spotWiFi.hotspotMarkers.clear();
                    // Counts the old markers handed out; those at or beyond this index go to
                    // recycledMarkers afterwards.
                    Integer reused = Integer.valueOf(0);
                    MapHotspotInfo cluster;
                    // Reuse existing markers first, then recycled ones, and only then create new markers
                    for (Iterator clusterIterator = clusters.iterator(); clusterIterator.hasNext(); ) {
                        cluster = (MapHotspotInfo) clusterIterator.next();
                        if (cluster.position == null)
                            continue;
                        // A cluster whose summed latitude and longitude are both exactly 0.0 gets
                        // no marker.
                        if (cluster.latitude.doubleValue() != 0.0D || cluster.longitude.doubleValue() != 0.0D) {
                            Marker marker;
                            if (reused.intValue() >= oldMarkers.length) {
                                if (spotWiFi.recycledMarkers.size() > 0) {
                                    marker = (Marker) spotWiFi.recycledMarkers.get(0);
                                    spotWiFi.recycledMarkers.remove(0);
                                    marker.setIcon(cluster.icon);
                                    // Gets the same icon, a(...) values, title and position as a
                                    // new marker. It also gets a(true), because recycled markers
                                    // were given a(false).
                                    marker.a(0.5F, cluster.hotspotCount.intValue() <= 1 ? ((float) (1.0D)) : ((float) (0.5D)));
                                    marker.a(cluster.title);
                                    marker.setPosition(cluster.position);
                                    marker.a(true);
                                } else {
                                    marker = map.addMarker((new MarkerOptions()).icon(cluster.icon).a(0.5F, cluster.hotspotCount.intValue() <= 1 ? ((float) (1.0D)) : ((float) (0.5D))).a(cluster.title).position(cluster.position));
                                }
                            } else {
                                marker = oldMarkers[reused.intValue()];
                                marker.setIcon(cluster.icon);
                                marker.a(0.5F, cluster.hotspotCount.intValue() <= 1 ? ((float) (1.0D)) : ((float) (0.5D)));
                                marker.a(cluster.title);
                                marker.setPosition(cluster.position);
                                reused = Integer.valueOf(1 + reused.intValue());
                            }
                            // Keyed by the id of the cluster's first hotspot.
                            spotWiFi.hotspotMarkers.put(cluster.hotspot.id, marker);
                        }
                    }

                    // Leftover old markers are recycled with a(false). E.g. 10 old markers and 7
                    // placed clusters send 3 to recycledMarkers.
                    while (reused.intValue() < oldMarkers.length) {
                        spotWiFi.recycledMarkers.add(oldMarkers[reused.intValue()]);
                        oldMarkers[reused.intValue()].a(false);
                        reused = Integer.valueOf(1 + reused.intValue());
                    }
                    // A positive lastFetchId triggers fetchMapHotspots after the markers are
                    // placed.
                    if (spotWiFi.lastFetchId.longValue() > 0L) {
                        spotWiFi.fetchMapHotspots();
                    }
                    // Acts only when emptyView is visible (0 is View.VISIBLE) and zoom is at least
                    // minZoomLevel. checkMode 2 downloads hotspots in view now, and checkMode 1
                    // reposts moveCheckRunnable after moveDelayMs. Either one resets checkMode to
                    // 0, so it fires once.
                    if (spotWiFi.emptyView != null && spotWiFi.emptyView.getVisibility() == 0 && spotWiFi.currentZoom.intValue() >= spotWiFi.minZoomLevel.intValue()) {
                        if (spotWiFi.checkMode.intValue() == 2) {
                            Logger.debug(">>> Map check initial");
                            spotWiFi.checkMode = Integer.valueOf(0);
                            spotWiFi.downloadHotspotsInView(Boolean.valueOf(true));
                        } else if (spotWiFi.checkMode.intValue() == 1) {
                            Logger.debug(">>> Map check move");
                            spotWiFi.checkMode = Integer.valueOf(0);
                            // Removing first keeps at most one moveCheckRunnable pending on this
                            // handler.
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
