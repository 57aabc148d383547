package com.ralrivo.simplemobilewifi2;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host, Robolectric, as Android would: creates SpotWiFi, starts the services the
 * app asks for (BxService), runs the main looper and prints the texts the screen shows; saves
 * target/start.png. -Dclicks=Accept,Skip taps the shown buttons (or menu and list rows) with those labels,
 * one after the other; id=text types into the shown field with that id ({sms}: the code the stand-in
 * sent), Restart starts the app again as a new process. -Daccounts=ann:secret gives the stand-in accounts.
 * Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server the app talks to (bx_server, base_url*): the stand-in on this machine
        standin.BxServerStandIn server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        for (String account : System.getProperty("accounts", "").split(",")) {
            if (account.contains(":")) server.addAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        // -Dhotspots=CafeNet:60.17:24.94[:key],...: hotspots the server hands out; -Dlocation=60.17,24.94: the phone's
        for (String h : System.getProperty("hotspots", "").split(",")) {
            String[] f = (h + ":").split(":", -1);
            if (f.length > 3) server.addPreapproved(new org.json.JSONObject().put("sid", f[0]).put("lat", Double.parseDouble(f[1])).put("lng", Double.parseDouble(f[2])).put("key", f[3]));
        }
        if (System.getProperty("location") != null) {
            android.location.Location location = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(System.getProperty("location").split(",")[0]));
            location.setLongitude(Double.parseDouble(System.getProperty("location").split(",")[1]));
            location.setTime(System.currentTimeMillis());
            shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(location.getProvider(), location);
        }
        // -Dscans=CafeNet/-55,HomeNet/-60: the Wi-Fi networks the phone sees (bssids 02:00:00:00:00:01, ...)
        java.util.List<ScanResult> scans = new java.util.ArrayList<ScanResult>();
        for (String h : System.getProperty("scans", "").split(",")) {
            if (h.contains("/")) scans.add(scan(h.split("/")[0], String.format("02:00:00:00:00:%02x", scans.size() + 1), Integer.parseInt(h.split("/")[1]), 2437));
        }
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(scans);
        server.start();
        try {
            ActivityController<SpotWiFi> controller = Robolectric.buildActivity(SpotWiFi.class).setup();
            SpotWiFi activity = controller.get();
            run(activity);
            show(activity, "start");
            for (String label : System.getProperty("clicks", "").split(",")) {
                if (label.isEmpty()) continue;
                if (label.equalsIgnoreCase("Restart")) {
                    System.out.println(">> start again");
                    controller.pause().stop().destroy();
                    freshProcess();
                    controller = Robolectric.buildActivity(SpotWiFi.class).setup();
                    activity = controller.get();
                } else if (label.startsWith("join:") || label.equals("leave")) {
                    // the phone joins a network it sees (join:CafeNet), or leaves it, and the network comes up
                    ScanResult joined = null;
                    for (ScanResult scan : scans) if (label.equals("join:" + scan.SSID)) joined = scan;
                    System.out.println(">> " + (joined != null ? "join " + joined.SSID : "leave the Wi-Fi"));
                    join(joined != null ? joined.SSID : null, joined != null ? joined.BSSID : null, joined != null ? joined.level : 0);
                    for (int i = 0; i < 3 && joined != null; i++) {
                        run(activity);
                        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
                        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onAvailable(ShadowNetwork.newInstance(1));
                    }
                } else if (label.contains("=")) {
                    TextView field = activity.findViewById(activity.getResources().getIdentifier(label.substring(0, label.indexOf('=')), "id", activity.getPackageName()));
                    String text = label.substring(label.indexOf('=') + 1).replace("{sms}", String.join("", ReflectionHelpers.<java.util.Map<String, String>>getField(server, "phoneCodes").values()));
                    System.out.println(">> type \"" + text + "\"" + (field == null ? ": no such field shown" : ""));
                    if (field != null) field.setText(text);
                } else {
                    Button button = find(activity.getWindow().getDecorView(), label);
                    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    if (button == null && popup != null && popup.isShowing()) button = find(popup.getContentView(), label);
                    System.out.println(">> tap \"" + label + "\"" + (button == null && !tapRow(activity, label) ? ": not shown" : ""));
                    if (button != null) button.performClick();
                }
                run(activity);
                host(activity);
                show(activity, label);
            }
            System.out.println("==== requests the stand-in server received");
            for (int mid = 1; mid <= 17; mid++) for (java.util.Map<String, String> f : server.getRequests(mid)) System.out.println(f.toString().substring(0, Math.min(300, f.toString().length())));
        } finally {
            server.stop();
        }
    }

    static ServiceController<BxService> service = null;

    static ScanResult scan(String ssid, String bssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = "[ESS]";
        return result;
    }

    /** The phone joins a Wi-Fi (null: leaves it) and says so */
    static void join(String ssid, String bssid, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? "" : ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** Runs the main looper for a few seconds, starting (once) and stopping the service as the app asks. */
    static void run(SpotWiFi activity) throws Exception {
        for (int i = 0; i < 30; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                if (service != null && intent.getComponent().getClassName().endsWith(".BxService")) service.destroy();
                if (intent.getComponent().getClassName().endsWith(".BxService")) setRunning(service = null);
            }
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".BxService")) {
                    if (service == null) setRunning(service = Robolectric.buildService(BxService.class, intent).create());
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
            JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : i == 20 ? jobs.getAllPendingJobs() : new java.util.ArrayList<JobInfo>()) {
                // the work the app scheduled is due (5 s latency; this run spans 6 s of the looper's clock)
                jobs.cancel(job.getId());
                Robolectric.buildService(BxWorkService.class).create().get().onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                        from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()), from(PersistableBundle.class, job.getExtras()),
                        from(Bundle.class, null), from(ClipData.class, null), from(int.class, 0), from(boolean.class, false), from(boolean.class, false),
                        from(boolean.class, false), from(Uri[].class, null), from(String[].class, null), from(Network.class, null)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Runs each AsyncTask at once on the thread that starts it, but one at a time as Android's serial executor does: a task
     *  started while another runs on that thread waits until it ends (run in its place, the library's lock log task, which
     *  abandonLocks starts before it frees the lock, would start itself again until the stack overflowed). */
    static final java.util.concurrent.Executor TASKS_AT_ONCE = new java.util.concurrent.Executor() {
        final ThreadLocal<java.util.ArrayDeque<Runnable>> tasks = ThreadLocal.withInitial(java.util.ArrayDeque::new);

        @Override
        public void execute(Runnable task) {
            java.util.ArrayDeque<Runnable> waiting = tasks.get(); // the one running stays first until it ends
            waiting.add(task);
            if (waiting.size() > 1) return;
            while (!waiting.isEmpty()) {
                try {
                    waiting.peek().run();
                } finally {
                    waiting.poll();
                }
            }
        }
    };

    /** Each test starts the app as a new process would: ends the last one's service and forgets its singletons. */
    static void freshProcess() {
        if (service != null) service.destroy();
        setRunning(service = null);
        ReflectionHelpers.setStaticField(AppManager.class, "current", null);
        ReflectionHelpers.setStaticField(AppManager.class, "initialized", false);
        ReflectionHelpers.setStaticField(BxLibrary.class, "_eventsHandler", null);
        ReflectionHelpers.setStaticField(BxService.class, "_manager", null);
        ReflectionHelpers.setStaticField(BxService.class, "_receiver", null);
        ReflectionHelpers.setStaticField(BxService.class, "_isApprovalInitialized", false);
        ReflectionHelpers.<java.util.List>getStaticField(ListenerDispatcher.class, "listeners").clear();
        ReflectionHelpers.<java.util.Map>getStaticField(SettingsRegistry.class, "settingsById").clear(); // defined again, from their defaults
        ReflectionHelpers.setStaticField(SettingsRegistry.class, "firstLoad", true);   // and their persisted values loaded again
        ReflectionHelpers.setStaticField(GeoUtil.class, "lastLocation", null);
        ReflectionHelpers.setStaticField(WifiHelper.class, "cachedScanResults", null); // no scan read yet
    }

    /** Android lists a service among the running ones (ActivityManager.getRunningServices) from its start until it stops. */
    static void setRunning(ServiceController<BxService> running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.process = RuntimeEnvironment.getApplication().getPackageName();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), BxService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running != null ? java.util.List.of(info) : new java.util.ArrayList<ActivityManager.RunningServiceInfo>());
    }

    /** Taps the row with that label in the popup menu shown, else in a list shown (the drawer). */
    static boolean tapRow(SpotWiFi activity, String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (popup != null && popup.isShowing() && tapRow(popup.getContentView(), label)) || tapRow(activity.getWindow().getDecorView(), label);
    }

    static boolean tapRow(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof android.widget.AdapterView) {
            android.widget.AdapterView list = (android.widget.AdapterView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), label)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), label)) return true;
        }
        return false;
    }

    static boolean shows(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(label)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), label)) return true;
        }
        return false;
    }

    /** What the rest of the phone does: the apps the app starts (a scanner answers -Dscan=text), the toasts. */
    static void host(SpotWiFi activity) throws Exception {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("(starts " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : "") + ")");
            if ("com.google.zxing.client.android.SCAN".equals(intent.getAction()) && System.getProperty("scan") != null) {
                shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", System.getProperty("scan")));
                run(activity);
            }
        }
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
            System.out.println("(toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    static Button find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                Button found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void show(SpotWiFi activity, String step) {
        System.out.println("==== screen after " + step);
        print(activity.getWindow().getDecorView(), "");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) print(popup.getContentView(), "  menu: ");
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-" + step.replaceAll("\\W", "_") + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("(no PNG: " + e + ")");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String check = view instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) view).isChecked() ? "x " : " ") : "";
            System.out.println(indent + (view instanceof Button ? "[" + check + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
        if (view instanceof com.google.android.gms.maps.MapView) {
            // the map: its camera, type and markers, each as its info window shows it
            com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapView) view).getMap();
            System.out.print(indent + "(map at " + map.f().a().b.a + ".." + map.f().a().c.a + ", " + map.f().a().c.b + ".." + map.f().a().b.b
                    + ", " + (ReflectionHelpers.<Integer>getField(map, "e") == 2 ? "satellite" : "road map") + "; markers:");
            com.google.android.gms.maps.GoogleMap.InfoWindowAdapter adapter = ReflectionHelpers.getField(map, "f");
            for (com.google.android.gms.maps.model.Marker marker : ReflectionHelpers.<java.util.List<com.google.android.gms.maps.model.Marker>>getField(map, "a")) {
                com.google.android.gms.maps.b.g at = ReflectionHelpers.getField(marker, "e");   // a map without info windows: the marker's place
                if (ReflectionHelpers.<Boolean>getField(marker, "f")) System.out.print(" " + (adapter != null ? ((TextView) adapter.b(marker).findViewById(R.id.marker_text)).getText() : at.a + "," + at.b));
            }
            System.out.println(")");
        }
    }
}
