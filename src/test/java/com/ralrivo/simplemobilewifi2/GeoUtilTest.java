package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import android.content.Intent;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilTest {

    private AppManager app;
    private GeoUtil geo;

    @Before
    public void setUp() {
        app = AppManager.getInstance(RuntimeEnvironment.getApplication());
        geo = app.getPerformanceMonitor();
        geo.initRegions(); // what the RegionInitTask that GeoUtil starts does in the background
    }

    private String regionAt(double lat, double lng) {
        Region r = geo.findRegion(lat, lng);
        return r == null ? null : r.regionId + "-" + r.regionName + "-" + r.districtName + "-" + r.cityName;
    }

    @Test
    public void positionResolvesToCityCountryContinentOrNothing() {
        assertEquals("NA-US-CA-LAX", regionAt(34.05, -118.24)); // Los Angeles
        assertEquals("AF-MA--CMN", regionAt(33.57, -7.59));     // Casablanca, inside Morocco's outline
        assertEquals("AF-DZ--", regionAt(27.0, 3.0));           // Algerian Sahara: country, no city
        assertEquals("NA-JM--", regionAt(17.65, -77.0));        // just off Jamaica: island nations reach 0.1 deg out
        assertEquals("AF---", regionAt(-1.29, 36.82));          // Nairobi: no country listed, continent
        assertNull(regionAt(-45.0, -30.0));                     // South Atlantic
    }

    @Test
    public void passRegionCodesMatchCaseInsensitivelyAndEmptyMatchesAll() {
        assertTrue(geo.matchesRegion("NA", "US", "CA", "LAX", 34.05, -118.24));
        assertTrue(geo.matchesRegion("na", "us", "", "", 34.05, -118.24));
        assertFalse(geo.matchesRegion("NA", "US", "NY", "", 34.05, -118.24));
        assertFalse(geo.matchesRegion("NA", "MX", "", "", 34.05, -118.24));
        assertFalse(geo.matchesRegion("", "", "", "", -45.0, -30.0));
    }

    @Test
    public void outlinesSeparateNeighboursAndLeaveTheSeaOut() {
        assertEquals("NA-US-IL-ORD", regionAt(41.88, -87.63)); // Chicago, not Canada
        assertEquals("NA-US-TX-IAH", regionAt(29.76, -95.37)); // Houston, not Mexico
        assertEquals("EU-DE--MUC", regionAt(48.14, 11.58));    // Munich, not Austria
        assertEquals("EU-FR--SXB", regionAt(48.58, 7.75));     // Strasbourg, not Germany
        assertEquals("EU-FI--HEM", regionAt(60.17, 24.94));    // Helsinki, not Russia
        assertNull(regionAt(33.5, -11.3));                     // 350 km off Morocco, not Spain
        assertNull(regionAt(35.0, -45.0));                     // mid-Atlantic, not North America
    }

    // a fix at the position, then a pushed scan action for NA-US-IL; the fixes are a second apart
    private Boolean pushedScanRunsAt(double lat, double lng, long second) throws Exception {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10f);
        location.setTime(Clock.getCurrentTime() + 1000L * second);
        geo.updateLocation("GPS", location);
        BxActionsReceiver.doIntent(app, RuntimeEnvironment.getApplication(), new Intent(BxActionsReceiver.INTENT_ACTION_RECEIVED)
                .putExtra("ID", location.getTime()).putExtra("FROM", "com.example.other")
                .putExtra("ACTION", Crypto.encrypt("{\"act\":\"startscan\",\"reg\":\"NA-US-IL\"}")));
        Boolean running = app.getSyncScheduler().isRecording;
        app.getSyncScheduler().stopRecording();
        return running;
    }

    @Test
    public void pushedActionForARegionRunsOnlyInsideIt() throws Exception {
        app.setRunning(true);
        assertFalse(pushedScanRunsAt(48.86, 2.35, 1)); // Paris
        assertTrue(pushedScanRunsAt(41.88, -87.63, 2)); // Chicago
    }
}
