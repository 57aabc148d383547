package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// the hotspot screens, from the start command's app with a hotspot the stand-in server hands out
@RunWith(RobolectricTestRunner.class)
public class HotspotScreensTest {
    standin.BxServerStandIn server;
    SpotWiFi a;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.addPreapproved(new JSONObject().put("sid", "CafeNet").put("bid", "02:00:00:00:00:01").put("lat", 60.17).put("lng", 24.94).put("key", "anna|pass|PEAP"));
        server.start();
        a = Robolectric.buildActivity(SpotWiFi.class).setup().get();
        Start.run(a);
        for (String label : new String[]{"Accept", "Skip", "Skip"}) {
            Start.find(a.getWindow().getDecorView(), label).performClick();
            Start.run(a);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theListShowsTheHotspots() throws Exception {
        a.btnMainTabList(null);
        Start.run(a);
        ListView list = (ListView) a.findViewById(R.id.list_list);
        assertEquals(1, list.getCount());
        assertEquals("CafeNet", ((HotspotListItem) list.getItemAtPosition(0)).ssid);
    }

    @Test
    public void blockFromTheListBlacklistsTheHotspot() throws Exception {
        a.btnMainTabList(null);
        Start.run(a);
        click(row(0), R.id.list_hotspot_listitem_info);
        pick("Block");
        tap(R.string.cancel);
        assertEquals(0, SpotWiFi.app.getCellStats().loadAll().size());
        click(row(0), R.id.list_hotspot_listitem_info);
        pick("Block");
        tap(R.string.ok);
        java.util.ArrayList<BlacklistEntry> blocked = (java.util.ArrayList<BlacklistEntry>) SpotWiFi.app.getCellStats().loadAll();
        assertEquals(1, blocked.size());
        assertEquals("CafeNet", blocked.get(0).ssid);
        list().performItemClick(null, 0, 0);   // the info page offers Unblock for a blocked hotspot
        Start.run(a);
        assertNull(Start.find(a.getWindow().getDecorView(), a.getString(R.string.list_block)));
        tap(R.string.list_unblock);
        tap(R.string.ok);
        assertEquals(0, SpotWiFi.app.getCellStats().loadAll().size());
        assertEquals(1, list().getCount());
    }

    View row(int position) throws Exception {
        ListView list = list();
        return list.getAdapter().getView(position, null, list);
    }

    void click(View view, int id) throws Exception {
        view.findViewById(id).performClick();
        Start.run(a);
    }

    void pick(String label) throws Exception {
        assertTrue(Start.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label));
        Start.run(a);
    }

    com.google.android.gms.maps.GoogleMap map() {
        return ((com.google.android.gms.maps.MapView) a.findViewById(R.id.tab_map_fragment)).getMap();
    }

    java.util.List<com.google.android.gms.maps.model.Marker> markers() {
        return ReflectionHelpers.getField(map(), "a");
    }

    ListView list() throws Exception {
        a.btnMainTabList(null);
        Start.run(a);
        return (ListView) a.findViewById(R.id.list_list);
    }

    void tap(int labelId) throws Exception {
        Start.find(a.getWindow().getDecorView(), a.getString(labelId)).performClick();
        Start.run(a);
    }

    String pageText(int id) {
        return ((android.widget.TextView) ((android.view.View) a.items.get(a.items.size() - 1)).findViewById(id)).getText().toString();
    }

    @Test
    public void infoOpensForAHotspotAndEditSavesANewTitle() throws Exception {
        list().performItemClick(null, 0, 0);
        Start.run(a);
        assertEquals("CafeNet", pageText(R.id.page_hotspot_info_network));
        tap(R.string.list_edit);
        ((android.widget.EditText) a.findViewById(R.id.title)).setText("Corner cafe");
        ((android.widget.EditText) a.findViewById(R.id.identification_password)).setText("secret123");
        tap(R.string.ok);
        assertEquals("Corner cafe", ((HotspotListItem) list().getItemAtPosition(0)).title);
    }

