/*
 * Wraps the platform WifiManager and ConnectivityManager for the rest of the app: it reads the
 * current link state, scans and classifies nearby networks, and adds, enables or removes saved
 * wifi configurations. Most queries come in pairs: a no-argument form that uses the connectionInfo
 * snapshot taken by refreshConnectionInfo, and a form that takes an explicit WifiInfo; either one
 * fetches live info when the info is null. Connection progress is kept in the static detailedState
 * string, which markConnecting arms and which updateDetailedState advances each time isLinkedInfo
 * runs. Scan results and loaded profiles are cached statically for two seconds under the WIFI
 * lock, and scanNetworksFull turns them into WifiNetwork lists that feed the channel, security,
 * strength and staleness checks. Joining a network goes through associate2, which clears old
 * configurations and picks a security type, and then through addNetworkFull, which hands the
 * configuration to one of four configurers.
 */
package com.ralrivo.simplemobilewifi2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiHelper {
    /**
     * Source of the preferences, the alarm scheduler values, the cell stats, the scan cache and
     * the other collaborators this class queries.
     */
    private AppManager app = null;
    /**
     * Obtained lazily from the application context by whichever method needs it first. Every user
     * repeats the null check before using it, so no call order is required.
     */
    private WifiManager wifiManager = null;
    /**
     * Snapshot set by refreshConnectionInfo and read by the no-argument wrappers such as
     * isConnected. While it is null, each of those wrappers fetches fresh info on every call.
     */
    private WifiInfo connectionInfo = null;
    /**
     * Static, so it is shared by all instances. It is written only through setNetworkId, which
     * also clears the scan caches.
     */
    private static Long networkId = (long) 0;
    /**
     * Last result of isLinkedInfo. It is returned again when that check throws, so a transient
     * failure does not flip the link state.
     */
    private static Boolean connectedCache = false;
    /**
     * Connection progress held as the name of a NetworkInfo.DetailedState. It stays IDLE until
     * markConnecting sets CONNECTING; only after that can updateDetailedState move it forward.
     */
    private static String detailedState = NetworkInfo.DetailedState.IDLE.toString();
    /**
     * Time of the last real read of scan results. Together with scanCacheMillis it decides when
     * the cached results expire.
     */
    private static Long lastScanTime = (long) 0;
    /**
     * Cached scan results are reused for 2000 ms (1000 * 2) before they are read again.
     */
    private static Long scanCacheMillis = 1000 * 2L;
    /**
     * Shared, sorted scan results and, on the next line, the profile list loaded with them. Both
     * are guarded by LockKind.WIFI and are cleared together.
     */
    private static List cachedScanResults = null;
    private static ArrayList cachedProfiles = null;
    /**
     * Makes loadMacAddress do its work only once per instance.
     */
    private Boolean firstRun = true;
    private String macAddress = "";
    /**
     * Upper bound, 10 000 ms, on how long enableWifiIfAllowed and disableWifi poll for the radio
     * to change state.
     */
    private Long toggleTimeout = (long) 1000 * 10;
    private Long waitTimeout = (long) 1000 * 10;
    /**
     * WifiNetwork objects from the latest scanNetworksFull, hidden ones included. The whole list
     * is replaced on each successful read.
     */
    private ArrayList availableNetworks = new ArrayList();
    /**
     * Maps each bssid to the lastSeen time of the non-hidden networks from the previous scan, so
     * the next scan can carry that time forward.
     */
    private HashMap lastSeenTimes = new HashMap();
    /**
     * ApprovedNetwork list from the last loadConfiguredNetworks call that received a non-null list
     * from the platform.
     */
    private ArrayList configuredNetworks = new ArrayList();
    /**
     * SSID the process is bound to; an empty string means unbound. It is package-visible, and
     * within this class only bindToWifi (below Lollipop) sets it and only unbindFromWifi clears
     * it.
     */
    String boundSsid = "";
    /**
     * Registered network callback. Once set it is never reassigned here, so bindToWifi registers
     * at most one callback per instance.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private NoSecurityConfigurer openConfigurator = null;
    private WepConfigurer wepConfigurator = null;
    private WpaConfigurer wpaConfigurator = null;
    private EapConfigurator eapConfigurator = null;
    /**
     * Null until loaded. On Android P and above, a false value makes isHotspotEnabled answer false
     * without probing the platform.
     */
    private Boolean hotspotAllowed = null;

    /**
     * Builds one configurer per security type, all sharing the same AppManager; addNetworkFull
     * later picks one by the security string.
     */
    public WifiHelper(AppManager appManager) {
        this.app = appManager;
        this.openConfigurator = new NoSecurityConfigurer(this.app);
        this.wepConfigurator = new WepConfigurer(this.app);
        this.wpaConfigurator = new WpaConfigurer(this.app);
        this.eapConfigurator = new EapConfigurator(this.app);
    }

    /**
     * Runs only on the first call for an instance. It also loads the hotspot flag, so later
     * isHotspotEnabled calls usually find it set.
     */
    public void loadMacAddress() {
        if (firstRun) {
            loadHotspotFlag();
            macAddress = this.app.getPreferences().getString("XMacAddress", "", true);
            // A stored value containing the all-zero placeholder is treated as no address;
            // setMacAddress("") clears both the field and the stored preference.
            if (macAddress.indexOf("00:00:00:00") >= 0) {
                setMacAddress("");
            }
            firstRun = false;
        }
    }

    public void loadHotspotFlag() {
        try {
            // Failures are swallowed and leave hotspotAllowed as it was, possibly null;
            // isHotspotEnabled then tries the lookup again.
            hotspotAllowed = this.app.getAlarmScheduler().getBoolean(243);
        } catch (Exception ex) {
            // Ignore error
        }
    }

    /**
     * Uses matches(), so the whole string must fit the pattern: "ab.*" matches "abc" but not
     * "xabc". The pattern is compiled on every call, and a bad pattern throws
     * PatternSyntaxException to the caller.
     */
    public Boolean matchesPattern(String pattern, String test) {
        Pattern inst = Pattern.compile(pattern);
        Matcher matcher = inst.matcher(test);
        Boolean matches = matcher.matches();
        return matches;
    }

    public void refreshConnectionInfo() {
        this.connectionInfo = fetchConnectionInfo();
    }

    public void clearConnectionInfo() {
        this.connectionInfo = null;
    }

    /**
     * Returns the live WifiInfo, or null when the wifi service is unavailable or the call throws;
     * the exception is logged rather than rethrown.
     */
    public WifiInfo fetchConnectionInfo() {
        try {
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            if (this.wifiManager != null) {
                return this.wifiManager.getConnectionInfo();
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return null;
    }

    /**
     * Normalizes null and the all-zero placeholder to "". It writes and commits the preference
     * only when the value actually changes, so repeated calls with the same address cost nothing.
     */
    public void setMacAddress(String mac) {
        if (mac == null || mac.indexOf("00:00:00:00") >= 0) {
            mac = "";
        }
        if (!this.macAddress.equals(mac)) {
            this.macAddress = mac;
            this.app.getPreferences().putString("XMacAddress", this.macAddress, true);
            this.app.getPreferences().commit();
        }
    }

    /**
     * If no address is stored, this reads one from the current WifiInfo. A placeholder reply is
     * normalized to "", so the next call tries again.
     */
    public String getSavedMacAddress() {
        loadMacAddress();
        if (macAddress.length() == 0) {
            try {
                WifiInfo info = fetchConnectionInfo();
                if (info != null) {
                    setMacAddress(info.getMacAddress());
                }
            } catch (Exception ex) {
                Logger.logException((Throwable) ex, false);
            }
        }
        return macAddress;
    }

    /**
     * Maps a frequency in MHz to a channel number within three bands. For example, 2437 gives (25
     * / 5) + 1 = 6 and 5180 gives (145 / 5) + 7 = 36. A frequency outside all three bands is
     * returned unchanged.
     */
    public Integer frequencyToChannel(int freq) {
        int channel = freq;
        if (freq >= 2412 && freq <= 2484) {
            channel = ((freq - 2412) / 5) + 1;
        } else if (freq >= 4915 && freq <= 4980) {
            channel = ((freq - 4915) / 5) + 183;
        } else if (freq >= 5035 && freq <= 5825) {
            channel = ((freq - 5035) / 5) + 7;
        }
        return channel;
    }

    /**
     * Gives 24 for the 2.4 GHz range and 50 for both higher ranges. Any other frequency is
     * returned unchanged, just as in frequencyToChannel.
     */
    public Integer frequencyToWidth(int freq) {
        int width = freq;
        if (freq >= 2412 && freq <= 2484) {
            width = 24;
        } else if (freq >= 4915 && freq <= 4980) {
            width = 50;
        } else if (freq >= 5035 && freq <= 5825) {
            width = 50;
        }
        return width;
    }

    /**
     * Answers false instead of throwing when the wifi service cannot be obtained.
     */
    public Boolean isWifiEnabled() {
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (this.wifiManager == null) {
            return false;
        } else {
            return this.wifiManager.isWifiEnabled();
        }
    }

    public Boolean isDormantConnected() {
        return isDormant(this.connectionInfo);
    }

    /**
     * Unlike the checks below, this one does not first require wifi to be enabled. It is true only
     * for the DORMANT supplicant state, and any throwable gives false.
     */
    public Boolean isDormant(WifiInfo info) {
        Boolean dormant = false;
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null) {
                if (info.getSupplicantState() != null) {
                    if (info.getSupplicantState() == SupplicantState.DORMANT) {
                        dormant = true;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.logException(t, false);
        }
        return dormant;
    }

    public Boolean isScanningConnected() {
        return isScanning(this.connectionInfo);
    }

    /**
     * True only while wifi is enabled and the supplicant reports SCANNING. A null info triggers a
     * live fetch.
     */
    public Boolean isScanning(WifiInfo info) {
        Boolean scanning = false;
        try {
            if (isWifiEnabled() == true) {
                if (info == null) {
                    info = fetchConnectionInfo();
                }
                if (info != null) {
                    if (info.getSupplicantState() != null) {
                        if (info.getSupplicantState() == SupplicantState.SCANNING) {
                            scanning = true;
                        }
                    }
                }
            }
        } catch (Throwable t1) {
            Logger.logException(t1, false);
        }
        return scanning;
    }

    public Boolean isAssociatingConnected() {
        return isAssociating(this.connectionInfo);
    }

    /**
     * True for ASSOCIATING, FOUR_WAY_HANDSHAKE, GROUP_HANDSHAKE or AUTHENTICATING, and only when a
     * non-empty BSSID is present.
     */
    public Boolean isAssociating(WifiInfo info) {
        Boolean associating = false;
        try {
            if (isWifiEnabled() == true) {
                if (info == null) {
                    info = fetchConnectionInfo();
                }
                if (info != null) {
                    String bssid = info.getBSSID();
                    SupplicantState supState = info.getSupplicantState();
                    if (bssid != null && supState != null && bssid.length() > 0) {
                        // Each comparison sits in its own try, so a constant missing from the
                        // running platform's SupplicantState (NoSuchFieldError) skips only that
                        // one check.
                        try {
                            if (supState == SupplicantState.ASSOCIATING) {
                                associating = true;
                            }
                        } catch (NoSuchFieldError nsfe) {
                        }
                        try {
                            if (supState == SupplicantState.FOUR_WAY_HANDSHAKE) {
                                associating = true;
                            }
                        } catch (NoSuchFieldError nsfe) {
                        }
                        try {
                            if (supState == SupplicantState.GROUP_HANDSHAKE) {
                                associating = true;
                            }
                        } catch (NoSuchFieldError nsfe) {
                        }
                        try {
                            if (supState == SupplicantState.AUTHENTICATING) {
                                associating = true;
                            }
                        } catch (NoSuchFieldError nsfe) {
                        }
                    }
                }
            }
        } catch (Throwable t1) {
            Logger.logException(t1, false);
        }
        return associating;
    }

    public Boolean isAssociated() {
        return isLinkedInfo(this.connectionInfo);
    }

    /**
     * Decides whether the radio is linked to an access point. On Android M and above only
     * COMPLETED counts; below M, ASSOCIATED also counts. A missing or empty BSSID always gives
     * false.
     */
    public Boolean isLinkedInfo(WifiInfo info) {
        Boolean connected = false;
        try {
            if (isWifiEnabled() == true) {
                if (info == null) {
                    info = fetchConnectionInfo();
                }
                if (info != null) {
                    String bssid = info.getBSSID();
                    SupplicantState supState = info.getSupplicantState();
                    if (bssid != null && supState != null && bssid.length() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (supState == SupplicantState.COMPLETED) {
                                connected = true;
                            }
                        }
                        else if (supState == SupplicantState.ASSOCIATED ||
                                supState == SupplicantState.COMPLETED) {
                            connected = true;
                        }
                    }
                }
            }
        } catch (Throwable t1) {
            Logger.logException(t1, false);
            // On an unexpected error, the previous answer is reused rather than reporting a
            // disconnect.
            connected = connectedCache;
        }
        connectedCache = connected;
        // Every link check also advances the connection progress. The info passed on is the
        // fetched one, or null when wifi was disabled, in which case updateDetailedState fetches
        // its own.
        updateDetailedState(info);
        return connectedCache;
    }

    public Boolean isReadyToUse() {
        return isReadyToUseInfo(this.connectionInfo);
    }

    /**
     * True while a connection is being set up: the supplicant is in a handshake or authentication
     * state, or the link is up but isConnectedInfo does not report a connection yet.
     */
    public Boolean isReadyToUseInfo(WifiInfo info) {
        if (info == null) {
            info = fetchConnectionInfo();
        }
        if (isAssociating(info) == true) {
            return true;
        } else if (isLinkedInfo(info) && !isConnectedInfo(info)) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isConnected() {
        return isConnectedInfo(this.connectionInfo);
    }

    /**
     * On Android M and above, connected means ASSOCIATED or COMPLETED with a non-empty BSSID.
     * Below M, the ConnectivityManager wifi NetworkInfo decides instead. Any error gives false.
     */
    public Boolean isConnectedInfo(WifiInfo info) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isWifiEnabled() == true) {
                    if (info == null) {
                        info = fetchConnectionInfo();
                    }
                    if (info != null) {
                        String bssid = info.getBSSID();
                        SupplicantState supState = info.getSupplicantState();
                        if (bssid != null && supState != null && bssid.length() > 0) {
                            if (supState == SupplicantState.ASSOCIATED ||
                                    supState == SupplicantState.COMPLETED) {
                                return true;
                            }
                        }
                    }
                }
            }
            else {
                ConnectivityManager conMan = (ConnectivityManager) AppManager.getAppContext().getSystemService (Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null) {
                    if (netInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Throwable t1) {
            // Ignore error
        }
        return false;
    }

    public Boolean hasInternetAccess() {
        return hasWifiNetworkInfo(this.connectionInfo);
    }

    /**
     * On Android M and above, this scans every network known to ConnectivityManager and returns
     * true for the first wifi one that either has validated internet capability or reports
     * isConnected. Below M, only the wifi NetworkInfo is checked.
     */
    public Boolean hasWifiNetworkInfo(WifiInfo info) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager conMan = (ConnectivityManager) AppManager.getAppContext().getSystemService (Context.CONNECTIVITY_SERVICE);
                Network[] networks = conMan.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo netInfo = conMan.getNetworkInfo(network);
                    if (netInfo != null) {
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            NetworkCapabilities cap = conMan.getNetworkCapabilities(network);
                            if (cap != null) {
                                if (cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                    if (cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                        return true;
                                    }
                                }
                            }
                            // A wifi network that is connected but not validated still counts, so
                            // this returns true before validation has finished.
                            if (netInfo.isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            }
            else {
                ConnectivityManager conMan = (ConnectivityManager) AppManager.getAppContext().getSystemService (Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null) {
                    if (netInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Throwable t1) {
            // Ignore error
        }
        return false;
    }

    /**
     * Moves detailedState out of IDLE. Without this call, updateDetailedState ignores every
     * supplicant state.
     */
    public void markConnecting() {
        detailedState = NetworkInfo.DetailedState.CONNECTING.toString();
    }

    public void refreshDetailedState() {
        updateDetailedState(this.connectionInfo);
    }

    /**
     * Acts only while detailedState is neither IDLE nor CONNECTED, which means between
     * markConnecting and a completed connection. Once it reaches CONNECTED it stays there until
     * markConnecting sets CONNECTING again.
     */
    public void updateDetailedState(WifiInfo info) {
        try {
            if (!detailedState.equals(NetworkInfo.DetailedState.IDLE.toString()) &&
                    !detailedState.equals(NetworkInfo.DetailedState.CONNECTED.toString())) {
                // Below Android M, a connection reported by ConnectivityManager jumps straight to
                // CONNECTED without checking the supplicant.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (this.isConnectedInfo(info)) {
                        if (!detailedState.equals(NetworkInfo.DetailedState.CONNECTED.toString())) {
                            detailedState = NetworkInfo.DetailedState.CONNECTED.toString();
                        }
                        return;
                    }
                }
                if (info == null) {
                    info = this.fetchConnectionInfo();
                }
                if (info != null) {
                    SupplicantState supState = info.getSupplicantState();
                    // Starts from the platform mapping of the supplicant state. The overrides
                    // below then fold the handshake states into AUTHENTICATING and COMPLETED into
                    // CONNECTED.
                    String state = WifiInfo.getDetailedStateOf(supState).toString();
                    try {
                        if (supState == SupplicantState.ASSOCIATING) {
                            state = NetworkInfo.DetailedState.AUTHENTICATING.toString();
                        }
                    } catch (NoSuchFieldError nsfe) {
                    }
                    try {
                        if (supState == SupplicantState.FOUR_WAY_HANDSHAKE) {
                            state = NetworkInfo.DetailedState.AUTHENTICATING.toString();
                        }
                    } catch (NoSuchFieldError nsfe) {
                    }
                    try {
                        if (supState == SupplicantState.GROUP_HANDSHAKE) {
                            state = NetworkInfo.DetailedState.AUTHENTICATING.toString();
                        }
                    } catch (NoSuchFieldError nsfe) {
                    }
                    try {
                        if (supState == SupplicantState.AUTHENTICATING) {
                            state = NetworkInfo.DetailedState.AUTHENTICATING.toString();
                        }
                    } catch (NoSuchFieldError nsfe) {
                    }
                    try {
                        if (supState == SupplicantState.COMPLETED) {
                            state = NetworkInfo.DetailedState.CONNECTED.toString();
                        }
                    } catch (NoSuchFieldError nsfe) {
                    }
                    // Only forward-moving states are accepted. For example, a supplicant in
                    // DISCONNECTED or SCANNING leaves detailedState at its current value, such as
                    // CONNECTING.
                    if ((state.equals(NetworkInfo.DetailedState.AUTHENTICATING.toString()) ||
                            state.equals(NetworkInfo.DetailedState.OBTAINING_IPADDR.toString()) ||
                            state.equals(NetworkInfo.DetailedState.CONNECTED.toString())) &&
                            !detailedState.equals(state)) {
                        detailedState = state;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
    }

    public Boolean isStateConnecting() {
        return detailedState.equals(NetworkInfo.DetailedState.CONNECTING.toString());
    }

    public Boolean isStateAuthenticating() {
        return detailedState.equals(NetworkInfo.DetailedState.AUTHENTICATING.toString());
    }

    public Boolean isStateObtainingIp() {
        return detailedState.equals(NetworkInfo.DetailedState.OBTAINING_IPADDR.toString());
    }

    /**
     * Returns false when wifi is set never to sleep, or never to sleep while plugged in and the
     * device is plugged in. An unreadable setting counts as acceptable. API 17 moved the setting
     * from System to Global, hence the two branches.
     */
    public Boolean isSleepPolicyOk() {
        try {
            if (Build.VERSION.SDK_INT < 17) {
                int wifiPolicy = Settings.System.getInt(AppManager.getAppContext().getContentResolver(),
                        Settings.System.WIFI_SLEEP_POLICY);
                if (wifiPolicy == Settings.System.WIFI_SLEEP_POLICY_NEVER) {
                    return false;
                } else if (wifiPolicy == Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED &&
                        this.app.getHistoryTracker().isPluggedIn()) {
                    return false;
                }
            }
            else {
                int wifiPolicy = Settings.Global.getInt(AppManager.getAppContext().getContentResolver(),
                        Settings.Global.WIFI_SLEEP_POLICY);
                if (wifiPolicy == Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
                    return false;
                } else if (wifiPolicy == Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED &&
                        this.app.getHistoryTracker().isPluggedIn()) {
                    return false;
                }
            }
        } catch (Exception ex) {
            // Ignore error
        }
        return true;
    }

    /**
     * Any nonzero setting counts as airplane mode on. Missing or unreadable settings count as off.
     */
    public Boolean isAirplaneModeOn() {
        try {
            if (Build.VERSION.SDK_INT < 17) {
                if (Settings.System.getInt(AppManager.getAppContext().getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON) != 0) {
                    return true;
                }
            }
            else {
                if (Settings.Global.getInt(AppManager.getAppContext().getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON) != 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Ignore error
        }
        return false;
    }

    /**
     * On Android P and above, the probe runs only when hotspotAllowed is true. Otherwise it calls
     * the non-public getWifiApState through reflection; any failure, including a missing method,
     * gives false.
     */
    public Boolean isHotspotEnabled() {
        try {
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            if (hotspotAllowed == null) {
                hotspotAllowed = this.app.getAlarmScheduler().getBoolean(243);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hotspotAllowed == false) {
                return false;
            }
            Method method = this.wifiManager.getClass().getMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(this.wifiManager, (Object[]) null);
            // Keeps only the last decimal digit, so 13 becomes 13 - (1 * 10) = 3. States 2 and 3
            // count as enabled whether or not the platform adds a tens offset.
            actualState = actualState - ((actualState / 10) * 10);
            if (actualState == 3 || actualState == 2) {
                return true;
            }
        } catch (Exception ex) {
            // Ignore error
        }
        return false;
    }

    /**
     * On Android M and above, either fine or coarse location permission is enough. Below M, or if
     * the permission check throws, a getScanResults call that does not throw is taken as access.
     */
    public Boolean hasLocationPermission() {
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AppManager.getAppContext().checkSelfPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                    if (AppManager.getAppContext().checkSelfPermission(
                            Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                    return false;
                }
            } catch (Exception ex) {
                // Ignore error
            }
            // Without runtime permissions, a readable scan list means access is granted
            AsyncTaskMonitor.reportPotentialAnr("hasPermission()");
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            this.wifiManager.getScanResults();
            return true;
        } catch (Exception ex) {
            // Ignore error
        }
        return false;
    }

    public String getConnectedBssid() {
        return getBssid(this.connectionInfo);
    }

    /**
     * Returns "" unless the info passes isLinkedInfo. This rule holds for all the info getters
     * below, so callers can test for emptiness instead of null.
     */
    public String getBssid(WifiInfo info) {
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null && this.isLinkedInfo(info)) {
                String bssid = info.getBSSID();
                if (bssid != null) {
                    return bssid;
                }
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return "";
    }

    public String getConnectedSsid() {
        return getSsid(this.connectionInfo);
    }

    /**
     * The platform reports SSIDs wrapped in double quotes. "\"Home\"" becomes Home, while a single
     * quote character or an unquoted SSID is returned as it is.
     */
    public String getSsid(WifiInfo info) {
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null && this.isLinkedInfo(info)) {
                String ssid = info.getSSID();
                if (ssid != null) {
                    if (ssid.length() >= 2 && ssid.substring(0, 1).equals("\"") && ssid.substring(ssid.length() - 1, ssid.length()).equals("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    return ssid;
                }
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return "";
    }

    public Integer getConnectedRssi() {
        return getRssi(this.connectionInfo);
    }

    /**
     * Each successful read is also recorded with addSample, so the sample counters advance only as
     * often as callers ask for the signal. It returns 0 when not linked.
     */
    public Integer getRssi(WifiInfo info) {
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null && this.isLinkedInfo(info)) {
                addSample(info.getBSSID(), info.getRssi());
                return info.getRssi();
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return 0;
    }

    // The signal samples of the connected wifi, one each time its rssi is read: the latest, and the count and sum of those of its bssid
    private String sampleBssid = "";
    private Integer currentSample = 0;
    private Long sampleCount = 0L;
    private Long sampleTotal = 0L;

    /**
     * Synchronized so the three counters change together. A new bssid restarts the count and sum:
     * reading -60 then -70 on one bssid gives count 2 and total -130, so an average of -65; a roam
     * to another bssid then starts again at count 1.
     */
    private synchronized void addSample(String bssid, Integer rssi) {
        if (!bssid.equals(sampleBssid)) {
            sampleBssid = bssid;
            sampleCount = 0L;
            sampleTotal = 0L;
        }
        currentSample = rssi;
        sampleCount++;
        sampleTotal += rssi;
    }

    public Integer getCurrentSample() {
        return currentSample;
    }

    public Long getSampleCount() {
        return sampleCount;
    }

    public Long getSampleTotal() {
        return sampleTotal;
    }

    public Integer getConnectedLinkSpeed() {
        return getLinkSpeed(this.connectionInfo);
    }

    /**
     * Returns the platform link speed, or 0 when not linked or on error.
     */
    public Integer getLinkSpeed(WifiInfo info) {
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null && this.isLinkedInfo(info)) {
                return info.getLinkSpeed();
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return 0;
    }

    public String getConnectedIpAddress() {
        return getIpAddress(this.connectionInfo);
    }

    public String getIpAddress(WifiInfo info) {
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null && this.isLinkedInfo(info)) {
                int ip = info.getIpAddress();
                // The platform packs the address low byte first. For example, 0x0101A8C0 splits
                // into C0, A8, 01, 01 and reads 192.168.1.1.
                String ipAddress = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
                return ipAddress;
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return "";
    }

    public String getConnectedMac() {
        return getMacAddress(this.connectionInfo);
    }

    public String getMacAddress(WifiInfo info) {
        try {
            if (info == null) {
                info = fetchConnectionInfo();
            }
            if (info != null && this.isLinkedInfo(info)) {
                return info.getMacAddress();
            }
        } catch (Exception ex) {
            Logger.logException((Throwable) ex, false);
        }
        return "";
    }

    public Integer getConnectedChannel() {
        return getChannel(this.connectionInfo);
    }

    /**
     * First looks in availableNetworks from the last scan. If the bssid is not there, it runs a
     * fresh visible scan, which excludes hidden networks. It returns 0 when not linked or not
     * found.
     */
    public Integer getChannel(WifiInfo info) {
        String bssid = this.getBssid(info);
        if (bssid.length() > 0) {
            ArrayList aa = getAvailableNetworks();
            if (aa != null) {
                for (Object element : aa) {
                    WifiNetwork network = (WifiNetwork) element;
                    if (network.bssid.equalsIgnoreCase(bssid)) {
                        return network.channel;
                    }
                }
            }
            ArrayList an = scanVisibleNetworks();
            for (Object element : an) {
                WifiNetwork network = (WifiNetwork) element;
                if (network.bssid.equalsIgnoreCase(bssid)) {
                    return network.channel;
                }
            }
        }
        return 0;
    }

    public String getConnectedSecurity() {
        return getSecurity(this.connectionInfo);
    }

    public String getSecurity(WifiInfo info) {
        return this.getSecurityOf("", this.getSsid(info));
    }

    /**
     * An empty bssid matches any access point, and the ssid comparison ignores case. The cached
     * list is searched before a new scan is run, and an empty ssid or a null security gives "".
     */
    public String getSecurityOf(String bssid, String ssid) {
        if (ssid.length() > 0) {
            ArrayList aa = getAvailableNetworks();
            if (aa != null) {
                for (Object element : aa) {
                    WifiNetwork network = (WifiNetwork) element;
                    if (bssid.length() == 0 || network.bssid.equalsIgnoreCase(bssid)) {
                        if (network.ssid.equalsIgnoreCase(ssid)) {
                            return network.security == null ? "" : network.security;
                        }
                    }
                }
            }
            ArrayList an = scanVisibleNetworks();
            for (Object element : an) {
                WifiNetwork network = (WifiNetwork) element;
                if (bssid.length() == 0 || network.bssid.equalsIgnoreCase(bssid)) {
                    if (network.ssid.equalsIgnoreCase(ssid)) {
                        return network.security == null ? "" : network.security;
                    }
                }
            }
        }
        return "";
    }

    public Boolean enableWifi() {
        return enableWifiIfAllowed(false);
    }

    /**
     * Does nothing when wifi is already on. Unless alwaysDo is true, it also refuses while
     * airplane mode or a hotspot is active. It always returns the final isWifiEnabled state.
     */
    public Boolean enableWifiIfAllowed(Boolean alwaysDo) {
        if (!isWifiEnabled() && (alwaysDo == true || (!isAirplaneModeOn() && !isHotspotEnabled()))) {
            Long timeStart;
            timeStart = Clock.getCurrentTime();
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            try {
                this.wifiManager.setWifiEnabled(true);
            } catch (Exception ex) {
                // If the platform refuses the toggle, this returns at once instead of waiting out
                // the timeout.
                return isWifiEnabled();
            }
            // Polls every 100 ms until the radio reports enabled or toggleTimeout passes. The
            // condition timeStart > now - timeout is the same as elapsed < timeout, so with the 10
            // 000 ms limit it gives up after about 100 polls.
            while (!isWifiEnabled() &&
                    timeStart > (Clock.getCurrentTime() - toggleTimeout)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Ignore error
                }
            }
            String head = "Wifi ";
            String tail = "enabled";
            if (!isWifiEnabled()) {
                tail = " failed to enable";
            }
            Logger.log(head + tail + ": " + Long.toString(Clock.getCurrentTime() - timeStart) + " ms");
        }
        return isWifiEnabled();
    }

    /**
     * Mirrors enableWifiIfAllowed without the airplane and hotspot checks. It blocks the calling
     * thread for up to toggleTimeout and returns true when wifi ended up off.
     */
    public Boolean disableWifi() {
        if (isWifiEnabled()) {
            Long timeStart;
            timeStart = Clock.getCurrentTime();
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            this.wifiManager.setWifiEnabled(false);
            while (isWifiEnabled() &&
                    timeStart > (Clock.getCurrentTime() - toggleTimeout)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Ignore error
                }
            }
            Logger.log("Wifi disabled: " + Long.toString(Clock.getCurrentTime() - timeStart) + " ms");
        }
        return !isWifiEnabled();
    }

    public void startScan() {
        Logger.log("Wifi scan started");
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        }
        this.wifiManager.startScan();
    }

    public void disconnectWifi() {
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        }
        this.wifiManager.disconnect();
    }

    /**
     * markConnecting comes first so the following link checks track progress from CONNECTING.
     * enableNetwork with attemptConnect set to true asks the platform to connect to this network,
     * and the result is true only if both the enable and the reconnect succeed.
     */
    public Boolean connectToNetwork(ApprovedNetwork network) {
        markConnecting();
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        }
        Boolean enabled = this.wifiManager.enableNetwork(network.networkId, true);
        Logger.log("Network enabled: " + (enabled ? "Yes" : "No"));
        Boolean reconnected = this.wifiManager.reconnect();
        Logger.log("Network reconnected: " + (reconnected ? "Yes" : "No"));
        return enabled && reconnected;
    }

    /**
     * Joins an access point, treating an existing association with the same bssid as success.
     * Otherwise it detects a hidden network, reads the capabilities, removes stale saved
     * configurations and adds a fresh one whose type comes from the capabilities.
     */
    public Boolean associate2(String bssid, String ssid, String password) {
        if (isAssociated() == true) {
            if (this.getConnectedBssid().equalsIgnoreCase(bssid) == true) {
                Logger.log("Network already connected to " + ssid + " when attempting to associate");
                return true;
            }
        }

        this.markConnecting();

        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        }

        Boolean isHidden = false;
        ArrayList an = this.scanVisibleNetworks();
        if (an != null) {
            for (Object element : an) {
                WifiNetwork network = (WifiNetwork) element;
                // A visible scan entry with this bssid but an empty SSID means the network does
                // not broadcast its name, so the new configuration sets hiddenSSID.
                if (network.bssid.equalsIgnoreCase(bssid) && network.ssid.length() == 0) {
                    Logger.log("Network is hidden");
                    isHidden = true;
                    break;
                }
            }
        }

        // Stays "DENIED" only if reading scan results throws SecurityException. That text contains
        // none of the markers tested below, so the network is then added as Open.
        String capabilities = "DENIED";
        try {
            AsyncTaskMonitor.reportPotentialAnr("associate() scan");
            List<ScanResult> scans = this.wifiManager.getScanResults();
            capabilities = "";
            if (scans != null) {
                for (ScanResult scan : scans) {
                    // Matches on bssid, or on ssid only when no bssid was given. The first match
                    // wins.
                    if (scan.BSSID.equalsIgnoreCase(bssid) || (bssid.length() == 0 && scan.SSID.equalsIgnoreCase(ssid))) {
                        capabilities = scan.capabilities;
                        if (capabilities == null) {
                            capabilities = "";
                        }
                        break;
                    }
                }
            }
        } catch (SecurityException se) {
            // Ignore error
        }
        Logger.log("Capabilities for "+ ssid + ": " + capabilities);

        try {
            AsyncTaskMonitor.reportPotentialAnr("associate() configureds");
            List<WifiConfiguration> configedList = this.wifiManager.getConfiguredNetworks();
            // With no readable configuration list, the join is abandoned before anything is added.
            if (configedList == null) {
                return false;
            }
            for (WifiConfiguration config : configedList) {
                // A configuration pinned to a real BSSID is removed only when that BSSID matches,
                // and the loop then stops. Configurations without a pinned BSSID are matched on
                // the quoted SSID, and every match is removed.
                if (config.BSSID != null && !config.BSSID.equalsIgnoreCase("any")) {
                    if (config.BSSID.equalsIgnoreCase(bssid)) {
                        AppManager.getAppContext().getMainLooper().getThread();
                        Thread.yield();
                        Boolean success = this.wifiManager.removeNetwork(config.networkId);
                        if (success == true) {
                            Logger.log("Unconfigured: " + ssid + " " + bssid);
                        } else {
                            Logger.log("Cannot unconfigure: " + ssid + " " + bssid);
                        }
                        break;
                    }
                } else if (config.SSID != null) {
                    if (config.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                        AppManager.getAppContext().getMainLooper().getThread();
                        Thread.yield();
                        Boolean success = this.wifiManager.removeNetwork(config.networkId);
                        if (success == true) {
                            Logger.log("Unconfigured: " + ssid);
                        } else {
                            Logger.log("Cannot unconfigure: " + ssid);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Ignore error
        }

        // Order matters: EAP is tested before PSK and WPA. For example, "[WPA2-EAP-CCMP]" contains
        // both "EAP" and "[WPA" but becomes EAP, "[WPA2-PSK-CCMP][ESS]" becomes WPA, "[WEP][ESS]"
        // becomes WEP and "[ESS]" stays Open.
        String connType = "Open";
        if (capabilities.contains("EAP")) {
            connType = "EAP";
        }
        else if (capabilities.contains("PSK") || capabilities.contains("[WPA")) {
            connType = "WPA";
        }
        else if (capabilities.contains("WEP")) {
            connType = "WEP";
        }
        return addNetwork(bssid, ssid, isHidden, connType, password);
    }

    public Boolean isBoundToWifi() {
        // Counts as bound only when a binding was recorded and it names the SSID currently linked.
        // A roam to another SSID therefore reads as unbound.
        return boundSsid.length() > 0 && boundSsid.equals(getConnectedSsid());
    }

    /**
     * Keeps the process binding in line with the link: it drops the binding when not associated
     * and binds when associated but not yet bound to the current SSID.
     */
    public void updateBinding() {
        if (!isAssociated()) {
            unbindFromWifi();
        }
        else if (!isBoundToWifi()) {
            bindToWifi();
        }
    }

    /**
     * On Lollipop and above, this registers a wifi-transport callback built with this helper and
     * the ConnectivityManager; the registration happens only while networkCallback is null. Below
     * Lollipop there is nothing to bind, so the current SSID is simply recorded.
     */
    public void bindToWifi() {
        try {
            Context appContext = AppManager.getAppContext();
            ConnectivityManager connMan = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("Attempt to bind to wifi (" + Build.VERSION.SDK_INT + ")");
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                if (networkCallback == null) {
                    networkCallback = new BindCallbackApi23(this, connMan);
                    connMan.registerNetworkCallback(builder.build(), networkCallback);
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Logger.log("Attempt to bind to wifi (" + Build.VERSION.SDK_INT + ")");
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                if (networkCallback == null) {
                    networkCallback = new BindCallbackApi21(this, connMan);
                    connMan.registerNetworkCallback(builder.build(), networkCallback);
                }
            }
            else {
                boundSsid = getConnectedSsid();
                Logger.log("Bound to wifi by default (" + Build.VERSION.SDK_INT + ")");
            }
        }
        catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Acts only when a binding was recorded. boundSsid is cleared before the platform call, so a
     * failing unbind still leaves this helper reporting unbound.
     */
    public void unbindFromWifi() {
        try {
            if (boundSsid.length() > 0) {
                boundSsid = "";
                Context appContext = AppManager.getAppContext();
                ConnectivityManager connMan = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Passing null removes the process-wide network binding, so traffic follows
                    // the system default network again.
                    connMan.bindProcessToNetwork(null);
                    Logger.log("Unbound from wifi (" + Build.VERSION.SDK_INT + ")");
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    Logger.log("Unbound from wifi (" + Build.VERSION.SDK_INT + ")");
                }
                else {
                    Logger.log("Unbound from wifi by default (" + Build.VERSION.SDK_INT + ")");
                }
            }
        }
        catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Holds the WIFI lock while replacing the id and dropping both caches, so the next
     * scanNetworksFull call rereads the scan results and the profiles. The finally block releases
     * the lock even if something throws.
     */
    public static void setNetworkId(Long value) {
        try {
            LockManager.acquire(LockKind.WIFI);
            networkId = value;
            cachedScanResults = null;
            cachedProfiles = null;
        }
        finally {
            LockManager.release(LockKind.WIFI);
        }
    }

    public static Long getNetworkId() {
        return networkId;
    }

    /**
     * Returns the live list from the last scan, not a copy; a later scan replaces it rather than
     * changing it.
     */
    public ArrayList getAvailableNetworks() {
        return availableNetworks;
    }

    /**
     * The -1000 threshold lets any signal level through, so only hidden networks are filtered out.
     */
    public ArrayList scanVisibleNetworks() {
        return scanNetworksFull(true, -1000, false);
    }

    public ArrayList scanNetworks(Boolean scanVisible) {
        return scanNetworksFull(scanVisible, -1000, false);
    }

    public ArrayList scanNetworksAbove(Boolean scanVisible, Integer signalLevel) {
        return scanNetworksFull(scanVisible, signalLevel, false);
    }

    /**
     * Builds WifiNetwork objects from scan results that are cached for scanCacheMillis. It returns
     * only the non-hidden networks at or above signalLevel, and it replaces availableNetworks with
     * every network seen. A SecurityException returns what was collected so far and leaves
     * availableNetworks unchanged.
     */
    public ArrayList scanNetworksFull(Boolean scanVisible, Integer signalLevel, Boolean newScan) {
        ArrayList allNetworks = new ArrayList();
        ArrayList visibleNetworks = new ArrayList();
        HashMap timeMap = new HashMap();
        try {
            Long timeStart = Clock.getCurrentTime();
            Long maxAge = this.app.getAlarmScheduler().getLong(182);
            ArrayList profileList;
            List<ScanResult> scanResults;
            try {
                LockManager.acquire(LockKind.WIFI);
                // newScan forces a reread even when the cache is still fresh.
                if (newScan) {
                    cachedScanResults = null;
                    cachedProfiles = null;
                }
                // Expires the cache after 2000 ms. For example, with lastScanTime 10 000 and now
                // 12 500, the test 10 000 < 10 500 holds and both caches are dropped.
                if (cachedScanResults != null &&
                        lastScanTime < (timeStart - scanCacheMillis)) {
                    cachedScanResults = null;
                    cachedProfiles = null;
                }
                scanResults = cachedScanResults;
                profileList = cachedProfiles;
                if (scanResults == null) {
                    AsyncTaskMonitor.reportPotentialAnr("getAvailables");
                    if (this.wifiManager == null) {
                        this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                    }
                    if (this.wifiManager != null) {
                        scanResults = this.wifiManager.getScanResults();
                    }
                    if (scanResults != null) {
                        // Results are sorted once, before caching, so every reuse of the cache
                        // sees the same order.
                        Collections.sort(scanResults, new ScanResultComparator(this));
                    }
                    profileList = this.app.getCellStats().loadAll();
                    cachedScanResults = scanResults;
                    cachedProfiles = profileList;
                    lastScanTime = timeStart;
                }
            }
            finally {
                LockManager.release(LockKind.WIFI);
            }
            if (scanResults != null) {
                Double downSpeed = this.app.getPerformanceMonitor().getLatitude();
                Double upSpeed = this.app.getPerformanceMonitor().getLongitude();
                ArrayList openSet = new ArrayList();
                ArrayList hidSet = new ArrayList();
                // Profiles may have been cleared by setNetworkId while scan results remain, so
                // they are reloaded here when hidden detection needs them.
                if (scanVisible && profileList == null) {
                    profileList = this.app.getCellStats().loadAll();
                    cachedProfiles = profileList;
                }
                for (ScanResult scan : scanResults) {
                    Boolean nestedHg = false;
                    String entry = scan.SSID.toLowerCase();
                    // Hidden status is decided once per lower-cased SSID and remembered in openSet
                    // or hidSet, so containsIn runs once per name instead of once per access
                    // point. When scanVisible is false nothing is ever marked hidden.
                    Boolean openIn = openSet.contains(entry);
                    Boolean hidIn = hidSet.contains(entry);
                    Boolean hidden = hidIn;
                    if (!openIn && !hidIn) {
                        if (scanVisible) {
                            hidden = this.app.getCellStats().containsIn(scan.BSSID, scan.SSID, downSpeed, upSpeed, profileList);
                        }
                        if (hidden) {
                            hidSet.add(entry);
                        } else {
                            openSet.add(entry);
                        }
                    }
                    nestedHg = (scan.level >= signalLevel);
                    String security = "Open";
                    if (scan.capabilities != null) {
                        if (scan.capabilities.contains("EAP")) {
                            security = "EAP";
                        }
                        else if (scan.capabilities.contains("PSK") || scan.capabilities.contains("[WPA")) {
                            security = "WPA";
                        }
                        else if (scan.capabilities.contains("WEP")) {
                            security = "WEP";
                        }
                    }
                    Integer channel = frequencyToChannel(scan.frequency);
                    Integer width = frequencyToWidth(scan.frequency);
                    // Carries forward the earlier lastSeen for this bssid while it is within
                    // maxAge, and resets it to now when it is older or missing. For example, with
                    // maxAge 60 000, an earlier value of 100 000 is kept at time 130 000 but
                    // becomes 170 000 at time 170 000.
                    Long lastSeen = (Long) this.lastSeenTimes.get(scan.BSSID);
                    if (lastSeen == null || lastSeen < (timeStart - maxAge)) {
                        lastSeen = timeStart;
                    }
                    WifiNetwork newNetwork = new WifiNetwork(this);
                    newNetwork.bssid = scan.BSSID;
                    newNetwork.ssid = scan.SSID;
                    newNetwork.level = scan.level;
                    newNetwork.security = security;
                    newNetwork.capabilities = scan.capabilities == null ? "" : scan.capabilities;
                    newNetwork.channel = channel;
                    newNetwork.width = width;
                    newNetwork.hidden = hidden;
                    newNetwork.lastSeen = lastSeen;
                    // Passpoint fields exist only from Android M on. A null operator or venue name
                    // throws inside the try and just leaves those fields as they are.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            if (scan.isPasspointNetwork()) {
                                newNetwork.passpoint = true;
                                newNetwork.operatorName = scan.operatorFriendlyName.toString();
                                newNetwork.venueName = scan.venueName.toString();
                                if (newNetwork.operatorName.length() > 0 || newNetwork.venueName.length() > 0) {
                                    Logger.log("HS20: " + newNetwork.ssid + ", operator: " + newNetwork.operatorName + ", venue: " + newNetwork.venueName);
                                }
                            }
                        } catch (Exception ex) {
                            // Nothing to do here
                        }
                    }
                    visibleNetworks.add(newNetwork);
                    // Hidden networks are kept in availableNetworks but not in timeMap, so their
                    // lastSeen history is not carried into the next scan.
                    if (!hidden) {
                        timeMap.put(newNetwork.bssid, newNetwork.lastSeen);
                    }
                    if (nestedHg && !hidden) {
                        allNetworks.add(newNetwork);
                    }
                }
                availableNetworks = visibleNetworks;
                lastSeenTimes = timeMap;
            }
        } catch (SecurityException se) {
            // Ignore error
        }
        return allNetworks;
    }

    public Boolean isNetworkStrong(ArrayList bssids, String ssid) {
        return isNetworkStrongEnough(bssids, ssid, 0);
    }

    /**
     * Uses the list returned by the app's scan cache. For each bssid in order, the first network
     * matching it and the ssid decides the answer at once: with signalLevel -70, a first match at
     * -75 returns false even if a later entry is stronger. Empty strings match anything, and 0
     * skips the level test.
     */
    public Boolean isNetworkStrongEnough(ArrayList bssids, String ssid, Integer signalLevel) {
        ArrayList availables = this.app.getScanCache().scanNetworks(false);
        for (Object element1 : bssids) {
            String bssid = (String) element1;
            for (Object element2 : availables) {
                WifiNetwork network = (WifiNetwork) element2;
                if (bssid.length() == 0 || bssid.equalsIgnoreCase(network.bssid)) {
                    if (ssid.length() == 0 || ssid.equalsIgnoreCase(network.ssid)) {
                        if (signalLevel == 0 || (network.level > signalLevel)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    public Boolean isNetworkAvailable(String bssid, String ssid) {
        return isNetworkAvailableAtLevel(bssid, ssid, 0);
    }

    /**
     * Same first-match rule for a single bssid: the first matching network decides, and the
     * comparison is strictly greater, so with signalLevel -70 a level of exactly -70 gives false.
     */
    public Boolean isNetworkAvailableAtLevel(String bssid, String ssid, Integer signalLevel) {
        ArrayList availables = this.app.getScanCache().scanNetworks(false);
        for (Object element : availables) {
            WifiNetwork network = (WifiNetwork) element;
            if (bssid.length() == 0 || bssid.equalsIgnoreCase(network.bssid)) {
                if (ssid.length() == 0 || ssid.equalsIgnoreCase(network.ssid)) {
                    if (signalLevel == 0 || (network.level > signalLevel)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes two intervals from the alarm scheduler to isScanStale.
     */
    public Boolean isScanNeeded() {
        return isScanStale(this.app.getAlarmScheduler().getLong(181), this.app.getAlarmScheduler().getLong(183));
    }

    /**
     * Returns false as soon as a network passing the level filter was seen within
     * activeWifiPeriod. Otherwise it finds the oldest lastSeen among those networks and reports
     * stale if it is older than lastWifiScanInterval.
     */
    public Boolean isScanStale(Long lastWifiScanInterval, Long activeWifiPeriod) {
        // Starts in the future, so with no network passing the filter the final test fails and no
        // scan is requested.
        Long oldest = Clock.getCurrentTime() + 10000;
        String oldName = "";
        Integer signalLevel = this.app.getWifiNetworkList().getThreshold();
        Integer peopleRadius = this.app.getWifiNetworkList().getCachedThreshold();

        for(Object element : getAvailableNetworks()) {
            WifiNetwork network = (WifiNetwork) element;
            // Keeps networks at or above getThreshold, and also those below getCachedThreshold.
            if (network.level >= signalLevel || network.level < peopleRadius) {
                if (network.lastSeen >= Clock.getCurrentTime() - activeWifiPeriod) {
                    return false;
                } else {
                    if (oldest > network.lastSeen) {
                        oldest = network.lastSeen;
                        oldName = network.bssid;
                    }
                }
            }
        }
        if (oldest < (Clock.getCurrentTime() - lastWifiScanInterval)) {
            return true;
        }

        return false;
    }

    /**
     * Clamps the platform level to the range 0 to numLevels - 1. For example, with 5 levels the
     * result is always between 0 and 4.
     */
    public Integer getSignalLevel(Integer rssi, Integer numLevels) {
        Integer level = WifiManager.calculateSignalLevel(rssi, numLevels);
        if (level < 0) {
            level = 0;
        }
        else if (level >= numLevels) {
            level = numLevels - 1;
        }
        return level;
    }

    // Finds a configured network matching the bssid and ssid. An empty
    // bssid matches any network; an empty ssid matches none
    public ApprovedNetwork findConfiguredNetwork(String bssid, String ssid) {
        return findNetworkIn(bssid, ssid, loadConfiguredNetworks());
    }

    // Searches the list for a network matching the bssid and ssid. An empty
    // bssid on either side matches any bssid; an empty ssid matches none
    public ApprovedNetwork findNetworkIn(String bssid, String ssid, ArrayList networks) {
        if (ssid.length() > 0) {
            for (Object element : networks) {
                ApprovedNetwork entry = (ApprovedNetwork) element;
                // The first match in list order wins, and both comparisons ignore case. A
                // configuration without a pinned bssid matches any bssid, so a generic entry
                // listed earlier shadows a pinned one.
                if (bssid.length() == 0 || entry.bssid.length() == 0 || bssid.equalsIgnoreCase(entry.bssid)) {
                    if (ssid.equalsIgnoreCase(entry.ssid)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    public ArrayList getConfiguredNetworks() {
        return configuredNetworks;
    }

    /**
     * Returns an empty list when the app's scan cache reports wifi off, leaving configuredNetworks
     * as it was. The field is replaced only when the platform returns a non-null list.
     */
    public ArrayList loadConfiguredNetworks() {
        ArrayList configedList = new ArrayList();
        if (this.app.getScanCache().isWifiEnabled() == true) {
            AsyncTaskMonitor.reportPotentialAnr("getConfigureds()");
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            List<WifiConfiguration> configList = this.wifiManager.getConfiguredNetworks();
            if (configList != null) {
                for (WifiConfiguration config : configList) {
                    ApprovedNetwork network = new ApprovedNetwork(this);
                    // A BSSID of "any" or null means the configuration is not pinned, so it is
                    // stored as "", the value findNetworkIn treats as matching any bssid.
                    if (config.BSSID != null && !config.BSSID.equalsIgnoreCase("any")) {
                        network.bssid = config.BSSID;
                    }
                    else {
                        network.bssid = "";
                    }
                    if (config.SSID != null) {
                        network.ssid = config.SSID;
                    }
                    else {
                        network.ssid = "";
                    }
                    // Strips the surrounding quotes the platform stores: "\"Home\"" becomes Home.
                    // It relies on the trailing quote being present whenever a leading one is.
                    if (network.ssid.startsWith("\"")) {
                        network.ssid = network.ssid.substring(1, network.ssid.length() - 1);
                    }
                    // Marks the entry with "*" when it has a pre-shared key or any allowed
                    // authentication algorithm bit set.
                    if (config.preSharedKey != null && config.preSharedKey.length() > 0) {
                        network.keyMarker = "*";
                    }
                    if (config.allowedAuthAlgorithms.isEmpty() == false) {
                        network.keyMarker = "*";
                    }
                    // Anything except DISABLED, including CURRENT, counts as enabled.
                    network.enabled = config.status != WifiConfiguration.Status.DISABLED;
                    network.networkId = config.networkId;
                    configedList.add(network);
                }
                this.configuredNetworks = configedList;
            }
        }
        return configedList;
    }

    // Removes configured networks matching the bssid or the ssid. Either
    // argument may be "" to skip matching on it
    public Boolean unconfigureNetwork(String bssid, String ssid) {
        if (this.app.getScanCache().isWifiEnabled() == true) {
            if (ssid.length() > 0) {
                // Saved SSIDs carry surrounding quotes, so the argument is wrapped the same way
                // before comparing.
                ssid = "\"" + ssid + "\"";
            }
            AsyncTaskMonitor.reportPotentialAnr("unconfigure()");
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            }
            List<WifiConfiguration> configList = this.wifiManager.getConfiguredNetworks();
            if (configList != null) {
                Boolean wasFound = false;
                for (WifiConfiguration config : configList) {
                    String cfgBssid = "";
                    String cfgSsid = "";
                    if (config.BSSID != null && !config.BSSID.equalsIgnoreCase("any")) {
                        cfgBssid = config.BSSID;
                    }
                    if (config.SSID != null) {
                        cfgSsid = config.SSID;
                    }
                    // Every configuration matching either the bssid or the quoted ssid is removed;
                    // the loop does not stop at the first match.
                    if ((bssid.length() > 0 && cfgBssid.equalsIgnoreCase(bssid)) ||
                            (ssid.length() > 0 && cfgSsid.equalsIgnoreCase(ssid))) {
                        AppManager.getAppContext().getMainLooper().getThread();
                        Thread.yield();
                        Boolean WpaPsk = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
                        Boolean hasNone = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                        Boolean hasEap = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X);
                        Boolean hasWpa = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP);
                        this.wifiManager.removeNetwork(config.networkId);
                        // Before Android O, removals are written out explicitly with
                        // saveConfiguration.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            this.wifiManager.saveConfiguration();
                        }
                        String msg = cfgSsid;
                        if (cfgBssid.length() > 0) {
                            msg = msg + " (" + Logger.formatBssid(cfgBssid) + ")";
                        }
                        if (hasNone) {
                            msg = msg + " NONE";
                        }
                        if (WpaPsk) {
                            msg = msg + " WPA_PSK";
                        }
                        Logger.log("Unconfigured: " + msg);
                        wasFound = true;
                    }
                }
                // True if at least one configuration was removed. Otherwise the fallthrough logs
                // the target, with the ssid already quoted when it was non-empty.
                if (wasFound == true) {
                    return true;
                }
            }
        }
        String msg = ssid;
        if (bssid.length() > 0) {
            msg = msg + " (" + Logger.formatBssid(bssid) + ")";
        }
        Logger.log("Not unconfigured: " + msg);
        return false;
    }

    /**
     * Adds a plain configuration with empty EAP fields and no dates, which is what associate2
     * needs.
     */
    public Boolean addNetwork(String bssid, String ssid, Boolean hidden, String security, String password) {
        return addNetworkFull(bssid, ssid, hidden, security, password, "", "", "", "", "", null);
    }

    /**
     * Builds a new WifiConfiguration, lets the configurer for the security type fill in the
     * credentials, adds it, then enables it and reconnects. The result is true only if both the
     * enable and the reconnect succeed, and nothing is attempted while the app's scan cache
     * reports wifi off.
     */
    public Boolean addNetworkFull(String bssid, String ssid, Boolean hidden, String security, String password, String identity, String autoidentity, String phase1, String phase2, String system, long[] dates) {
        Boolean enabled = false;
        Boolean reconnected = false;
        if (this.app.getScanCache().isWifiEnabled() == true) {
            try {
                if (this.wifiManager == null) {
                    this.wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                }
                WifiConfiguration config = new WifiConfiguration();
                // The SSID is quoted as the platform expects, and BSSID is set only when given, so
                // an empty bssid leaves the configuration unpinned.
                config.hiddenSSID = hidden;
                if (bssid.length() > 0) {
                    config.BSSID = bssid;
                }
                if (ssid.length() > 0) {
                    config.SSID = "\"" + ssid + "\"";
                }
                config.status = WifiConfiguration.Status.ENABLED;
                // Matching ignores case. Any value other than EAP, WPA or WEP, including "Open",
                // falls through to the no-security configurer.
                if (security.equalsIgnoreCase("EAP")) {
                    eapConfigurator.applyEapConfig(config, bssid, ssid, password, identity,
                            autoidentity, phase1, phase2, system, dates);
                }
                else if (security.equalsIgnoreCase("WPA")) {
                    this.wpaConfigurator.configure(config, bssid, ssid, password);
                }
                else if (security.equalsIgnoreCase("WEP")) {
                    this.wepConfigurator.configure(config, bssid, ssid, password);
                }
                else {
                    this.openConfigurator.configure(config, bssid, ssid, password);
                }
                int returnedNetworkId = this.wifiManager.addNetwork(config);
                Logger.log("Network added: " + Integer.toString(returnedNetworkId));
                // addNetwork returns -1 on failure. In that case nothing is enabled and the method
                // returns false.
                if (returnedNetworkId != -1) {
                    // The config cleaner is told about the bssid and ssid before the enable step.
                    this.app.getConfigCleaner().ensureConfigured(bssid, ssid);
                    enabled = this.wifiManager.enableNetwork(returnedNetworkId, true);
                    Logger.log("Network enabled: " + (enabled ? "Yes" : "No"));

                    reconnected = this.wifiManager.reconnect();
                    Logger.log("Network reconnected: " + (reconnected ? "Yes" : "No"));
                }
            } catch (Exception ex) {
                // An exception after a successful enable still ends with reconnected false, so the
                // method reports failure.
                Logger.logException(ex, false);
            }
        }
        else {
            Logger.log("Network not added because wifi is disabled");
        }
        return enabled && reconnected;
    }

    /**
     * Gives callers the shared EAP configurer built in the constructor, the same one
     * addNetworkFull uses.
     */
    public EapConfigurator getEapConfigurator() {
        return eapConfigurator;
    }
}
