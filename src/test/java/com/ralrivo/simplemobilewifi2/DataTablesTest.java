package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTablesTest {

    private AppManager app() {
        return AppManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void blacklistedHotspotIsFoundByBssidOrBySsidNearbyButNotElsewhere() {
        BlacklistTable blacklist = app().getDataProvider().getBlacklistTable();
        blacklist.add("aa:bb:cc:00:00:01", "CafeNet", 40.0, -70.0, Clock.getCurrentTime() + 3600000L, false, 1);

        assertTrue(blacklist.has("AA:BB:CC:00:00:01", "Other", 0.0, 0.0));
        assertTrue(blacklist.has("", "CafeNet", 40.0, -70.0));
        assertFalse(blacklist.has("aa:bb:cc:00:00:02", "HomeNet", 40.0, -70.0));

        blacklist.removeEntry("aa:bb:cc:00:00:01", "CafeNet", 40.0, -70.0);
        assertFalse(blacklist.has("aa:bb:cc:00:00:01", "CafeNet", 40.0, -70.0));
    }

    @Test
    public void preapprovedHotspotIsAddedAndFoundBySsidWithItsKeyDecrypted() {
        Constants preapproveds = app().getDataProvider().getPingTable();
        Long id = preapproveds.addPreapprovedWithSsid(Constants.TYPE_SHARED, "Library", "", "", true, "", "LibraryWiFi", "secret-key", "",
                0.0, 0.0, 0L, 0L, Constants.MATCH_NEAR, 0L, 0L, 0L, 0L, 0f, "", 0L, 0f, "", 0L, 0L, 0L, false);

        ConnectionInfo found = preapproveds.findPreapproved("any", "LibraryWiFi", 0.0, 0.0, 0L);
        assertNotNull(found);
        assertEquals(id, found.passId);
        assertEquals("Library", found.title);
        assertEquals("secret-key", app().getDataProvider().decryptString(found.regionFilter));
        assertNull(preapproveds.findPreapproved("any", "SomewhereElse", 0.0, 0.0, 0L));
    }

    @Test
    public void visitedRecordSurvivesAReopenOfTheDatabase() {
        VisitedsTable visiteds = app().getDataProvider().getCacheTable();
        IssueRecord input = visiteds.createVisitedInput();
        input.name = "aa:bb:cc:00:00:03";
        input.title = "AirportFree";
        visiteds.addVisited2(input);

        app().getDataProvider().closeDatabase();
        SiteRecord visited = app().getDataProvider().getCacheTable().getVisitedByBssid("aa:bb:cc:00:00:03");
        assertNotNull(visited);
        assertEquals("AirportFree", visited.region);
    }

    @Test
    public void configuredNetworkIsRecordedUntilRemovedOrOlderThanTheAge() {
        ConfiguredTable configureds = app().getDataProvider().getConfiguredTable();
        configureds.addRecord("", "HotelGuest");
        assertTrue(configureds.isRecorded("", "hotelguest"));

        configureds.prune(1L);
        assertTrue(configureds.isRecorded("", "HotelGuest"));
        configureds.prune(-1L);
        assertFalse(configureds.isRecorded("", "HotelGuest"));
    }

    @Test
    public void pastUsageIsKeptUntilOlderThanTheAge() {
        NetworksTable networks = app().getDataProvider().getNetworksTable();
        app().getDataProvider().getWritableDatabase().execSQL("INSERT INTO usages(state,span,time,name,mbytes,startbytes,endbytes) VALUES(1,4," + (Clock.getCurrentTime() / 1000L - 86400L) + ",'WIFI',0,0,5)");
        networks.update(30L);
        assertEquals(1, networks.getUsageList().size());
        networks.update(0L);
        assertEquals(0, networks.getUsageList().size());
    }
}