    @Test
    public void forgetRemovesTheHotspot() throws Exception {
        ReflectionHelpers.<java.util.List>getField(server, "preapproveds").clear();   // else the next download brings it back
        list().performItemClick(null, 0, 0);
        Start.run(a);
        tap(R.string.list_forget);
        tap(R.string.ok);
        assertEquals(0, list().getCount());
        assertEquals(0, SpotWiFi.app.getCallStats().getPreapproveds().size());
    }

    @Test
    public void unblockAllForgetAllAndClearHistoryEmptyTheirTables() throws Exception {
        a.btnListBlock(null, ((HotspotListItem) list().getItemAtPosition(0)).hotspot);
        tap(R.string.ok);
        FrequentEntry seen = SpotWiFi.app.getTrafficStats().newFrequent();
        seen.bssid = "02:00:00:00:00:01";
        seen.ssid = "CafeNet";
        SpotWiFi.app.getTrafficStats().addFrequents(new java.util.ArrayList(java.util.Arrays.asList(seen)));
        assertEquals(1, SpotWiFi.app.getTrafficStats().getFrequents().size());
        a.btnListUnblockAll(null);
        tap(R.string.ok);
        assertEquals(0, SpotWiFi.app.getCellStats().loadAll().size());
        ReflectionHelpers.<java.util.List>getField(server, "preapproveds").clear();
        a.btnListClearHistory(null);
        tap(R.string.ok);
        assertEquals(0, SpotWiFi.app.getTrafficStats().getFrequents().size());
        a.btnListForgetAll(null);
        tap(R.string.ok);
        assertEquals(0, list().getCount());
    }

    /** Robolectric has no geocoder behind Geocoder's name look-up: this one knows Helsinki. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class HelsinkiGeocoder {
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String name, int max) {
            android.location.Address helsinki = new android.location.Address(java.util.Locale.US);
            helsinki.setLatitude(60.17);
            helsinki.setLongitude(24.94);
            return name.equals("helsinki") ? java.util.Arrays.asList(helsinki) : new java.util.ArrayList<android.location.Address>();
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = HelsinkiGeocoder.class)
    public void aSearchMovesTheMapsCameraWhichThenShowsAMarkerPerHotspot() throws Exception {
        a.btnMainTabMap(null);
        Start.run(a);
        a.btnMapSearch(null);
        ((android.widget.EditText) a.findViewById(R.id.dialog_title)).setText("Helsinki");
        tap(R.string.search);
        assertEquals(60.17, ReflectionHelpers.<com.google.android.gms.maps.model.LatLng>getField(a.getMap(), "b").a, 0.001);
        assertEquals(1, markers().size());   // the markers follow the camera
    }

    void here(double latitude, double longitude) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((android.location.LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);
    }

    @Test
    public void theMapOpensAtThePhonesLocationWithItsHotspotsAndSwitchesType() throws Exception {
        here(60.171, 24.941);
        tap(R.string.tab_map);
        assertEquals(60.171, ReflectionHelpers.<com.google.android.gms.maps.model.LatLng>getField(map(), "b").a, 0.0001);
        assertEquals(1, markers().size());
        View window = ReflectionHelpers.<com.google.android.gms.maps.GoogleMap.InfoWindowAdapter>getField(map(), "f").b(markers().get(0));
        assertEquals("CafeNet", ((android.widget.TextView) window.findViewById(R.id.marker_text)).getText().toString());
        tap(R.string.tab_menu);
        pick("Satellite");
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE, (int) ReflectionHelpers.<Integer>getField(map(), "e"));
        tap(R.string.tab_menu);
        pick("Road map");
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL, (int) ReflectionHelpers.<Integer>getField(map(), "e"));
    }

    @Test
    public void showOnMapMovesTheCameraToTheHotspotAndShowsItsMarker() throws Exception {
        list().performItemClick(null, 0, 0);
        Start.run(a);
        tap(R.string.list_show_on_map);
        assertEquals(0, a.items.size());
        assertEquals(24.94, ReflectionHelpers.<com.google.android.gms.maps.model.LatLng>getField(map(), "b").b, 0.0001);
        assertEquals(15f, (float) ReflectionHelpers.<Float>getField(map(), "d"), 0f);
        assertEquals(1, markers().size());
        a.getMap().a(com.google.android.gms.maps.CameraUpdateFactory.a(14f));   // a move after it shows the hotspots in view again
        Start.run(a);
        assertEquals(1, markers().size());
        assertEquals(1, a.hotspotMarkers.size());
    }

    @Test
    public void directionsOpenFromTheListRowAndTheDetailsPage() throws Exception {
        click(row(0), R.id.list_hotspot_listitem_menu);
        assertEquals("geo:60.17,24.94?q=60.17,24.94", shadowOf(a).getNextStartedActivity().getData().toString());
        a.showHotspotDetails(null, ((HotspotListItem) list().getItemAtPosition(0)).hotspot);
        tap(R.string.list_directions);
        assertEquals("geo:60.17,24.94?q=60.17,24.94", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    /** The scanner app answers with the code. */
    void scan(String code) throws Exception {
        a.btnListScanQrCode(null);
        tap(R.string.ok);
        tap(R.string.ok);   // no camera with autofocus here: try anyway
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        Start.run(a);
    }

