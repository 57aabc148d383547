package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

// the library's first-commit parts the program now starts: usage, interventions, configured networks,
// advertising id, networks seen, places of hotspots, permission texts, the tunnel's secure connection, the check
// scan's tracking and the server's wifi enforcement
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    Application context;
    AppManager app;
    WifiManager wifi;

    @Before
    public void setUp() {
        Start.freshProcess();
        context = RuntimeEnvironment.getApplication();
        AppManager.setAppContext(context);
        ShadowPausedAsyncTask.overrideExecutor(Start.TASKS_AT_ONCE);
        app = AppManager.getInstance(context); // the manager's parts set themselves up at once
        ShadowPausedAsyncTask.reset();
        new BxLibrary(context, "test-token").start();
        ShadowPausedAsyncTask.overrideExecutor(Start.TASKS_AT_ONCE);
        wifi = context.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo(); // the library's service runs
        service.process = context.getPackageName();
        service.service = new ComponentName(context, BxService.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
    }

    private void networkState(String bssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifi).setConnectionInfo(info);
        new BxReceiver().onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult scan(String bssid, String ssid, int level) {
        ScanResult scan = new ScanResult();
        scan.BSSID = bssid;
        scan.SSID = ssid;
        scan.level = level;
        scan.frequency = 2437;
        scan.capabilities = "[ESS]";
        return scan;
    }

    @Test
    public void serviceWorkRecordsLibraryTimeWhenAnalyticsArePosted() {
        app.getPreferences().putLong("LibraryStartTicks", Clock.getCurrentTime() - 5 * 60000L);
        BxService.doWork();
        assertEquals(0, app.getLocationStats().getAll().size()); // PostAnalytics off: nothing kept

        app.getAlarmScheduler().setBoolean(101, true);
        BxService.doWork();
        AnalyticsRecord time = (AnalyticsRecord) app.getLocationStats().getAll().get(0);
        assertEquals("library_time", time.name);
        assertEquals(Long.valueOf(5), time.count);
    }

    @Test
    public void wifiTurnedOnThenOffByTheUserSuspendsTheAppAndRemembersTheHotspot() {
        networkState(null, SupplicantState.DISCONNECTED);
        networkState("02:00:00:00:00:01", SupplicantState.COMPLETED); // in the foreground the user acts through the app
        assertEquals(0, app.getPreferences().getInt("DelayWifiDisablingCount", 0));

        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList()); // app in the background
        networkState(null, SupplicantState.DISCONNECTED);
        networkState("02:00:00:00:00:01", SupplicantState.COMPLETED); // the user turned wifi on and it joined
        assertEquals(1, app.getPreferences().getInt("DelayWifiDisablingCount", 0));
        assertFalse(app.getSignalMonitor().isSuspended());

        networkState(null, SupplicantState.DISCONNECTED); // and off again
        assertTrue(app.getSignalMonitor().isSuspended());
        assertEquals(SignalMonitor.REASON_USER_INTERVENTION, app.getSignalMonitor().getLevel());
        assertTrue(app.getPreferences().getLong("AutoWifiSuspendedSSIDTicks", 0L) > 0); // SuspendedSsidUpdateTask
        assertFalse(wifi.isWifiEnabled()); // radio flags of setting 10: wifi
    }

    @Test
    public void networkTheAppConfiguredIsRemovedWhenTheServiceStartsItsWork() {
        app.getScanCache().addNetwork("", "CafeNet", false, "Open", "");
        assertTrue(app.getRememberedStore().isRecorded("", "CafeNet"));

        BxService.doWork();
        assertFalse(app.getRememberedStore().isRecorded("", "CafeNet"));
        assertEquals(0, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void contactAfterBootPostsTheAdvertisingIdOnlyWhenTheServerAllowsIt() throws Exception {
        standin.BxServerStandIn server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.start();
        try {
            for (Boolean allowed : new Boolean[] { false, true }) {
                app.getAlarmScheduler().setBoolean(238, allowed);
                ShadowPausedAsyncTask.overrideExecutor(Start.TASKS_AT_ONCE);
                new BxReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
                ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // the contact's timeout runs beside it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                Map<String, String> contact = null;
                for (Map<String, String> request : server.getRequests(1)) contact = request;
                assertEquals(allowed ? "na" : null, contact.get("ida")); // the stand-in's id comes with ad tracking limited
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void recordedScansCountEachNetworkSeen() {
        shadowOf(wifi).setScanResults(Arrays.asList(scan("02:00:00:00:00:01", "CafeNet", -50)));
        app.getSyncScheduler().recordNow();
        app.getSyncScheduler().recordNow();

        NetworkRecord network = (NetworkRecord) app.getSignalSamples().getNetworks().get(0);
        assertEquals("CafeNet", network.ssid);
        assertEquals(Long.valueOf(2), network.seenCount);
        assertEquals(Integer.valueOf(-50), network.rssi);
        assertTrue(network.firstSeen <= network.lastSeen);
    }

    @Test
    public void aCheckScanThatEndsEarlyIsNoLongerTracked() {
        CheckScanTask task = new CheckScanTask(new ApprovalCheckRunnable(app.getApprovalManager()));
        task.checkScan(); // no network seen: it ends before its work
        for (Object tracked : ReflectionHelpers.<List<?>>getStaticField(AsyncTaskMonitor.class, "tasks")) assertNotSame(task, ((TrackedTask) tracked).task);
    }

    @Test
    public void wifiEnforcementGoesOnWhileANetworkOfItsFilterStaysInTheScan() throws Exception {
        shadowOf(wifi).setScanResults(Arrays.asList(scan("02:00:00:00:00:01", "CafeNet", -50)));
        app.getScanCache().scanNetworksFull(false, -1000, true); // a new scan
        wifi.setWifiEnabled(false); // the command comes over the mobile network
        Action action = app.getActionHandler().createAction();
        action.type = "enforcewifi";
        action.json = new JSONObject().put("typ", "notify").put("ent", 60).put("exn", "Cafe.*").toString();
        assertTrue(app.getActionHandler().handle(action));
        wifi.setWifiEnabled(true);
        assertTrue(app.getWifiHistory().isEnforcing()); // a check finds CafeNet
        assertTrue(app.getWifiHistory().isEnforcing()); // and so does the next
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        app.getScanCache().scanNetworksFull(false, -1000, true);
        assertFalse(app.getWifiHistory().isEnforcing());
    }

    @Test
    public void aNewVisitedHotspotTakesTheAddressOfThePlaceNamedLikeIt() {
        standin.PlacesStandIn.addPlace("Kahvila Aalto", "Mannerheimintie 1, Helsinki", 60.17, 24.94, 0.8f);
        app.getWifiDatabase().recordTransaction("02:00:00:00:00:01", "Kahvila Aalto WiFi", 0L, 0L, 0L, false, 60.17, 24.94, 10L, "", 0, 0, 0, 0L, "");
        app.getWifiDatabase().recordTransaction("02:00:00:00:00:02", "HomeNet", 0L, 0L, 0L, false, 60.17, 24.94, 10L, "", 0, 0, 0, 0L, "");

        assertEquals("Mannerheimintie 1, Helsinki", address("Kahvila Aalto WiFi"));
        assertEquals("", address("HomeNet"));
    }

    private String address(String ssid) {
        for (Object visited : app.getCalendarStats().getVisiteds().values()) {
            if (((SiteRecord) visited).title.equals(ssid)) return app.getDataProvider().decryptString(((SiteRecord) visited).address);
        }
        return null;
    }

    @Test
    public void permissionPageAndNotificationNameTheApp() {
        BxPermissions.testNotification(true);
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(18040);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Simple Mobile WiFi needs your permission"));

        Robolectric.buildActivity(BxPermissions.class).create().get();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Simple Mobile WiFi needs access to your location"));
    }

    // the tunnel's socket is kept out of the vpn (the platform's protect needs a real descriptor)
    @Implements(VpnService.class)
    public static class ShadowTunnelVpnService extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowTunnelVpnService.class)
    public void tunnelOpensItsConnectionWithATlsHandshakeAlsoWhenStartedAgainAfterAnError() throws Exception {
        DatagramChannel server = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        server.socket().setSoTimeout(30000);
        TunnelVpnService.setServer("127.0.0.1"); // no port: the tunnel ends on the error
        ServiceController<TunnelVpnService> controller = Robolectric.buildService(TunnelVpnService.class).create().startCommand(0, 1);
        TunnelVpnService service = controller.get();
        ReflectionHelpers.<Thread>getField(service, "thread").join(30000);
        TunnelVpnService.setServer("127.0.0.1:" + server.socket().getLocalPort());
        controller.startCommand(0, 2);
        try {
            DatagramPacket hello = new DatagramPacket(new byte[2048], 2048);
            server.socket().receive(hello);
            assertEquals(0x16, hello.getData()[0]); // a TLS handshake record: the client hello
        } finally {
            service.onDestroy();
            server.close();
        }
    }

    @Test
    public void aHandshakeTheServerRefusesLeavesTheConnectionClosed() throws Exception {
        DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        server.setSoTimeout(30000);
        Thread refuse = new Thread(() -> {
            try {
                DatagramPacket hello = new DatagramPacket(new byte[2048], 2048);
                server.receive(hello);
                byte[] alert = {0x15, 3, 3, 0, 2, 2, 40}; // a fatal alert: handshake failure
                server.send(new DatagramPacket(alert, alert.length, hello.getSocketAddress()));
            } catch (Exception ex) {
            }
        });
        refuse.start();
        try (DatagramChannel channel = DatagramChannel.open()) {
            channel.connect(server.getLocalSocketAddress());
            assertFalse(new SslClient("TLS", "127.0.0.1", server.getLocalPort(), channel).handshake());
        } finally {
            refuse.join(30000);
            server.close();
        }
    }
}
