package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.content.res.Resources;

/**
 * The central manager: one instance per process, created from the Context by the code the program
 * starts (BxLibrary, BxService, BxReceiver, StartupRunnable), which creates the app's parts once
 * and hands them out.
 */
public class AppManager {
    private static Context appContext = null;
    private static AppManager current = null;
    private static Long startTime = 0L;
    private static Boolean initialized = false;

    private PersistStore preferences = null;
    private SettingsRegistry settings = null;
    private TableContext tableContext = null;
    private ResourceLookup resources = null;
    private WifiHelper wifi = null;
    private TransactionState transactions = null;
    private GeoUtil geo = null;
    private Notifier notifier = null;
    private AppInfoHelper appInfo = null;
    private UserAccount account = null;
    private EnforcementManager enforcement = null;
    private SpeedTestManager speedTests = null;
    private DataUsageRecorder dataUsage = null;
    private ScanRecorder scanRecorder = null;
    private CellMonitor cellMonitor = null;
    private DataWarningNotifier dataWarning = null;
    private ListenerDispatcher listeners = null;
    private PressureSensor pressure = null;
    private BlacklistHelper blacklistHelper = null;
    private LocationHelper locationHelper = null;
    private ActivityTracker activityTracker = null;
    private PlaceFinder placeFinder = null;
    private FrequentsManager frequents = null;
    private VpnManager vpn = null;
    private AssetManager assets = null;
    private DeviceState deviceState = null;
    private HttpPostClient serverClient = null;
    private BxApproval approval = null;
    private CaptiveManager captive = null;
    private PreapprovalManager preapprovals = null;
    private SignalMonitor signalMonitor = null;
    private ActionTask actions = null;
    private EventRecorder eventRecorder = null;
    private TelephonyInfo telephony = null;
    private GcmHandler gcm = null;
    private PassChecker passes = null;
    private NotificationIcons icons = null;
    private UsageTracker usage = null;
    private UserInterventionManager interventions = null;
    private ConfigCleaner configCleaner = null;
    private AdvertisingIdProvider advertisingId = null;
    private SettingsBackup backup = null;

    private AppManager() {
        // the preferences first: their set-up must not reach back into a manager that is not there yet
        getPreferences();
        current = this;
        new LockManager(this);
        startTime = Clock.getCurrentTime();
        Logger.log("Manager created");

        getAlarmScheduler();
        getDataProvider();
        getConfigStore();
        getScanCache();
        getWifiDatabase();
        getPerformanceMonitor();
        getNotifier();
        getSystemInfo();
        getReportBuilder();
        getWifiHistory();
        getAccountManager();
        getLocationCollector();
        getSyncScheduler();
        getCellMonitor();
        getAppUsageCollector();
        getListenerDispatcher();
        getLocalStorage();
        getPrefsCache();
        getSimCollector();
        getVehicleDetection();
        getPlaceIdentification();
        getFrequentsStore();
        getServicePolicy();
        getDeviceState();
        getCacheStore();
        getApprovalManager();
        getDataUploader();
        getEventBuffer();
        getSignalMonitor();
        getActionHandler();
        getEventRecorder();
        getAdvertisingIdProvider();

        initialized = true;
    }

    //
    // Statics
    //
    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AppManager getCurrent() {
        return current;
    }

    public static synchronized AppManager getInstance(Context context) {
        if (current == null) {
            if (appContext == null) setAppContext(context);
            new AppManager();
        }
        return current;
    }

    public static Boolean isInitialized() {
        return initialized;
    }

    public static Long getStartTime() {
        return startTime;
    }

    //
    // State
    //
    public Boolean isRunning() {
        return getPreferences().getBoolean("ManagerRunning", false);
    }

    public void setRunning(Boolean running) {
        getPreferences().putBoolean("ManagerRunning", running);
        getPreferences().commit();
    }

    public void shutdown() {
        Logger.log("Manager shutdown");
        getPreferences().commit();
        getDataProvider().closeDatabase();
    }

    public void checkConnection() {
        getApprovalManager().checkConnection();
    }

