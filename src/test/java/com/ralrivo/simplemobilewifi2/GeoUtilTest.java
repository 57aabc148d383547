package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilTest {

    private GeoUtil geo;

    @Before
    public void setUp() {
        geo = AppManager.getInstance(RuntimeEnvironment.getApplication()).getPerformanceMonitor();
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
}
