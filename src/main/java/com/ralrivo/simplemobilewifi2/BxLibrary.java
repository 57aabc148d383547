package com.ralrivo.simplemobilewifi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class BxLibrary {
    private static BxLibrary _library = null;
    private static Context _context = null;
    static AppManager _manager = null;

    static Callback _callback = null;
    static CallbackThread _callbackThread = null;
    private static NoOpServiceListener _eventsHandler = null;
    static Long _callbackTicks = 0l;
    private static Long _callbackDuration = 1000l * 30;
    static Long _callbackTimeToLive = 1000l * 30;
    static LinkedList<JSONObject> _callbackMessages = new LinkedList<JSONObject>();

    private static final String EAP_METHOD_PEAP="PEAP";
    private static final String EAP_METHOD_TTLS="TTLS";
    private static final String EAP_METHOD_SIM="SIM";
    private static final String EAP_METHOD_AKA="AKA";
    private static final String EAP_METHOD_AKA_PRIME="AKA'";
    private static final String EAP_PHASE2_MSCHAPV2="MSCHAPV2";
    private static final String EAP_PHASE2_MSCHAP="MSCHAP";
    private static final String EAP_PHASE2_GTC="GTC";
    private static final String EAP_PHASE2_PAP="PAP";

    private static Long[] _dataUsageMobileBytes = new Long[] {0l,0l,0l,0l,0l,0l,0l};
    private static Long[] _dataUsageWifiBytes = new Long[] {0l,0l,0l,0l,0l,0l,0l};
    private static Long[] _dataUsageMobileDayBytes = new Long[90];
    private static Long[] _dataUsageWifiDayBytes = new Long[90];
    private static Long _dataUsageTicks = 0l;
    private static Long _dataUsageInterval = 1000l * 10;

    private static Boolean _allowLogging = true;
    private static String _logTag = "BANDWIDTHX";

    public static String getVersion() {
        return AppInfoHelper.getLibVersion();
    }

    public static BxLibrary getLibrary() {
        return _library;
    }

    public static Boolean isInitialized(Context context) {
        try {
            AppManager manager = _manager;
            if (manager == null) {
                manager = AppManager.getInstance(context);
                _manager = manager;
            }
            return manager.getPreferences().getBoolean("Initialized",false);
        } catch (Throwable e) {
            return false;
        }
    }

    public BxLibrary(Context context, String serviceKey)
    {
        this(context, serviceKey, -1, "");
    }

    public BxLibrary(Context context, String serviceKey, Boolean allowLog)
    {
        this(context, serviceKey, allowLog?1:0, "");
    }

    public BxLibrary(Context context, String serviceKey, Boolean allowLog, String logTag)
    {
        this(context, serviceKey, allowLog?1:0, logTag);
    }

    @SneakyThrows
    private BxLibrary(Context context, String serviceKey, Integer allowLog, String logTag)
    {
        try {
            try {
                if (allowLog >= 0) _allowLogging = (allowLog == 1);
                if (logTag.length() > 0) _logTag = logTag;
                String comment = "";
                try { comment = " for " + context.getPackageName(); } catch (Exception e) { }
                try { comment += " at " + FormatUtil.formatClock(Clock.getCurrentTime(), false); } catch (Exception e) { }
                sysLog("Library build " + getVersion() + " instantiated" + comment);

                _library = this;
                _context = context;
                AppManager manager = AppManager.getInstance(_context);
                _manager = manager;
                Boolean firstTime = !_manager.getPreferences().getBoolean("Initialized",false);

                Logger.info("Initialize library");

                _manager.getCacheStore().setAppToken(serviceKey);
                try {
                    String token = _manager.getCacheStore().getAppToken();
                    sysLog("App token " + (token.length() > 0 ? "set" : "None"));
                } catch (Exception e) {
                    sysLog("App token None");
                }

                String sim = _manager.getCacheStore().getServerHost((long)0);
                if (firstTime || sim.contains("dogfood.") || sim.contains("apix.")) {
                    String server = _manager.getConfigStore().getString("bx_server", "");
                    if (server.length() != 0) _manager.getCacheStore().setServerHost(server);
                    else server = "https://api.bandwidthx.net/bxlibrary.php";
                    _manager.getCacheStore().setServerUrl(server);
                }

                if (firstTime) {
                    if (!_manager.isRunning()) {
                        _manager.getSignalMonitor().setSuspension(Long.MAX_VALUE, 0);
                    }
                    _manager.setRunning(true);

                    _manager.getPreferences().putBoolean("Initialized",true);
                    _manager.getPreferences().commit();
                }

                if (allowLog >= 0) _manager.getPreferences().putBoolean("AllowLogging",_allowLogging);
                else _allowLogging = _manager.getPreferences().getBoolean("AllowLogging", _allowLogging);

                if (logTag.length() > 0) _manager.getPreferences().putString("LoggingTag",_logTag);
                else _logTag = _manager.getPreferences().getString("LoggingTag", _logTag);

                if (allowLog >= 0 || logTag.length() > 0) {
                    _manager.getPreferences().commit();
                }

                _manager.getApprovalManager().setBackoff((long)50, (long)(100*1000), (long)(3*1000));
                _manager.getApprovalManager().setTimeWindow((long)0, (long)(5*60*1000));

                _manager.getPermissionChecker().setAllowFrequents(true);
                _manager.getDataUploader().setUploadEnabled(true);
                _manager.getDataUploader().setBackgroundEnabled(true);
                if (firstTime) {
                    _manager.getAlarmScheduler().setInt(49, 16);
                    _manager.getAlarmScheduler().setBoolean(79, true);
                    _manager.getAlarmScheduler().setBoolean(81, true);  // obey sleep policy
                }
                _manager.getSignalMonitor().refresh();

                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            _manager.getSignalMonitor().refresh();
                            if (_manager.getSignalMonitor().isActive()) _manager.checkConnection();
                            else _manager.getApprovalManager().refresh();
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                        return null;
                    }
                };
                task.execute();

                if (_eventsHandler == null) {
                    _eventsHandler = new LibraryConnectionListener(this);
                    _manager.getListenerDispatcher();
                    ListenerDispatcher.addListener(_eventsHandler);
                }

                _manager.getPerformanceMonitor().startUpdates(true, true);
                new DependencyCheckTask(this).execute();

                if (firstTime) {
                    Logger.info("Schedule an initial preapproved request");

                    Long initial = Clock.getCurrentTime() - _manager.getAlarmScheduler().getLong(75) + (1000 * 30);
                    _manager.getEventBuffer().scheduleAt(initial, true);

                    task = new AsyncTask()
                    {
                        @Override
                        protected Object doInBackground(Object[] params)
                        {
                            try {
                                Logger.info("Refresh first-time preapproved list");

                                _manager.getSubmitter().refreshPreapproveds(true, "ImportedHotspot");
                            } catch (Throwable e) {
                                Logger.error(e);
                            }
                            return null;
                        }
                    };
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }

                sysLog("Initialization complete");
            } catch (RejectedExecutionException e) {

            }
        } catch (Throwable e) {
            Logger.error(e);
            sysLog(FormatUtil.stackTraceOf(e));
            throw new Exception("Error initializing BxLibrary");
        }
    }

    @SneakyThrows
    public void start()
    {
        try {
            Logger.info("Start library");

            String comment = getStartState() == StartState.MONITORING ? _manager.getSignalMonitor().getStartComment() : "";
            _manager.getSignalMonitor().setStartComment(comment);

            _manager.setRunning(true);
            if (!hasContactedServer()) new FirstContactTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (!BxService.isServiceRunning(_context)) {
                Logger.info("Start service from Library");
                sysLog("Service starting");
                BxService.startService(_context);
            } else {
                sysLog("Service already started");
            }
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error trying to start BxLibrary");
        }
    }

    @SneakyThrows
    public void stop()
    {
        try {
            Logger.info("Stop library");

            if (isStarted()) { _manager.getWifiScanner().stopVpn("library_suspended"); }
            _manager.getSignalMonitor().setSuspension(Long.MAX_VALUE, 0);

            if (_manager.getScanCache().isConnected()) {
                Integer state = _manager.getWifiDatabase().getType();
                if ((state == 1 || state == 3) && _manager.getWifiDatabase().isManaged() == true) {
                    _manager.getApprovalManager().sendEvent(18010, (long)2);
                }
            }

            sysLog("Service stopping");
            _manager.setRunning(false);
            BxService.stopService(_context);
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error trying to stop BxLibrary");
        }
    }

    public Boolean isStarted()
    {
        try {
            _manager.getSignalMonitor().refresh();

            if (_manager.getSignalMonitor().isSuspended() == false) {
                return true;
            }

            Integer reason = _manager.getSignalMonitor().getLevel();
            if (reason.equals(0) == false) {
                return true;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

        return false;
    }

    public StartState getStartState()
    {
        StartState result = StartState.STARTED;
        BxApproval.ConnectedState state = _manager.getApprovalManager().getConnectedState();

        if (state == BxApproval.ConnectedState.INITIALIZING && _manager.getSignalMonitor().isSuspended()) {
            state = BxApproval.ConnectedState.SUSPENDED;
        }

        if (state == BxApproval.ConnectedState.SUSPENDED) {
            Integer reason = _manager.getSignalMonitor().getLevel();
            if (reason.equals(1)) {
                result = StartState.SUSPENDED_SERVER;
            } else if (reason.equals(4)) {
                result = StartState.SUSPENDED_POLICY;
            } else if (reason.equals(2)) {
                result = StartState.SUSPENDED_USER_INTERVENTION;
            } else if (reason.equals(3)) {
                result = StartState.SUSPENDED_BATTERY_LEVEL;
            } else {
                result = StartState.STOPPED;
            }
        } else if (_manager.getAlarmScheduler().getBoolean(80) == false) {
            result = StartState.MONITORING;
        }

        return result;
    }

    public String getStartComment()
    {
        return _manager.getSignalMonitor().getStartComment();
    }

    public Boolean hasPermissions()
    {
        return BxPermissions.hasPermissions(AppManager.getAppContext());
    }

    public void requestPermissions(Activity activity)
    {
        BxPermissions.requestPermissions(activity);
    }

    public void enablePermissionsNotification(Boolean enable)
    {
        try {
            _manager.getAlarmScheduler().setBoolean(116, enable);
            BxPermissions.checkPermissions(AppManager.getAppContext());
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    @SneakyThrows
    public void setCredentials(String username, String password)
    {
        try {
            if (username.length() == 0) {
                sysLog("Clear credentials");
                _manager.getReportBuilder().setCredentials("", "");

                try {
                    JSONObject o = newCallbackMessage("CredentialsCheck");
                    if (o != null) {
                        o.put("res",true);
                        sendCallbackMessage(o);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

            } else {
                sysLog("Set credentials for " + username);
                _manager.getReportBuilder().setCredentials(username, password);

                new CredentialsCheckTask(this).execute();
            }
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error setting credentials");
        }
    }

    public void enableRadioManagement(Boolean enable)
    {
        try {
            _manager.getAlarmScheduler().setBoolean(84, enable);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public RadioManagementMode getRadioManagementMode()
    {
        RadioManagementMode result = RadioManagementMode.SCREEN_OFF_ONLY;
        try {
            if (_manager.getAlarmScheduler().getBoolean(86)) {
                result = RadioManagementMode.SCREEN_ON_OFF;
            }

        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public void setRadioManagementMode(RadioManagementMode mode)
    {
        try {
            switch(mode) {
                case SCREEN_OFF_ONLY:
                    _manager.getAlarmScheduler().setBoolean(86, false);
                    _manager.getAlarmScheduler().setBoolean(87, false);
                    break;

                case SCREEN_ON_OFF:
                    _manager.getAlarmScheduler().setBoolean(86, true);
                    _manager.getAlarmScheduler().setBoolean(87, false);
                    break;

                default:
                    break;
            }

        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public void enableCaptiveSignIn(Boolean enable)
    {
        try {
            _manager.getAlarmScheduler().setBoolean(82,enable);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public void requireCaptiveFirstTimeCaptiveSignIn(Boolean enable)
    {
        try {
            _manager.getAlarmScheduler().setBoolean(83,enable);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public void enableHotspotDiscovery(Boolean enable)
    {
        try {
            if (enable) {
                _manager.getAlarmScheduler().setBoolean(89, true);
                _manager.getAlarmScheduler().setBoolean(90, true);
                _manager.getAlarmScheduler().setBoolean(91, true);
                _manager.getAlarmScheduler().setLong(92, 0l);
            } else {
                _manager.getAlarmScheduler().setBoolean(90, false);
                _manager.getAlarmScheduler().resetToDefault(91);
                _manager.getAlarmScheduler().resetToDefault(92);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public void obeyWifiSleepPolicy(Boolean enable)
    {
        try {
            _manager.getAlarmScheduler().setBoolean(81, enable);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public void enableTestMode(Boolean enable)
    {
        try {
            if (enable) {
                _manager.getEventRecorder().setTestFlags(true, true, true, true, true);
                _manager.getEventRecorder().startTesting();
            } else {
                _manager.getEventRecorder().stopTesting();
                _manager.getEventRecorder().clearTestData();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public void putSetting(String name, Object value)
    {
        try {
            _manager.getAlarmScheduler().setByServerName(name, value);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public String getCustomIdentifier() {
        String result = "";
        try {
            result = _manager.getSensorCollector().getCustomIdentifier();
        } catch (Throwable e) {
        }
        return result;
    }

    @SneakyThrows
    public void setCustomIdentifier(String value) {
        try {
            _manager.getSensorCollector().setCustomIdentifier(value);
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error setting custom number");
        }
    }

    public String getPhoneNumber() {
        String result = "";
        try {
            result = _manager.getSensorCollector().getPhoneNumber();
        } catch (Throwable e) {
        }
        return result;
    }

    public Boolean setPhoneNumber(String value) {
        return setPhoneNumber(value, "", "");
    }

    public Boolean setPhoneNumber(String value, String countryPrefix) {
        return setPhoneNumber(value, countryPrefix, "");
    }

    @SneakyThrows
    public Boolean setPhoneNumber(String value, String countryPrefix, String verificationCode) {
        try {
            if (AppInfoHelper.isDebug() && value.contains("1234567890")) return true;
            return _manager.getSensorCollector().setPhoneNumber(value, countryPrefix, verificationCode);
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error setting phone number");
        }
    }

    public void verifyPhoneNumber(String value, VerifyPhoneNumber callback) {
        verifyPhoneNumber(value, "", callback);
    }

    public void verifyPhoneNumber(String value, String countryPrefix, VerifyPhoneNumber callback) {
        try
        {
            final String num = value;
            final String prefix = countryPrefix;
            final VerifyPhoneNumber verifier = callback;
            VerifyPhoneTask task = new VerifyPhoneTask(this, num, prefix, verifier);

            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } catch (RejectedExecutionException e) {
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private void updateDataUsage() {
        if (_dataUsageTicks < Clock.getCurrentTime() - _dataUsageInterval) {
            _dataUsageTicks = Clock.getCurrentTime();

            for (Integer i=0; i < 90; i++) {
                _dataUsageMobileDayBytes[i] = (long)0;
                _dataUsageWifiDayBytes[i] = (long)0;
            }

            for (Integer i=0; i < _dataUsageWifiBytes.length; i++) {
                _dataUsageMobileBytes[i] = (long)0;
                _dataUsageWifiBytes[i] = (long)0;
            }

            Long today = Clock.getCurrentTime() / 86400000;

            for (NetworkUsage usage: (ArrayList<NetworkUsage>) _manager.getBatteryStats().getUsageList()) {
                if (usage.state == 0) {
                    for (UsageSample bytes: (ArrayList<UsageSample>) usage.bytes) {
                        if (bytes.name.equalsIgnoreCase("MOBILE")) {
                            _dataUsageMobileBytes[usage.span] = bytes.mbytes * 1000 + (bytes.endBytes - bytes.startBytes) / 1000;
                        } else if (bytes.name.equalsIgnoreCase("WIFI")) {
                            _dataUsageWifiBytes[usage.span] = bytes.mbytes * 1000 + (bytes.endBytes - bytes.startBytes) / 1000;
                        }
                    }
                }

                if (usage.span == 4) {
                    try {
                        Integer day = (int)(today - usage.time / (60*60*24));
                        for (UsageSample bytes: (ArrayList<UsageSample>) usage.bytes) {
                            if (bytes.name.equalsIgnoreCase("MOBILE")) {
                                _dataUsageMobileDayBytes[day] = bytes.mbytes * 1000 + (bytes.endBytes - bytes.startBytes) / 1000;
                            } else if (bytes.name.equalsIgnoreCase("WIFI")) {
                                _dataUsageWifiDayBytes[day] = bytes.mbytes * 1000 + (bytes.endBytes - bytes.startBytes) / 1000;
                            }
                        }
                        Long total = _dataUsageMobileDayBytes[day] + _dataUsageWifiDayBytes[day];
                    } catch (Exception e) { }
                }
            }
        }
    }

    public Long getDataUsage(DataUsageType type, DataUsageDuration duration) {

        _manager.getSignalMonitor().setActive(true);
        updateDataUsage();

        Integer unit = 4;
        switch (duration) {
            case TODAY: unit = 4; break;
            case THIS_WEEK: unit = 3; break;
            case THIS_MONTH: unit = 2; break;
            case THIS_YEAR: unit = 1; break;
            case LIFETIME: unit = 0; break;
            default: break;
        }

        if (type == DataUsageType.WIFI) return _dataUsageWifiBytes[unit] * 1000 / FormatUtil.getUnitBase();
        if (type == DataUsageType.MOBILE) return _dataUsageMobileBytes[unit] * 1000 / FormatUtil.getUnitBase();
        return (_dataUsageWifiBytes[unit] + _dataUsageMobileBytes[unit]) * 1000 / FormatUtil.getUnitBase();
    }

    public Long getDataUsage(DataUsageType type, Integer early, Integer late) {
        Long result = (long)0;

        _manager.getSignalMonitor().setActive(true);
        updateDataUsage();

        Integer start = late;
        Integer finish = early;
        if (early <= late) {
            start = early;
            finish = late;
        }

        for (Integer i=start; i <= finish; i++) {
            if (type == DataUsageType.WIFI) result += _dataUsageWifiDayBytes[i] * 1000 / FormatUtil.getUnitBase();
            else if (type == DataUsageType.MOBILE) result += _dataUsageMobileDayBytes[i] * 1000 / FormatUtil.getUnitBase();
            else result += (_dataUsageWifiDayBytes[i] + _dataUsageMobileDayBytes[i]) * 1000 / FormatUtil.getUnitBase();
        }
        return result;
    }

    public void resetDataUsage() {
        _manager.getSignalMonitor().setActive(true);

        _dataUsageTicks = 0l;
        _manager.getBatteryStats().clear();
    }

    public void setCallback(Callback handler) {
        _manager.getSignalMonitor().setActive(true);
        _callback = handler;
    }

    final JSONObject newCallbackMessage(String name) {
        JSONObject o = null;
        try {
            o = new JSONObject();
            o.put("nam",name);
            o.put("zul",Clock.getCurrentTime());
        } catch (Exception e) {
            o = null;
        }
        return o;
    }

    void OnNoParameterCallback(String name) {
        sysLog("Callback: " + name);
        if (_callback != null) {
            JSONObject message = newCallbackMessage(name);
            if (message != null) {
                synchronized (_callbackMessages) { _callbackMessages.add(message); }
                startCallbacks();
            }
        }
    }

    void sendCallbackMessage(JSONObject message) {
        try {
            String name = message.getString("nam");
            String result = "";
            if (name.equals("Status")) {
                result = "changed to " + Status.values()[message.getInt("sta")].toString();
            } else if (name.equals("Connected")) {
                result = message.getString("sid");
            } else if (name.equals("HotspotInfo")) {
                result = message.getString("inf") + " " + message.getString("url");
            } else if (name.equals("Downloaded")) {
                result = Integer.valueOf(message.getInt("cnt")).toString() + " hotspots";
            } else if (name.equals("FrequentsAvailable")) {
                List list = new ArrayList();
                JSONArray array = message.getJSONArray("sids");
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                result = TextUtils.join(", ", (String[])list.toArray(new String[list.size()]));
            } else if (name.equals("CredentialsCheck")) {
                result = Boolean.valueOf(message.getBoolean("res")).toString();
            } else if (name.equals("RadioNeeded")) {
                result = Boolean.valueOf(message.getBoolean("ena")).toString();
            }

            sysLog("Callback: " + message.getString("nam") + " " + result);
            if (_callback != null) {
                synchronized (_callbackMessages) { _callbackMessages.add(message); }
                startCallbacks();
            }
        } catch (Exception e) {
        }
    }

    private void startCallbacks() {
        try {
            LockManager.acquire(LockKind.LIBRARY_CALLBACKS);
            if (_callbackThread == null) {
                if (_callbackMessages.size() > 0) {

                    _callbackTicks = Clock.getCurrentTime();

                    _callbackThread = new CallbackThread(this);
                    if (_callbackThread != null) _callbackThread.start();
                }
            }
        } finally {
            LockManager.release(LockKind.LIBRARY_CALLBACKS);
        }
    }

    private void stopCallbacks() {
        if (_callbackThread != null) {
            try {
                _callbackThread.interrupt();
            } catch (Exception e) { }

            _callbackThread = null;
        }
    }

    public static void checkCallbacks() {
        try {
            if (_library != null) {
                if (_callbackThread == null || _callbackTicks >= Clock.getCurrentTime() - _callbackDuration) {
                    _library.startCallbacks();
                } else _library.stopCallbacks();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public Status getStatus() {
        _manager.getSignalMonitor().setActive(true);
        Status result = Status.NONE;

        try {
            switch (_manager.getApprovalManager().getConnectedState()) {
                case NONE: result = Status.NONE; break;
                case INITIALIZING: result = Status.INITIALIZING; break;
                case SUSPENDED: result = Status.SUSPENDED; break;
                case NOT_CONNECTED: result = Status.NOT_CONNECTED; break;
                case SCANNING: result = Status.SCANNING; break;
                case CONNECTING: result = Status.CONNECTING; break;
                case VERIFYING: result = Status.VERIFYING; break;
                case TESTING_QUALITY: result = Status.TESTING_QUALITY; break;
                case ASSOCIATION_FAILED: result = Status.ASSOCIATION_FAILED; break;
                case AUTHENTICATION_FAILED: result = Status.AUTHENTICATION_FAILED; break;
                case IP_ADDRESS_FAILED: result = Status.IP_ADDRESS_FAILED; break;
                case LOST_CONNECTION: result = Status.LOST_CONNECTION; break;
                case NOT_APPROVED: result = Status.NOT_APPROVED; break;
                case NONE_APPROVED: result = Status.NONE_APPROVED; break;
                case DISCONNECTED: result = Status.DISCONNECTED; break;
                case ATTEMPTING_SIGN_IN: result = Status.ATTEMPTING_SIGN_IN; break;
                case SIGN_IN_REQUIRED: result = Status.SIGN_IN_REQUIRED; break;
                case POOR_CONNECTION: result = Status.POOR_CONNECTION; break;
                case SLOW_INTERNET: result = Status.POOR_CONNECTION; break;
                case NO_INTERNET: result = Status.NO_INTERNET; break;
                case CONNECTED: result = Status.CONNECTED; break;
                default: break;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

        return result;
    }

    public Boolean hasContactedServer() {
        Boolean result = false;
        try {
            result = _manager.getCacheStore().hasContacted();
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public Boolean hasEverContactedServer() {
        Boolean result = false;
        try {
            result = _manager.getCacheStore().hasEverContacted();
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public Hotspot getConnectedHotspot() {
        Hotspot result = null;

        ConnectionInfo station = _manager.getWifiDatabase().findPreapprovedTransaction();
        if (station != null) {
            result = new Hotspot(this);

            result.id = station.passId;
            result.name = station.title;
            result.BSSID = _manager.getScanCache().getConnectedBssid();
            result.SSID = station.ssidFilter;
            result.address = station.description;
            result.latitude = station.latitude;
            result.longitude = station.longitude;
        }

        return result;
    }

    public ArrayList getHotspots()
    {
        ArrayList result = new ArrayList();
        try {

            LocationHelper networks = _manager.getSimCollector();

            LinkedHashMap map = _manager.getCallStats().getPreapproveds();
            if (map != null) {
                for (ConnectionInfo station: (Collection<ConnectionInfo>)map.values()) {

                    if (station.priority != Constants.TYPE_USER) {
                        Boolean take = true;

                        if (station.signalLevel == Constants.MATCH_FALLBACK) {
                            take = false;
                        } else if (station.signalLevel == Constants.MATCH_SECONDARY) {
                            if (networks.hasRecentEntry("", station.ssidFilter, station.latitude, station.longitude) == false) take = false;
                        }

                        if (take) {
                            Hotspot hotspot = new Hotspot(this);

                            hotspot.id = station.passId;
                            hotspot.name = station.title;
                            if (station.tagList.size() > 0) hotspot.BSSID = (String)station.tagList.get(0);
                            hotspot.SSID = station.ssidFilter;
                            hotspot.address = station.description;
                            hotspot.latitude = station.latitude;
                            hotspot.longitude = station.longitude;

                            result.add(hotspot);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public void addHotspot(String title, String posts, String SSID, String key, String bands) {
        addHotspot(title, _manager.getScanCache().getEapConfigurator().joinCredentials(key, bands, posts, SSID, ""));
    }

    public void addHotspot(String title, String posts, String SSID, String key, String bands, String options) {
        addHotspot(title, _manager.getScanCache().getEapConfigurator().joinCredentials(key, bands, posts, SSID, options));
    }

    public void addHotspot(String title) {
        addHotspot(title, "");
    }

    @SneakyThrows
    public void addHotspot(String title, String SSID)
    {
        try {
            _manager.getSignalMonitor().setActive(true);

            _manager.getCellStats().removeEntry("*", title, 0.0, 0.0);

            ConnectionInfo station = _manager.getCallStats().findPreapproved("bssid", title, _manager.getPerformanceMonitor().getLatitude(), _manager.getPerformanceMonitor().getLongitude(), (long)100);
            if (station != null && (station.priority == Constants.TYPE_IMPORTED || station.priority == Constants.TYPE_SHARED)) {
                _manager.getCallStats().removePreapproved2(station.passId, true);
                station = null;
            }

            if (station == null) {
                sysLog("Adding hotspot " + title);
                _manager.getCallStats().addPreapprovedWithSsid(Constants.TYPE_SHARED, title, "", "", false,"", title, SSID, "", (double)0, (double)0, (long)100, (long)0,
                        Constants.MATCH_NEAR, (long)0, (long)0, (long)0, (long)0, (float)0, "", (long)0, (float)0, "",
                        (long)Long.MAX_VALUE, (long)0, (long)0, true);
            }

        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error adding hotspot");
        }
    }

    public void removeHotspot(String title)
    {
        try {
            Boolean result = false;

            LinkedHashMap map = _manager.getCallStats().getPreapproveds();
            if (map != null) {
                for (ConnectionInfo station: (Collection<ConnectionInfo>)map.values()) {

                    if ((station.priority == Constants.TYPE_SHARED || station.priority == Constants.TYPE_IMPORTED)) {
                        if (station.ssidFilter.equalsIgnoreCase(title)) {
                            _manager.getCallStats().removePreapproved2(station.passId, false);
                            result = true;
                        }
                    }
                }
            }

            if (result) {
                sysLog("Removing hotspot " + title);
                _manager.getCalendarStats().notifyChanged();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return;
    }

    public String[] getFrequentsAvailable()
    {
        ArrayList list = _manager.getPermissionChecker().refreshSsidList();
        return (String[])list.toArray(new String[list.size()]);
    }

    public void setGcmDeviceId(String deviceId) {
        try {
            _manager.getCallRecorder().setGcmDeviceId(deviceId);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public String getGcmDeviceId() {
        String result = "";
        try {
            result = _manager.getCallRecorder().getGcmDeviceId();
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public Boolean onGcmMessage(String from, Map map) {
        Boolean result = false;
        try {
            try {
                Logger.info("GCM map: " + Logger.sanitize(map.toString()));
            } catch (Exception e) {
            }

            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            intent.putExtra("from", from);
            try {
                intent.putExtra("action", (String)map.get("action"));
            } catch (Exception e) {
            }
            result = _manager.getCallRecorder().handleGcmMessage(intent);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public Boolean onGcmMessage(String from, Bundle bundle) {
        Boolean result = false;
        try {
            try {
                Logger.info("GCM bundle: " + Logger.sanitize(bundle.toString()));
            } catch (Exception e) {
            }

            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            intent.putExtra("from", from);
            try {
                intent.putExtra("action", bundle.getString("action", ""));
            } catch (Exception e) {
            }
            result = _manager.getCallRecorder().handleGcmMessage(intent);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public Boolean onGcmMessage(Intent message) {
        Boolean result = false;
        try {
            result = _manager.getCallRecorder().handleGcmMessage(message);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public static void enableLogging(Boolean allow) {
        try {
            _allowLogging = allow;
            _manager.getPreferences().putBoolean("AllowLogging",_allowLogging);
            _manager.getPreferences().commit();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static void enableLogging(Boolean allow, String tag) {
        try {
            _allowLogging = allow;
            _logTag = tag;
            _manager.getPreferences().putBoolean("AllowLogging",_allowLogging);
            _manager.getPreferences().putString("LoggingTag",_logTag);
            _manager.getPreferences().commit();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    static void sysLog(String message) {
        try {
            if (_allowLogging) Log.i(_logTag, message);
        } catch (Throwable e) {
        }
    }

    @SneakyThrows
    public void sendLog(String recipients)
    {
        try {
            sysLog("Assembling log");
            if (recipients.length() > 0) _manager.getSignalStats().addDiagnostic(101, "Recipients", recipients);
            _manager.getSignalStats().addDiagnostic(101, "Log", _manager.getEventRecorder().getLogText());
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    AppManager manager = AppManager.getInstance(AppManager.getAppContext());
                    manager.getReportBuilder().heartBeat(Long.valueOf(0));
                    return null;
                }
            };
            task.execute();
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error sending the log");
        }
    }

    @SneakyThrows
    public void testHotspotInfo(String info, String url)
    {
        try {
            _manager.getSignalMonitor().setActive(true);

            _manager.getCalendarSamples().removeTrader("bxlibrarytest");
            _manager.getCalendarSamples().addTrader("BxLibraryTest", "bxlibrarytest", "", 0x00FFFFFF, url, info, "", 0, "", "", (long)0, (long)0);

            Logger.info("Set HotspotInfo " + info + " " + url);

            JSONObject o = BxLibrary.this.newCallbackMessage("HotspotInfo");
            if (o != null) {
                o.put("inf",info);
                o.put("url",url);
                sendCallbackMessage(o);
            }
        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error adding test hotspot info");
        }
    }

    @SneakyThrows
    public void testHotspot(String title, String info)
    {
        String result = "";
        try {
            _manager.getSignalMonitor().setActive(true);

            Integer limit = 5;
            Integer total = _manager.getPreferences().getInt("NumTestHotspots", 0);
            if (total < limit) {
                Boolean found = false;
                ArrayList available = _manager.getScanCache().scanNetworks(true);
                for (RememberedNetwork network: (ArrayList<RememberedNetwork>) available) {
                    if (network.ssid.equals(title)) {

                        ConnectionInfo station = _manager.getCallStats().findPreapproved(network.bssid, network.ssid, _manager.getPerformanceMonitor().getLatitude(), _manager.getPerformanceMonitor().getLongitude(), (long)100);
                        if (station == null) {
                            sysLog("Adding available hotspot " + title);
                            _manager.getCallStats().addPreapprovedWithSsid(Constants.TYPE_SHARED, network.ssid, "", "", false,network.bssid, network.ssid, info, "", _manager.getPerformanceMonitor().getLatitude(),
                                    _manager.getPerformanceMonitor().getLongitude(), _manager.getPerformanceMonitor().getLocationTime(), (long)0,
                                    Constants.MATCH_NEAR, (long)0, (long)0, (long)0, (long)0, (float)0, "bxlibrarytest", (long)0, (float)0, "bxlibrarytest",
                                    (long)Long.MAX_VALUE, (long)0, (long)0, true);

                            _manager.getPreferences().putInt("NumTestHotspots",total+1);
                            _manager.getPreferences().commit();
                        } else {
                            result = "Test hotspot is already added";
                        }

                        found = true;
                        break;
                    }
                }

                if (!found) {
                    ConnectionInfo station = _manager.getCallStats().findPreapproved("", title, _manager.getPerformanceMonitor().getLatitude(), _manager.getPerformanceMonitor().getLongitude(), (long)100);
                    if (station == null) {
                        sysLog("Adding unavailable hotspot " + title);
                        _manager.getCallStats().addPreapprovedWithSsid(Constants.TYPE_SHARED, title, "", "", false, "", title, info, "", _manager.getPerformanceMonitor().getLatitude(),
                                _manager.getPerformanceMonitor().getLongitude(), _manager.getPerformanceMonitor().getLocationTime(), (long)0,
                                Constants.MATCH_NEAR, (long)0, (long)0, (long)0, (long)0, (float)0, "bxlibrarytest", (long)0, (float)0, "bxlibrarytest",
                                (long)Long.MAX_VALUE, (long)0, (long)0, true);

                        _manager.getPreferences().putInt("NumTestHotspots",total+1);
                        _manager.getPreferences().commit();
                    } else {
                        result = "Test hotspot is already added";
                    }
                }
            } else {
                result = "Maximum number of test hotspots added";
            }

        } catch (Throwable e) {
            Logger.error(e);
            throw new Exception("Error adding test hotspot");
        }

        if (result.length() > 0) { throw new Exception(result); }
    }

    public void testFrequents()
    {
        try {
            _manager.getSignalMonitor().setActive(true);

            new TestFrequentsTask(this).execute();
        } catch (Throwable e) {
        }
        return;
    }

/**
 * Status values reported through status callbacks
 */
public enum Status
{
	NONE,

	INITIALIZING,

	SUSPENDED,

	NOT_CONNECTED,

	SCANNING,

	CONNECTING,

	VERIFYING,

	TESTING_QUALITY,

	ASSOCIATION_FAILED,

	AUTHENTICATION_FAILED,

	IP_ADDRESS_FAILED,

	LOST_CONNECTION,

	NOT_APPROVED,

	NONE_APPROVED,

	DISCONNECTED,

	ATTEMPTING_SIGN_IN,

	SIGN_IN_REQUIRED,

	POOR_CONNECTION,

	NO_INTERNET,

	CONNECTED;
};

/**
 * States which impact whether or not connections are started
 */
public enum StartState
{
	STARTED,

	MONITORING,

	STOPPED,

	SUSPENDED_USER_INTERVENTION,

	SUSPENDED_SERVER,

	SUSPENDED_BATTERY_LEVEL,

	SUSPENDED_POLICY;
}

public interface Callback
{
void onStatus(BxLibrary.Status status);
void onCredentialsCheck(Boolean result);
void onRadioNeeded(Boolean necessary);
void onResumed();
void onSuspended();
void onDisconnected();
void onDownloaded(Integer availableIntents);
void onConnecting();
void onConnected(String sid);
void onHotspotInfo(String info, String url);
void onAttemptingSignIn();
void onSignInRequired();
void onFrequentsAvailable(String[] frequents);
}

public static class CallbackHandler implements BxLibrary.Callback
{
final BxLibrary library;
public CallbackHandler(BxLibrary library) { this.library = library; }
@Override
public void onStatus(BxLibrary.Status status) { }
@Override
public void onSuspended() { }
@Override
public void onResumed() { }
@Override
public void onDownloaded(Integer availableIntents) { }
@Override
public void onConnecting() { }
@Override
public void onConnected(String sid) { }
@Override
public void onHotspotInfo(String info, String url) { }
@Override
public void onDisconnected() { }
@Override
public void onAttemptingSignIn() { }
@Override
public void onSignInRequired() { }
@Override
public void onFrequentsAvailable(String[] frequents) { }
@Override
public void onCredentialsCheck(Boolean result) { }
@Override
public void onRadioNeeded(Boolean necessary) { }
}

/**
 * Delivers the queued callback messages to the registered callback
 */
static class CallbackThread extends Thread
{
	final BxLibrary library;

	CallbackThread(BxLibrary library)
	{
		super();
		this.library = library;
	}

	/**
	 * Do not call this directly. Call start() instead.
	 */
	@Override
	public void run()
	{
		Logger.log("Callback");
		try
		{
			JSONObject callbackMessage;

			BxLibrary._callbackTicks = Clock.getCurrentTime();

			try
			{
				synchronized (BxLibrary._callbackMessages) { callbackMessage = BxLibrary._callbackMessages.poll(); }
			}
			catch (Exception ex)
			{
				callbackMessage = null;
			}

			while (callbackMessage != null)
			{
				int i = 0;

				String callbackName = callbackMessage.getString("nam");
				Long timestamp = callbackMessage.getLong("zul");

				if (timestamp > (Clock.getCurrentTime() - BxLibrary._callbackTimeToLive))
				{
					if (callbackName.equals("Suspended"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onSuspended();
					}
					else if (callbackName.equals("Resumed"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onResumed();
					}
					else if (callbackName.equals("Status"))
					{
						BxLibrary.Status status = BxLibrary.Status.values()[callbackMessage.getInt("sta")];
						if (BxLibrary._callback != null)
							BxLibrary._callback.onStatus(status);
					}
					else if (callbackName.equals("Connecting"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onConnecting();
					}
					else if (callbackName.equals("Connected"))
					{
						String connectionName = callbackMessage.getString("sid");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onConnected(connectionName);
					}
					else if (callbackName.equals("HotspotInfo"))
					{
						String hotspotName = callbackMessage.getString("inf");
						String hotspotUrl = callbackMessage.getString("url");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onHotspotInfo(hotspotName, hotspotUrl);
					}
					else if (callbackName.equals("Disconnected"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onDisconnected();
					}
					else if (callbackName.equals("AttemptingSignIn"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onAttemptingSignIn();
					}
					else if (callbackName.equals("SignInRequired"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onSignInRequired();
					}
					else if (callbackName.equals("Downloaded"))
					{
						Integer frequentsCount = callbackMessage.getInt("cnt");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onDownloaded(frequentsCount);
					}
					else if (callbackName.equals("FrequentsAvailable"))
					{
						List<String> connectionIds = new ArrayList<String>();
						JSONArray jsonArray = callbackMessage.getJSONArray("sids");
						for (i = 0; i < jsonArray.length(); i++)
						{
							String connectionId = jsonArray.getString(i);
							connectionIds.add(connectionId);
						}
						String[] sids = connectionIds.toArray(new String[connectionIds.size()]);
						if (BxLibrary._callback != null)
							BxLibrary._callback.onFrequentsAvailable(sids);
					}
					else if (callbackName.equals("CredentialsCheck"))
					{
						Boolean result = callbackMessage.getBoolean("res");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onCredentialsCheck(result);
					}
					else if (callbackName.equals("RadioNeeded"))
					{
						Boolean enable = callbackMessage.getBoolean("ena");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onRadioNeeded(enable);
					}
				}
				else
				{
					BxLibrary.sysLog("Callback " + callbackName + " is too old and has been deleted");
				}

				try
				{
					synchronized (BxLibrary._callbackMessages) { callbackMessage = BxLibrary._callbackMessages.poll(); }
				}
				catch (Exception ex)
				{
					callbackMessage = null;
				}
			}

			sleep(0);
		}
		catch (InterruptedException ex)
		{
			Logger.logInfo("Callback was interrupted");
			BxLibrary.sysLog("Callback was interrupted");
		}
		catch (Throwable e)
		{
			Logger.logError(e);
		}
		finally
		{
			BxLibrary._callbackThread = null;
			Logger.flush();
		}

		return;
	}

}

/**
 * Hotspot data
 */
public static class Hotspot
{
	final BxLibrary library;

	/**
	 * Hotspot identifier
	 */
	public Long id;

	/**
	 * Hotspot display name
	 */
	public String name;

	/**
	 * Hotspot BSSID
	 */
	public String BSSID;

	/**
	 * Hotspot SSID
	 */
	public String SSID;

	/**
	 * Hotspot address
	 */
	public String address;

	/**
	 * Geographic latitude
	 */
	public Double latitude;

	/**
	 * Geographic longitude
	 */
	public Double longitude;

	/**
	 * Creates a new instance of the class
	 */
	public Hotspot(BxLibrary library)
	{
		this.library = library;
		this.id = 0L;
		this.name = "";
		this.BSSID = "";
		this.SSID = "";
		this.address = "";
		this.latitude = 0.0;
		this.longitude = 0.0;
		return;
	}
}

/**
 * Types of data usage
 */
public enum DataUsageType
{
	/**
	 * Wi-Fi data usage
	 */
	WIFI,

	/**
	 * Mobile data usage
	 */
	MOBILE,

	/**
	 * Total data usage
	 */
	TOTAL;
};

/**
 * Values to use for the duration of reported data usage
 */
public enum DataUsageDuration
{
	TODAY,

	THIS_WEEK,

	THIS_MONTH,

	THIS_YEAR,

	LIFETIME;
};

/**
 * Values indicating when to manage the state of the wireless radios
 */
public enum RadioManagementMode
{
	/**
	 * Manage the state of the radios only when the screen is off
	 */
	SCREEN_OFF_ONLY,

	/**
	 * Manage the state of the radios regardless of whether the screen turns on or off
	 */
	SCREEN_ON_OFF;
};

/**
 * Interface to verify a phone number
 */
public interface VerifyPhoneNumber
{
	/**
	 * This event is raised if the phone number is known
	 */
	abstract void onVerify(String phoneNumber);

	/**
	 * This event is raised if the phone number is not known
	 */
	abstract void onNotSupported();

	/**
	 * This event is raised to indicate an error
	 */
	abstract void onError();
}
}
