package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// issue 12: the hotspot screens, from the start command's app with a hotspot the stand-in server hands out
@RunWith(RobolectricTestRunner.class)
public class HotspotScreensTest {
    standin.BxServerStandIn server;
    SpotWiFi a;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.addPreapproved(new JSONObject().put("sid", "CafeNet").put("bid", "02:00:00:00:00:01").put("lat", 60.17).put("lng", 24.94));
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
        HotspotListItem item = (HotspotListItem) ((ListView) a.findViewById(R.id.list_list)).getItemAtPosition(0);
        a.btnListBlock(null, item.hotspot);
        tap(R.string.ok);
        java.util.ArrayList<BlacklistEntry> blocked = (java.util.ArrayList<BlacklistEntry>) SpotWiFi.app.getCellStats().loadAll();
        assertEquals(1, blocked.size());
        assertEquals("CafeNet", blocked.get(0).ssid);
        a.btnListUnblock(null, item.hotspot);
        tap(R.string.ok);
        assertEquals(0, SpotWiFi.app.getCellStats().loadAll().size());
        assertEquals(1, list().getCount());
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
        a.btnListForget(null, ((HotspotListItem) list().getItemAtPosition(0)).hotspot);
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
        a.btnMainTabMap(null);
        Start.run(a);
        assertEquals(1, ReflectionHelpers.<java.util.List>getField(a.getMap(), "a").size());
    }
}
