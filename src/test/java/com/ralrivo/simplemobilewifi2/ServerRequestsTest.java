package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.SignalStrengthBuilder;

import standin.BxServerStandIn;

/** What the library sends the server and keeps from its replies, as the program starts each request. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    BxServerStandIn server;
    BxLibrary library;
    AppManager app;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        server = new BxServerStandIn(BxServerStandIn.DEFAULT_PORT);
        server.start();
        server.addAccount("ann", "secret");
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppManager.setAppContext(context);
        library = new BxLibrary(context, "test-token");
        app = BxLibrary._manager;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("CafeNet", "02:00:00:00:00:01", "[ESS]", -50, 2437)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper and the background work until done holds (at most 50 s of the looper's clock) */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    Map<String, String> last(int mid) {
        java.util.List<Map<String, String>> requests = server.getRequests(mid);
        return requests.isEmpty() ? new java.util.HashMap<String, String>() : requests.get(requests.size() - 1);
    }

    @Test
    public void periodicReportCarriesTheScansAndWithoutALocationTheirPlace() throws Exception {
        server.addPreapproved(new JSONObject().put("sid", "CafeNet").put("bid", "02:00:00:00:00:01").put("lat", 60.17).put("lng", 24.94));
        new RequestPreapprovalTask(new PlacesRefreshRunnable(app.getEventBuffer())).runPreapproval();
        waitFor(() -> last(10).containsKey("nei"));
        JSONObject scan = new JSONArray(last(10).get("nei")).getJSONObject(0);
        assertEquals("02:00:00:00:00:01 CafeNet -50 6", scan.getString("bid") + " " + scan.getString("sid") + " " + scan.getInt("rsi") + " " + scan.getInt("cha"));
        assertEquals("60.17", last(10).get("lat"));
    }

    @Test
    public void hotspotDownloadAsksTheRangeItIsGiven() throws Exception {
        app.getEventBuffer().requestHotspots(60.17, 24.94, 0L, 16, 1, true, false, null);
        waitFor(() -> last(10).containsKey("ran"));
        assertEquals("16", last(10).get("ran"));
        assertEquals("0", last(10).get("acc"));
    }

    @Test
    public void firstStartContactsTheServerAndGetsItsSettings() throws Exception {
        server.addSetting("plr", 25);
        server.addSetting("srt", 20); // the server gives its timeouts in seconds
        assertFalse(library.hasContactedServer());
        library.start();
        waitFor(() -> library.hasContactedServer() && app.getAlarmScheduler().getInt(49) == 25);
        assertEquals(20000, (int) app.getAlarmScheduler().getInt(157));
    }

    @Test
    public void pushedActionRunsOnceWhenBothReceiversPoll() throws Exception {
        server.pushAction(new JSONObject().put("act", "addpass"));
        Thread first = new Thread(() -> app.getCacheStore().setPollMid(false));
        Thread second = new Thread(() -> app.getCacheStore().setPollMid(false));
        first.start();
        second.start();
        first.join();
        second.join();
        assertEquals(1, app.getAppStats().getPasses().size());
    }

    @Test
    public void logAndFeedbackReachTheServerAndLeaveTheQueue() throws Exception {
        Logger.log("log line for the server");
        library.sendLog("Ann (ann@example.com) - hello");
        waitFor(() -> server.getLogs().size() == 1 && app.getSignalStats().getDiagnostics().isEmpty());
        assertTrue(server.getLogs().get(0).contains("log line for the server"));
        assertTrue(last(4).get("rep").contains("Ann (ann@example.com) - hello"));
    }

    @Test
    public void reportStaysQueuedWhenTheServerRefusesIt() {
        app.getSignalStats().addDiagnostic(101, "Log", "text");
        app.getCacheStore().setAppToken("");
        new SendLogTask(library).doInBackground();
        assertEquals(1, app.getSignalStats().getDiagnostics().size());
    }

    @Test
    public void tradersAndSignaturesTheServerHoldsAreStored() throws Exception {
        server.addTrader(new JSONObject().put("nam", "Cafe").put("tag", "cafe").put("sid", "CafeNet"));
        server.addSignature("CafeNet");
        waitFor(() -> app.getCalendarSamples().getTrader("cafe") != null && app.getDataProvider().getSignatureTable().findBySsid("CafeNet") != null);
    }

    @Test
    public void assetsTheServerHoldsAreStored() throws Exception {
        server.addAsset(new JSONObject().put("tag", "terms").put("url", server.baseUrl() + "/terms.html").put("zul", 100));
        app.getAssetManager().fetchAssetsSince(0L, false);
        assertNotNull(app.getCellSamples().getByTag("terms"));
    }

    @Test
    public void logoutBacksUpTheUsersDataAndLoginRestoresIt() throws Exception {
        SpotWiFi.app = app;
        SpotWiFi.bxLibrary = library;
        app.getReportBuilder().setCredentials("ann", "secret");
        app.getWifiStats().addInput("CafeNet", 1, "text", "room", "101", true);
        new LogoutTask(null, null).logout();
        assertTrue(app.getWifiStats().loadAll().isEmpty());
        server.pushAction(new JSONObject().put("act", "login").put("usr", "ann").put("pas", "secret"));
        app.getCacheStore().setPollMid(false);
        assertEquals("CafeNet", app.getWifiStats().loadAll().get(0).ssid);
    }

    @Test
    public void pushedDiagnosticsAreSentAndTheActionsAreFollowedByAScan() throws Exception {
        server.pushAction(new JSONObject().put("act", "diagnostics"));
        final int scans = Logger.getLogText().split("Wifi scan started", -1).length;
        app.getCacheStore().setPollMid(false);
        waitFor(() -> server.getRequests(12).size() == 1 && Logger.getLogText().split("Wifi scan started", -1).length > scans);
    }

    @Test
    public void testFrequentsReportsTheScannedSsids() throws Exception {
        final String[][] frequents = { null };
        library.setCallback(new BxLibrary.CallbackHandler(library) {
            @Override public void onFrequentsAvailable(String[] sids) { frequents[0] = sids; }
        });
        library.testFrequents();
        waitFor(() -> frequents[0] != null);
        assertArrayEquals(new String[] { "CafeNet" }, frequents[0]);
    }

    int moves = 0;

    /** The phone reports a new location (a second newer each time), past the passive listener's 2 minutes */
    void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(Clock.getCurrentTime() + 1000L * ++moves);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void regionPolicySuspendsInsideTheRegionUntilAResumeRegionHolds() throws Exception {
        server.addSetting("psu/prg", "NA-US-CA");
        library.start();
        waitFor(() -> "NA-US-CA".equals(app.getAlarmScheduler().getString(73)));
        assertEquals(BxLibrary.StartState.STARTED, library.getStartState());
        moveTo(34.0522, -118.2437); // Los Angeles: the new location evaluates the policies again
        waitFor(() -> library.getStartState() == BxLibrary.StartState.SUSPENDED_POLICY);
        moveTo(48.8566, 2.3522); // Paris, within the 10 s in which a new location is not announced again
        app.getSignalMonitor().evaluatePolicies();
        assertEquals(BxLibrary.StartState.STARTED, library.getStartState());
        moveTo(34.0522, -118.2437);
        app.getSignalMonitor().evaluatePolicies();
        assertEquals(BxLibrary.StartState.SUSPENDED_POLICY, library.getStartState());
        server.addSetting("pre/prg", "NA-US-CA");
        app.getCacheStore().contactServer(false);
        assertEquals(BxLibrary.StartState.STARTED, library.getStartState());
    }

    /** The phone is on this LTE cell, its signal at this RSRP (ASU = RSRP + 140) */
    static void onCell(int cellId, int rsrp) {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        CellSignalStrengthLte signal = CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build();
        shadowOf(telephony).setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(cellId).build()).setCellSignalStrength(signal).build()));
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(signal)).build());
    }

    @Test
    public void cellAndSignalPoliciesSuspendOnTheirCellAndAStrongMobileSignal() throws Exception {
        onCell(4242, -80);
        server.addSetting("psu/pml", "4242");
        library.start();
        waitFor(() -> library.getStartState() == BxLibrary.StartState.SUSPENDED_POLICY);
        onCell(5151, -80);
        app.getSignalMonitor().evaluatePolicies();
        assertEquals(BxLibrary.StartState.STARTED, library.getStartState());
        server.addSetting("psu/pmr", 40);
        app.getCacheStore().contactServer(false); // ASU 60
        assertEquals(BxLibrary.StartState.SUSPENDED_POLICY, library.getStartState());
        onCell(5151, -130); // ASU 10
        app.getSignalMonitor().evaluatePolicies();
        assertEquals(BxLibrary.StartState.STARTED, library.getStartState());
    }
}