    //
    // Parts
    //
    public PersistStore getPreferences() {
        if (this.preferences == null) {
            String name = getAppContext().getPackageName();
            if (name.equals("com.bandwidthx.spotwifi")) name = "BandwidthX";
            this.preferences = new PersistStore(this, name);
        }
        return this.preferences;
    }

    public SettingsRegistry getAlarmScheduler() {
        if (this.settings == null) this.settings = new SettingsRegistry(this);
        return this.settings;
    }
    public SettingsRegistry getSettings() { return getAlarmScheduler(); }
    public SettingsRegistry getFeatures() { return getAlarmScheduler(); }

    public TableContext getDataProvider() {
        if (this.tableContext == null) this.tableContext = new TableContext(this);
        return this.tableContext;
    }

    public ResourceLookup getConfigStore() {
        if (this.resources == null) this.resources = new ResourceLookup(this);
        return this.resources;
    }

    public Resources getStrings() { return getAppContext().getResources(); }
    public Resources getStringResources() { return getStrings(); }

    public WifiHelper getScanCache() {
        if (this.wifi == null) this.wifi = new WifiHelper(this);
        return this.wifi;
    }
    public WifiHelper getWifi() { return getScanCache(); }
    public WifiHelper getSleepPolicy() { return getScanCache(); }
    public WifiHelper getNetworkStore() { return getScanCache(); }

    public TransactionState getWifiDatabase() {
        if (this.transactions == null) this.transactions = new TransactionState(this);
        return this.transactions;
    }
    public TransactionState getApprovalInfo() { return getWifiDatabase(); }
    public TransactionState getApprovalSettings() { return getWifiDatabase(); }
    public TransactionState getStatusMonitor() { return getWifiDatabase(); }
    public BlacklistSettings getTimeouts() { return getWifiDatabase().getScanState(); }
    public BlacklistSettings getWifiSummary() { return getWifiDatabase().getScanState(); }
    public DisconnectSettings getWifiRecordList() { return getWifiDatabase().getTracker(); }
    public SignalThresholdSettings getWifiNetworkList() { return getWifiDatabase().getTicksState(); }

    public GeoUtil getPerformanceMonitor() {
        if (this.geo == null) this.geo = new GeoUtil(this);
        return this.geo;
    }
    public GeoUtil getLocation() { return getPerformanceMonitor(); }
    public GeoUtil getLocationTracker() { return getPerformanceMonitor(); }

    public Notifier getNotifier() {
        if (this.notifier == null) this.notifier = new Notifier(this);
        return this.notifier;
    }
    public Notifier getNotifications() { return getNotifier(); }
    public Notifier getNotificationCenter() { return getNotifier(); }
    public Notifier getNotificationHandler() { return getNotifier(); }
    public Notifier getBluetoothCollector() { return getNotifier(); }

    public AppInfoHelper getSystemInfo() {
        if (this.appInfo == null) this.appInfo = new AppInfoHelper(this);
        return this.appInfo;
    }

    public UserAccount getReportBuilder() {
        if (this.account == null) this.account = new UserAccount(this);
        return this.account;
    }
    public UserAccount getCredentials() { return getReportBuilder(); }

    public EnforcementManager getWifiHistory() {
        if (this.enforcement == null) this.enforcement = new EnforcementManager(this);
        return this.enforcement;
    }
    public EnforcementManager isManualConnectedSsidExempt() { return getWifiHistory(); }

    public SpeedTestManager getAccountManager() {
        if (this.speedTests == null) this.speedTests = new SpeedTestManager(this);
        return this.speedTests;
    }
    public SpeedTestManager getProbe() { return getAccountManager(); }

    public DataUsageRecorder getLocationCollector() {
        if (this.dataUsage == null) this.dataUsage = new DataUsageRecorder(this);
        return this.dataUsage;
    }

    public ScanRecorder getSyncScheduler() {
        if (this.scanRecorder == null) this.scanRecorder = new ScanRecorder(this);
        return this.scanRecorder;
    }

    public TelephonyInfo getSensorCollector() {
        if (this.telephony == null) this.telephony = new TelephonyInfo(this);
        return this.telephony;
    }
    public TelephonyInfo getCellular() { return getSensorCollector(); }

