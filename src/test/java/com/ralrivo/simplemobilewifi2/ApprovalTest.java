package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

// the approval of the Wi-Fi the phone joins, from the start command's app (Accept, Skip, Skip) with the
// stand-in's hotspots CafeNet and LibraryWiFi in Helsinki, the phone in Helsinki and their scans
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    static final String CAFE = "02:00:00:00:00:01";
    standin.BxServerStandIn server;
    SpotWiFi a;
    Context context = RuntimeEnvironment.getApplication();
    WifiManager wifi = context.getSystemService(WifiManager.class);
    List<BxApproval.ConnectedState> states = Collections.synchronizedList(new ArrayList<BxApproval.ConnectedState>());

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        // a new process has approved nothing and registered no receiver
        ReflectionHelpers.setField(BxApproval.association, "source", "");
        ReflectionHelpers.setStaticField(BxReceiver.class, "_registered", false);
        ReflectionHelpers.setStaticField(BxReceiver.class, "_pendingIntents", null);
        server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.addPreapproved(new JSONObject().put("sid", "CafeNet").put("bid", CAFE).put("lat", 60.17).put("lng", 24.94));
        server.addPreapproved(new JSONObject().put("sid", "LibraryWiFi").put("bid", "02:00:00:00:00:02").put("lat", 60.1705).put("lng", 24.9405));
        server.addAccount("ann", "secret");
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(60.17);
        here.setLongitude(24.94);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(Start.scan("CafeNet", CAFE, -55, 2437), Start.scan("LibraryWiFi", "02:00:00:00:00:02", -70, 5180), Start.scan("HomeNet", "02:00:00:00:00:09", -60, 2437)));
        ListenerDispatcher.addListener(new NoOpServiceListener() {
            @Override
            public void onConnectedStateChanged(BxApproval.ConnectedState from, BxApproval.ConnectedState to) { states.add(to); }
        });
    }

    @After
    public void tearDown() {
        if (AppManager.getCurrent() != null) AppManager.getCurrent().getCaptive().stop();
        server.stop();
    }

    void startApp() throws Exception {
        a = Robolectric.buildActivity(SpotWiFi.class).setup().get();
        Start.run(a);
        for (String label : new String[]{"Accept", "Skip", "Skip"}) {
            Start.find(a.getWindow().getDecorView(), label).performClick();
            Start.run(a);
        }
        // the service runs, as Android reports it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = context.getPackageName();
        running.service = new ComponentName(context, BxService.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    /** Runs the app until the approval's state is the one given (or a while); the joined network is there to bind to */
    BxApproval.ConnectedState runUntil(BxApproval.ConnectedState state) throws Exception {
        for (int i = 0; i < 8 && (states.isEmpty() || states.get(states.size() - 1) != state || SpotWiFi.app.getApprovalManager().getConnectedState() != state); i++) {
            Start.run(a);
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        return SpotWiFi.app.getApprovalManager().getConnectedState();
    }

    /** The user has signed in to the stand-in's portal as ann, in the browser, and the phone joins a network; the app starts */
    BxApproval.ConnectedState joinedAndStarted(String ssid, String bssid, int rssi) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/portal/wispr-login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("UserName=ann&Password=secret".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        Start.join(ssid, bssid, rssi);
        startApp();
        return runUntil(BxApproval.ConnectedState.CONNECTED);
    }

    @Test
    public void aJoinedServerHotspotIsShownOnTheHomeCardWithItsOptions() throws Exception {
        assertEquals(BxApproval.ConnectedState.CONNECTED, joinedAndStarted("CafeNet", CAFE, -55));
        Start.run(a);
        a.btnMainTabHome(null);
        assertEquals("CafeNet", ((android.widget.TextView) a.findViewById(R.id.home_connected_name)).getText().toString());
        assertNotNull(Start.find(a.getWindow().getDecorView(), a.getString(R.string.home_options)));
        assertEquals(1, (int) SpotWiFi.app.getWifiDatabase().getType());
        assertTrue(states.indexOf(BxApproval.ConnectedState.VERIFYING) < states.lastIndexOf(BxApproval.ConnectedState.CONNECTED));
    }

    @Test
    public void behindThePortalTheStateIsSignInRequiredThenConnected() throws Exception {
        startApp();
        SpotWiFi.bxLibrary.setCredentials("ann", "secret");
        Start.join("CafeNet", CAFE, -55);
        assertEquals(BxApproval.ConnectedState.CONNECTED, runUntil(BxApproval.ConnectedState.CONNECTED));
        assertTrue(server.isSignedIn());
        assertTrue(states.indexOf(BxApproval.ConnectedState.SIGN_IN_REQUIRED) >= 0);
        assertTrue(states.indexOf(BxApproval.ConnectedState.SIGN_IN_REQUIRED) < states.lastIndexOf(BxApproval.ConnectedState.CONNECTED));
    }

    @Test
    public void askMeTheFirstTimeLeavesTheFirstSignInToTheUser() throws Exception {
        startApp();
        SpotWiFi.bxLibrary.setCredentials("ann", "secret");
        SpotWiFi.app.getAlarmScheduler().setBoolean(83, true);
        Start.join("CafeNet", CAFE, -55);
        assertEquals(BxApproval.ConnectedState.SIGN_IN_REQUIRED, runUntil(BxApproval.ConnectedState.SIGN_IN_REQUIRED));
        Start.run(a);
        assertEquals(BxApproval.ConnectedState.SIGN_IN_REQUIRED, SpotWiFi.app.getApprovalManager().getConnectedState());
        assertFalse(server.isSignedIn());
    }

    @Test
    public void aPassForAnotherRegionOrAPoorSignalKeepsAHotspotFromBeingUsed() throws Exception {
        startApp();
        SpotWiFi.app.getAppStats().addPass(0L, Long.MAX_VALUE, 0L, Long.MAX_VALUE, Long.MAX_VALUE, "", "NA-US-CA", "", "", null, "", "", 0L, 1L);
        Start.join("CafeNet", CAFE, -55);
        assertEquals(BxApproval.ConnectedState.NOT_APPROVED, runUntil(BxApproval.ConnectedState.NOT_APPROVED));
        assertNull(SpotWiFi.bxLibrary.getConnectedHotspot());

        // a pass for here lets it be used, unless its signal is poor (setting 85, "Only use a good signal")
        SpotWiFi.app.getAppStats().removePasses();
        SpotWiFi.app.getAppStats().addPass(0L, Long.MAX_VALUE, 0L, Long.MAX_VALUE, Long.MAX_VALUE, "", "24,60,25,61", "", "", null, "", "", 0L, 2L);
        SpotWiFi.app.getAlarmScheduler().setBoolean(82, false);
        BxApproval approval = SpotWiFi.app.getApprovalManager();
        approval.startApproval(CheckState.STARTING, false, true, false, CAFE, "CafeNet", "");
        assertEquals(BxApproval.ConnectedState.CONNECTED, approval.getConnectedState());
        assertNotNull(SpotWiFi.bxLibrary.getConnectedHotspot());
        Start.join("CafeNet", CAFE, -85);
        Start.run(a);
        approval.startApproval(CheckState.STARTING, false, true, false, CAFE, "CafeNet", "");
        assertEquals(BxApproval.ConnectedState.NOT_APPROVED, approval.getConnectedState());
    }

    @Test
    public void homeNetIsApprovedOnce() throws Exception {
        joinedAndStarted("HomeNet", "02:00:00:00:00:09", -60);
        Start.run(a);
        Start.run(a);
        assertEquals(BxApproval.ConnectedState.CONNECTED, SpotWiFi.app.getApprovalManager().getConnectedState());
        assertEquals(1, Collections.frequency(states, BxApproval.ConnectedState.VERIFYING));
        assertEquals(0, (int) SpotWiFi.app.getWifiDatabase().getType());
    }

    @Test
    public void theEndOfAConnectionFinishesItsTransactionWhichIsSentAndInTheLog() throws Exception {
        joinedAndStarted("CafeNet", CAFE, -55);
        Start.join(null, null, 0);
        Start.run(a);
        Start.run(a);
        assertNull(SpotWiFi.bxLibrary.getConnectedHotspot());
        TransactionRecord record = SpotWiFi.app.getCalendarStats().getLastTransaction(CAFE, "CafeNet");
        assertEquals(1, (int) record.state);
        assertEquals(18L, (long) record.disassociate);
        assertTrue(server.getRequests(12).toString().contains("\"CafeNet\""));
        assertTrue(SpotWiFi.app.getEventRecorder().getLogText().contains("\"CafeNet\""));
    }

    @Test
    public void theConnectionsLimitsMakeTheAppLeave() throws Exception {
        joinedAndStarted("CafeNet", CAFE, -55);
        BxApproval approval = SpotWiFi.app.getApprovalManager();
        SpotWiFi.app.getWifiDatabase().setLimits(3600L, 0L);
        approval.checkMaxSeconds();
        assertEquals(BxApproval.ConnectedState.CONNECTED, approval.getConnectedState());
        SpotWiFi.app.getWifiDatabase().setLimits(1L, 0L);
        approval.checkMaxSeconds();
        assertEquals(5L, (long) BxApproval.association.getStatus());
    }

    @Test
    public void aLocationCloseToAVisitedWifiStartsAScan() throws Exception {
        joinedAndStarted("CafeNet", CAFE, -55);
        Start.join(null, null, 0);
        Start.run(a);
        BxApproval approval = SpotWiFi.app.getApprovalManager();
        approval.lastCheckedTicks = 0L;
        ListenerDispatcher.notifyLocationChanged(60.17, 24.94);
        Start.run(a);
        assertTrue(approval.lastCheckedTicks > 0L);
        approval.lastCheckedTicks = 0L;
        ListenerDispatcher.notifyLocationChanged(60.3, 24.94);
        Start.run(a);
        assertEquals(0L, (long) approval.lastCheckedTicks);
    }

    @Test
    public void bandSteeringPrefersTheBandWhereSignalsAreClose() {
        AppManager app = AppManager.getInstance(context);
        BxApproval approval = app.getApprovalManager();
        WifiNetwork slow = network(app, "Slow", 24, -60), fast = network(app, "Fast", 50, -66), weak = network(app, "Weak", 50, -80);
        assertEquals(Arrays.asList(slow, fast, weak), approval.sortAccessPoints(new ArrayList(Arrays.asList(weak, fast, slow))));
        app.getAlarmScheduler().setInt(165, 50);
        assertEquals(Arrays.asList(fast, slow, weak), approval.sortAccessPoints(new ArrayList(Arrays.asList(weak, slow, fast))));
    }

    static WifiNetwork network(AppManager app, String ssid, int width, int level) {
        WifiNetwork network = new WifiNetwork(app.getScanCache());
        network.ssid = ssid;
        network.bssid = ssid;
        network.width = width;
        network.level = level;
        return network;
    }

    @Test
    public void theWifiLockIsTakenForTheScanAndReleased() {
        AppManager.getInstance(context).getApprovalManager().scheduleScan(true);
        assertTrue(LockManager.isWifiLockHeld());
        LockManager.releaseWifiLock();
        assertFalse(LockManager.isWifiLockHeld());
    }

    @Test
    public void stopThenStartByBroadcastRunsTheServiceAgain() throws Exception {
        startApp();
        context.sendBroadcast(new Intent(BxServiceReceiver.INTENT_STOP_SERVICE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(SpotWiFi.app.getSignalMonitor().isStopped());
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        context.sendBroadcast(new Intent(BxServiceReceiver.INTENT_START_SERVICE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(SpotWiFi.app.getSignalMonitor().isSuspended());
        assertEquals(BxService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusingTheVpnEndsIt() {
        VpnManager vpn = AppManager.getInstance(context).getServicePolicy();
        vpn.startVpn("Tunnel:localhost:8099");
        Intent permission = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VpnPermissionActivity asking = Robolectric.buildActivity(VpnPermissionActivity.class, permission).create().get();
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(vpn.isActive());
    }
}