    @Test
    public void aScannedShareCodeAddsTheSharedHotspotAfterOk() throws Exception {
        a.showSharePage(null, ((HotspotListItem) list().getItemAtPosition(0)).hotspot);
        String code = pageText(R.id.page_hotspot_share_text);
        assertTrue(code, code.endsWith("&key=anna%7Cpass%7CPEAP"));
        a.closePages();
        ReflectionHelpers.<java.util.List>getField(server, "preapproveds").clear();
        a.btnListForget(null, ((HotspotListItem) list().getItemAtPosition(0)).hotspot);
        tap(R.string.ok);
        scan(code);
        tap(R.string.cancel);
        assertEquals(0, list().getCount());
        scan(code);
        tap(R.string.ok);
        assertEquals("CafeNet", ((HotspotListItem) list().getItemAtPosition(0)).ssid);
        tap(R.string.ok);   // "A hotspot was shared with you": its edit page
        assertEquals("CafeNet", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());
        here(60.1699, 24.9384);
        scan("sid=StreetOpen&lat=60.1699&lng=24.9384&nam=Street%20Open&add=&key=streetpass1");
        tap(R.string.ok);
        assertEquals(a.getString(R.string.msg_share_no_key), ((android.widget.TextView) a.dialogView.findViewById(R.id.dialog_message_text)).getText().toString());
        assertEquals(2, list().getCount());
        assertEquals("StreetOpen", ((HotspotListItem) list().getItemAtPosition(0)).ssid);   // nearest first
    }

    @Test
    public void withoutAScannerAppTheUserIsTold() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.scanQrCode();
        Start.run(a);
        assertEquals(a.getString(R.string.error_no_camera), ((android.widget.TextView) a.dialogView.findViewById(R.id.dialog_message_text)).getText().toString());
    }

    @Test
    public void connectFromTheListConfiguresTheHotspotAndSaysSo() throws Exception {
        click(row(0), R.id.list_hotspot_listitem_connect);
        assertEquals(a.getString(R.string.message_hotspot_connected), ShadowToast.getTextOfLatestToast());
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) a.getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"CafeNet\"", wifi.getConfiguredNetworks().get(0).SSID);
        wifi.setWifiEnabled(false);
        click(row(0), R.id.list_hotspot_listitem_connect);
        assertEquals(a.getString(R.string.message_hotspot_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoPageShowsASnapshotOfAMapCentredOnTheHotspot() throws Exception {
        a.btnMainTabList(null);
        Start.run(a);
        click(row(0), R.id.list_hotspot_listitem_info);
        pick(a.getString(R.string.list_info));
        android.widget.ImageView image = (android.widget.ImageView) a.findViewById(R.id.page_hotspot_info_map_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
        com.google.android.gms.maps.GoogleMap pageMap = ((com.google.android.gms.maps.MapView) a.findViewById(R.id.page_hotspot_info_map_background)).getMap();
        assertEquals(60.17, ReflectionHelpers.<com.google.android.gms.maps.model.LatLng>getField(pageMap, "b").a, 0.0001);
        assertEquals(24.94, ReflectionHelpers.<com.google.android.gms.maps.model.LatLng>getField(pageMap, "b").b, 0.0001);
    }
}