    public CellMonitor getCellMonitor() {
        if (this.cellMonitor == null) this.cellMonitor = new CellMonitor(this);
        return this.cellMonitor;
    }

    public DataWarningNotifier getAppUsageCollector() {
        if (this.dataWarning == null) this.dataWarning = new DataWarningNotifier(this);
        return this.dataWarning;
    }

    public ListenerDispatcher getListenerDispatcher() {
        if (this.listeners == null) this.listeners = new ListenerDispatcher(this);
        return this.listeners;
    }

    public PressureSensor getLocalStorage() {
        if (this.pressure == null) this.pressure = new PressureSensor(this);
        return this.pressure;
    }

    public BlacklistHelper getPrefsCache() {
        if (this.blacklistHelper == null) this.blacklistHelper = new BlacklistHelper(this);
        return this.blacklistHelper;
    }

    public LocationHelper getSimCollector() {
        if (this.locationHelper == null) this.locationHelper = new LocationHelper(this);
        return this.locationHelper;
    }

    public ActivityTracker getVehicleDetection() {
        if (this.activityTracker == null) this.activityTracker = new ActivityTracker(this);
        return this.activityTracker;
    }

    public PlaceFinder getPlaceIdentification() {
        if (this.placeFinder == null) this.placeFinder = new PlaceFinder(this);
        return this.placeFinder;
    }

    public FrequentsManager getFrequentsStore() {
        if (this.frequents == null) this.frequents = new FrequentsManager(this);
        return this.frequents;
    }
    public FrequentsManager getFrequentsTracker() { return getFrequentsStore(); }
    public FrequentsManager getPermissionChecker() { return getFrequentsStore(); }

    public VpnManager getServicePolicy() {
        if (this.vpn == null) this.vpn = new VpnManager(this);
        return this.vpn;
    }
    public VpnManager getWifiScanner() { return getServicePolicy(); }

    public AssetManager getAssetManager() {
        if (this.assets == null) this.assets = new AssetManager(this);
        return this.assets;
    }

    public DeviceState getDeviceState() {
        if (this.deviceState == null) this.deviceState = new DeviceState(this);
        return this.deviceState;
    }
    public DeviceState getHistoryTracker() { return getDeviceState(); }

    public EventRecorder getEventRecorder() {
        if (this.eventRecorder == null) this.eventRecorder = new EventRecorder(this);
        return this.eventRecorder;
    }

    public HttpPostClient getCacheStore() {
        if (this.serverClient == null) this.serverClient = new HttpPostClient(this);
        return this.serverClient;
    }
    public HttpPostClient getServerClient() { return getCacheStore(); }

    public BxApproval getApprovalManager() {
        if (this.approval == null) this.approval = new BxApproval(this);
        return this.approval;
    }
    public BxApproval getController() { return getApprovalManager(); }
    public BxApproval getTimeTracker() { return getApprovalManager(); }
    public BxApproval getApprovalStore() { return getApprovalManager(); }
    public BxApproval.Association getApprovalResult() { getApprovalManager(); return BxApproval.association; }
    public BxApproval.Association getApprovals() { return getApprovalResult(); }

    public CaptiveManager getDataUploader() {
        if (this.captive == null) this.captive = new CaptiveManager(this);
        return this.captive;
    }
    public CaptiveManager getCaptive() { return getDataUploader(); }
    public CaptiveManager getPortal() { return getDataUploader(); }

    public PreapprovalManager getEventBuffer() {
        if (this.preapprovals == null) this.preapprovals = new PreapprovalManager(this);
        return this.preapprovals;
    }
    public PreapprovalManager getSubmitter() { return getEventBuffer(); }
    public PreapprovalManager getSyncManager() { return getEventBuffer(); }

    public SignalMonitor getSignalMonitor() {
        if (this.signalMonitor == null) this.signalMonitor = new SignalMonitor(this);
        return this.signalMonitor;
    }
    public SignalMonitor getPower() { return getSignalMonitor(); }
    public SignalMonitor getServiceState() { return getSignalMonitor(); }

    public ActionTask getActionHandler() {
        if (this.actions == null) this.actions = new ActionTask(this);
        return this.actions;
    }
    public ActionTask getActionStore() { return getActionHandler(); }
    public ActionTask getLocationSamples() { return getActionHandler(); }
    public ActionTask getUpdateScheduler() { return getActionHandler(); }

    public GcmHandler getCallRecorder() {
        if (this.gcm == null) this.gcm = new GcmHandler(this);
        return this.gcm;
    }

    public PassChecker getAppSamples() {
        if (this.passes == null) this.passes = new PassChecker(this);
        return this.passes;
    }

    public NotificationIcons getSmsRecorder() {
        if (this.icons == null) this.icons = new NotificationIcons(this);
        return this.icons;
    }

    // the user's hotspots, blacklist, captive inputs and connecteds, kept on the server (backed up at logout, restored at login)
    public SettingsBackup getSettingsBackup() {
        if (this.backup == null) this.backup = new SettingsBackup(this);
        return this.backup;
    }

    public UsageTracker getUsageTracker() {
        if (this.usage == null) {
            this.usage = new UsageTracker(this);
            this.usage.loadTimes();
        }
        return this.usage;
    }

    public UserInterventionManager getUserInterventions() {
        if (this.interventions == null) this.interventions = new UserInterventionManager(this);
        return this.interventions;
    }

    public ConfigCleaner getConfigCleaner() {
        if (this.configCleaner == null) {
            this.configCleaner = new ConfigCleaner(this);
            this.configCleaner.loadApprovedFlag();
        }
        return this.configCleaner;
    }

    public AdvertisingIdProvider getAdvertisingIdProvider() {
        if (this.advertisingId == null) this.advertisingId = new AdvertisingIdProvider(this);
        return this.advertisingId;
    }

    public DataUsageRecorder getTrafficMonitor() { return getLocationCollector(); }
    public Notifier getWatermarkAlerter() { return getNotifier(); }
    public BxApproval getScout() { return getApprovalManager(); }
    public BxApproval getApprovalConfig() { return getApprovalManager(); }

    //
    // Tables (created by the TableContext)
    //
    public Constants getCallStats() { return getDataProvider().getPingTable(); }
    public Constants getPreapprovedStore() { return getCallStats(); }
    public VisitedsTable getCalendarStats() { return getDataProvider().getCacheTable(); }
    public BlacklistTable getCellStats() { return getDataProvider().getBlacklistTable(); }
    public BlacklistTable getBlacklist() { return getCellStats(); }
    public BlacklistTable getBlacklistStore() { return getCellStats(); }
    public FrequentsTable getTrafficStats() { return getDataProvider().getFrequentsTable(); }
    public FeedbacksTable getTrafficSamples() { return getDataProvider().getFeedbacksTable(); }
    public DiagnosticsTable getSignalStats() { return getDataProvider().getDiagnosticsTable(); }
    public TraderTable getCalendarSamples() { return getDataProvider().getTraderTable(); }
    public TraderTable getTraderStore() { return getCalendarSamples(); }
    public PassTable getAppStats() { return getDataProvider().getPassTable(); }
    public CaptiveInputTable getWifiStats() { return getDataProvider().getCaptiveInputTable(); }
    public ConnectedTable getWifiSamples() { return getDataProvider().getConnectedTable(); }
    public ConnectedTable getSignInHistory() { return getWifiSamples(); }
    public ScanTable getSmsSamples() { return getDataProvider().getScanTable(); }
    public CellTable getSensorSamples() { return getDataProvider().getCellTable(); }
    public ConfidenceTable getSensorStats() { return getDataProvider().getConfidenceTable(); }
    public SpeedTable getContactStats() { return getDataProvider().getSpeedTable(); }
    public AssetStore getCellSamples() { return getDataProvider().getAssetStore(); }
    public AnalyticsStore getLocationStats() { return getDataProvider().getAnalyticsStore(); }
    public ScoutTable getBatteryMonitor() { return getDataProvider().getScoutTable(); }
    public ConfiguredTable getBatterySamples() { return getDataProvider().getConfiguredTable(); }
    public ConfiguredTable getRememberedStore() { return getBatterySamples(); }
    public NetworksTable getSignalSamples() { return getDataProvider().getNetworksTable(); }
    public NetworksTable getBatteryStats() { return getSignalSamples(); }
}
