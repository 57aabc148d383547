/*
 * Keeps the app's tunable settings in one static in-memory registry, reachable by numeric id, by
 * short server key and by preference name, and keeps it in step with persisted preferences and
 * with settings sent by the server. defineSettings builds the registry once, and while overrides
 * are on it lets "bx_setting_" string resources replace coded defaults. applySettings then loads
 * persisted values on the first read. fetchServerSettings takes a cached server response and
 * passes its "set" object to applyServerSettings, which scales, validates, persists and stores
 * each matching value. Local setters and server updates both go through validateValue and
 * applySideEffects, so changing certain ids triggers work in other components.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All registry state is static, so every instance shares the same maps, flags and AppManager. Each
 * constructor call replaces the shared AppManager with its own.
 */
public class SettingsRegistry {
	
	/**
	 * Used for preferences, resource strings, the cache store and the components that side effects
	 * notify; it is set only by the constructor.
	 */
	private static AppManager app = null; 
	/**
	 * Mirrors the persisted "SettingsInitialized" flag. applySettings loads it, and the first
	 * completed applyServerSettings pass sets it to true and persists it.
	 */
	protected static Boolean settingsInitialized = false;
	/**
	 * Turned on by defineSettings when no "AllowAutoSignIn" preference exists yet. While it is on,
	 * storeSetting lets string resources replace the coded default of each setting it registers.
	 */
	protected static Boolean useResourceOverrides = false;
	
	/**
	 * Guards applySettings so that persisted values are read into the registry only once per
	 * process, on the first getter call.
	 */
	private static Boolean firstLoad = true;
	/**
	 * Maps an Integer id to its Setting. A non-empty map is what makes defineSettings return early
	 * on later calls.
	 */
	protected static HashMap settingsById = new HashMap();
	/**
	 * Maps a server key to its Setting. Every setting with an empty key is stored under "", where
	 * the last one registered replaces the others, and getSettingByServerName never returns that
	 * entry because it rejects empty names.
	 */
	private static HashMap settingsByServerName = new HashMap();
	/**
	 * Maps a preference name to its Setting, for lookups by the name a value is persisted under.
	 */
	private static HashMap settingsByPersistName = new HashMap();
	
	/**
	 * Stores the context and defines the whole registry. Any exception is logged rather than
	 * thrown, so a partly built registry can remain.
	 */
	public SettingsRegistry(AppManager appContext) {
		try {
			app = appContext; defineSettings();
		} catch (Exception e) { Logger.logException(e); }	
	}
	
	//////////////////////////////////////////////////////////
	// DEFINING SETTINGS METHODS
	//////////////////////////////////////////////////////////
	
	public synchronized void defineSettings() {
		// Each call passes id, type code (0 boolean, 1 string, 2 int, 3 long, as the switches
		// below read it), scope (0 always taken from the server, 1 only on a first-time pass, 2
		// only while not set locally), server key, preference name, description and default. The
		// class of the default has to match the type code, Integer for 2 and Long for 3, because
		// loading and saving cast to that class. storeSetting also takes a server scale: with
		// 60000 the server sends minutes, so "sun" sent as 30 becomes 30 * 60000 = 1800000 ms.
		try {
			// define settings only once
			if (settingsById.size()!= 0) return;
			// Fresh maps are created before any registration because the debug checks in
			// storeSetting treat any existing entry as a duplicate and skip the new setting.
			settingsById = new HashMap();
			settingsByServerName = new HashMap();
			settingsByPersistName = new HashMap();
			// check resource strings for settings when allow auto sign in is not stored
			if (!app.getPreferences().has("AllowAutoSignIn")) {
				// The flag must be decided before the first registration, since storeSetting reads
				// it once for each setting it stores.
				Logger.log("Check resource strings for settings");
				useResourceOverrides = true;
			}
			// General settings
			registerSetting(82, 0, 1, "sig", "AllowAutoSignIn", "allow captive sign in", true);
			// Ids 82 to 85 and 90 use scope 1, so they take a server value only during a
			// first-time pass. Setting any of them, locally or from the server, clears
			// SettingsWifiFirstTime, and later applyWifiFirstTime calls then pass false.
			registerSetting(83, 0, 1, "sft", "RequireFirstTimeSignIn", "require first time captive sign in", false);
			registerSetting(84, 0, 1, "rad", "AllowWifiEnabling", "allow wifi enabling", true);
			registerSetting(85, 0, 1, "udb", "ApprovedUseRSSI", "avoid poor RSSI", true);
			registerSetting(90, 0, 1, "scp", "ScoutsConvertToPreapproveds", "scouts convert to preapproveds", false);
			// Ids 86 and 87 use scope 2. A local change to either one sets
			// AllowWifiScreenSetLocally, and after that fetchServerSettings skips both of them
			// unless a response carries "ini": true.
			registerSetting(86, 0, 2, "rse", "AllowWifiEnablingScreenOn", "allow wifi enabling when screen on", false);
			registerSetting(87, 0, 2, "rsd", "AllowWifiDisablingScreenOn", "allow wifi disabling when screen on", false);
			// Durations on user override (disable wifi) 
			storeSetting(0, 3, 0, "sun", "SuspendAutoWifiOnUserInterventionNotConnectedDuration", "suspend duration user intervention not connected", 1000L * 60 * 30, 1000L * 60);
			storeSetting(1, 3, 0, "suc", "SuspendAutoWifiOnUserInterventionConnectedConfiguredDuration", "suspend duration user intervention connected to configured", 1000L * 60 * 60 * 12, 1000L * 60);
			storeSetting(2, 3, 0, "sum", "SuspendAutoWifiOnUserInterventionConnectedManagedDuration", "suspend duration user intervention connected to managed", 1000L * 60 * 30, 1000L * 60);
			// Durations on battery and RSSI
			storeSetting(3, 3, 0, "", "SuspendAutoWifiOnBatteryLevelDuration", "suspend duration battery level", 1000L * 60 * 5, 1000L * 60);
			registerSetting(4, 2, 0, "sbl", "AutoWifiSuspendedBatteryLevel", "suspend on battery level", 15);
			// Plain int settings are registered with scale 1, so a server "cdb": -70 is stored as
			// -70.
			registerSetting(5, 2, 0, "cdb", "ConnectRSSI", "rssi default connect", -75);
			registerSetting(6, 2, 0, "ddb", "DisconnectRSSI", "rssi default disconnect", -85);
			registerSetting(7, 2, 0, "vdb", "InVehicleRSSI", "rssi in vehicle connect", -50);
			// Durations on user override (disabling wifi)
			storeSetting(8, 3, 0, "sui", "SuspendAutoWifiOnUserInterventionCheckDuration", "suspend user intervention interval", 1000L * 60 * 10, 1000L * 60);
			storeSetting(9, 3, 0, "sud", "SuspendAutoWifiOnUserInterventionNotSeenDuration", "suspend user intervention not seen", 1000L * 60 * 60, 1000L * 60);
			// Configured user override factors 
			registerSetting(10, 2, 0, "uon", "ResumeAutoWifiOnUserInterventionRadioOffNotConnected", "resume from user intervention when radio turned off and not connected", 1);
			registerSetting(11, 2, 0, "uoc", "ResumeAutoWifiOnUserInterventionRadioOffConfigured", "resume from user intervention when radio turned off and connected to configured", 17);
			registerSetting(12, 2, 0, "uom", "ResumeAutoWifiOnUserInterventionRadioOffManaged", "resume from user intervention when radio turned off and connected to managed", 1);
			registerSetting(13, 2, 0, "ufm", "ResumeAutoWifiOnUserInterventionForgetManaged", "resume from user intervention when forget managed", 1);
			// Durations on periodic wifi scanning
			registerSetting(14, 0, 0, "", "PeriodicCheck", "periodic scan", true);
			storeSetting(15, 3, 0, "pni", "PeriodicWifiNearInterval", "periodic scan near interval", 1000L * 60 * 5, 1000L * 60);
			storeSetting(16, 3, 0, "pfi", "PeriodicWifiFarInterval", "periodic scan far interval", 1000L * 60 * 10, 1000L * 60);
			storeSetting(17, 3, 0, "pvi", "PeriodicWifiVehicleInterval", "periodic scan in vehicle interval", 1000L * 60 * 2, 1000L * 60);
			storeSetting(18, 3, 0, "pid", "PeriodicWifiInVehicleDuration", "periodic scan in vehicle duration", 1000L * 60 * 5, 1000L * 60);
			storeSetting(19, 3, 0, "pod", "PeriodicWifiOutVehicleDuration", "periodic scan out vehicle duration", 1000L * 60 * 10, 1000L * 60);
			storeSetting(20, 3, 0, "pmo", "PeriodicWifiMovingDuration", "periodic scan moving duration", 1000L * 60 * 5, 1000L * 60);
			// Blacklist durations
			storeSetting(21, 3, 0, "bfc", "WifiStrikeFailedAssociationBlacklistDuration", "blacklist failed to connect", 1000L * 60 * 60, 1000L * 60);
			storeSetting(22, 3, 0, "bna", "WifiStrikeNotApprovedBlacklistDuration", "blacklist not approved", 1000L * 60 * 15, 1000L * 60);
			storeSetting(23, 3, 0, "bfu", "WifiStrikeShortBlacklistDuration", "blacklist failed unknown", 1000L * 60 * 15, 1000L * 60);
			storeSetting(24, 3, 0, "bni", "NoInternetBlacklistDuration", "blacklist no internet", 1000L * 60 * 15, 1000L * 60);
			storeSetting(25, 3, 0, "bsi", "SlowInternetBlacklistDuration", "blacklist slow internet", 1000L * 60 * 15, 1000L * 60);
			storeSetting(26, 3, 0, "bpc", "PoorConnectionBlacklistDuration", "blacklist poor connection", 1000L * 60 * 15, 1000L * 60);
			// Durations and frequencies for user override (disabling wifi)
			registerSetting(27, 2, 0, "urt", "BlacklistOnUserInterventionRepeatedTemporaryCount", "number of interventions before hotspot is temporarily blacklisted", 3);
			registerSetting(28, 2, 0, "urp", "BlacklistOnUserInterventionRepeatedPermanentCount", "number of interventions before hotspot is permanently blacklisted", 6);
			storeSetting(29, 3, 0, "bub", "BlacklistOnUserInterventionRepeatedLongDuration", "blacklist repeated user interventions on BSSID", 1000L * 60 * 60 * 24 * 14, 1000L * 60);
			storeSetting(30, 3, 0, "bus", "BlacklistOnUserInterventionRepeatedShortDuration", "blacklist repeated user interventions on SSID", 1000L * 60 * 60 * 24 * 1, 1000L * 60);
			storeSetting(31, 3, 0, "bca", "CaptiveBlacklistBSSIDDuration", "blacklist captive BSSID", 1000L * 60 * 60 * 24 * 3, 1000L * 60);
			storeSetting(32, 3, 0, "bcs", "CaptiveBlacklistSSIDDuration", "blacklist captive SSID", 1000L * 60 * 60 * 8, 1000L * 60);
			storeSetting(33, 3, 0, "bis", "CaptiveBlacklistInvalidSslCertDuration", "blacklist invalid ssl cert", 1000L * 60 * 60 * 24 * 3, 1000L * 60);
			// Durations on tracking transactions, frequents and preapprovals
			storeSetting(34, 3, 0, "tpi", "PostTransactionInterval", "transaction post interval", 1000L * 60 * 5, 1000L * 60);
			storeSetting(35, 3, 0, "tfi", "PostFinalTransactionsInterval", "transaction final post interval", 1000L * 60 * 10, 1000L * 60);
			// Byte thresholds use a scale of 1000000, so the server sends megabytes: "tdb": 2
			// becomes 2000000.
			storeSetting(36, 3, 0, "tdb", "BytesDownloadedExceed", "transaction downloaded hotspot bytes minimum", 1000000L * 1, 1000000L);
			storeSetting(37, 3, 0, "tub", "BytesUserExceed", "transaction user hotspot bytes minimum", 1000000L * 10, 1000000L);
			storeSetting(38, 3, 0, "fwi", "PostFrequentsWifiInterval", "post frequents wifi interval", 1000L * 60 * 60 * 24 * 7, 1000L * 60);
			// The leading 1000L makes the whole product a long. Twenty years is 630720000000 ms,
			// which would overflow if the product were formed in int before widening.
			storeSetting(39, 3, 0, "fci", "PostFrequentsCellularInterval", "post frequents cellular interval", 1000L * 60 * 60 * 24 * 365 * 20, 1000L * 60);
			storeSetting(40, 3, 0, "awi", "PostAnalyticsWifiInterval", "post analytics wifi interval", 1000L * 60 * 60 * 24 * 7, 1000L * 60);
			storeSetting(41, 3, 0, "aci", "PostAnalyticsCellularInterval", "post analytics cellular interval", 1000L * 60 * 60 * 24 * 365 * 20, 1000L * 60);
			storeSetting(42, 3, 0, "cwi", "PostCaptivesWifiInterval", "post captives wifi interval", 1000L * 60 * 60 * 12, 1000L * 60);
			storeSetting(43, 3, 0, "cci", "PostCaptivesCellularInterval", "post captives cellular interval", 1000L * 60 * 60 * 24 * 365 * 20, 1000L * 60);
			// Durations and limits for data warning
			registerSetting(44, 0, 0, "wdt", "DataWarning", "data warning", false);
			storeSetting(45, 3, 0, "wdi", "DataWarningInterval", "data warning interval", 1000L * 60 * 10, 1000L * 60);
			// This long setting is registered with scale 1, so unlike the duration settings a
			// server value is stored as raw bytes.
			registerSetting(46, 3, 0, "wdm", "DataWarningMobileBytes", "data warning mobile bytes", 1000000L * 5L);
			registerSetting(47, 3, 0, "wdw", "DataWarningWifiBytes", "data warning wifi bytes", 1000000L * 50L);
			// Pre approval requests
			registerSetting(48, 2, 0, "psr", "RequestShortRange", "preapproved short range", 1);
			registerSetting(49, 2, 0, "plr", "RequestLongRange", "preapproved long range", 16);
			// Underlying vpn and security
			registerSetting(50, 1, 0, "vpn", "XVpnProvider", "vpn provider", "");
			registerSetting(51, 1, 0, "vps", "VpnSecurity", "vpn security", "Open");
			// Advanced display options
			registerSetting(52, 1, 0, "", "DistanceUnits", "distance units", UnitSystem.ENGLISH.toString());
			// Schedule for telemetry
			storeSetting(53, 3, 0, "swi", "SendScansWifiInterval", "post scans wifi interval", 1000L * 60 * 60 * 24 * 1, 1000L * 60);
			storeSetting(54, 3, 0, "sci", "SendScansCellularInterval", "post scans cellular interval", 1000L * 60 * 60 * 24 * 365 * 20, 1000L * 60);
			storeSetting(55, 3, 0, "dwi", "SendDataUsageWifiInterval", "post data usage wifi interval", 1000L * 60 * 60 * 18, 1000L * 60);
			storeSetting(56, 3, 0, "dci", "SendDataUsageCellularInterval", "post data usage cellular interval", 1000L * 60 * 60 * 24, 1000L * 60);
			// Messages
			registerSetting(57, 1, 0, "wat", "MessagesWatermarkMessage", "watermark message", "");
			registerSetting(58, 1, 0, "wti", "MessagesWatermarkTitle", "watermark title", "");
			registerSetting(59, 1, 0, "wln", "MessagesWatermarkUrl", "watermark url", "");
			registerSetting(60, 0, 0, "wds", "MessagesWatermarkDismissable", "watermark dismissable", false);
			registerSetting(61, 0, 0, "wsd", "MessagesWatermarkSound", "watermark sound", false);
			// Advanced suspend/resume conditions (policy resume)
			registerSetting(62, 0, 0, "", "PolicyResume", "policy resume", false);
			// A key that contains "/" is hierarchical. "pre/prm" is read from the nested object in
			// {"pre":{"prm":true}}, as applyServerValue shows. Changing ids 63 to 67 also turns
			// PolicyResume on through applySideEffects.
			registerSetting(63, 0, 0, "pre/prm", "PolicyResumeIfRoaming", "policy resume if roaming", false);
			registerSetting(64, 2, 0, "pre/pmr", "PolicyResumeOnMobileRSSI", "policy resume on mobile rssi", 0);
			registerSetting(65, 1, 0, "pre/pmc", "PolicyResumeOnMobileConnection", "policy resume on mobile connection", "");
			registerSetting(66, 1, 0, "pre/pml", "PolicyResumeOnMobileCells", "policy resume on mobile cells", "");
			registerSetting(67, 1, 0, "pre/prg", "PolicyResumeOnRegions", "policy resume on regions", "");
			// Advanced suspend/resume conditions (policy suspend)
			registerSetting(68, 0, 0, "", "PolicySuspend", "policy suspend", false);
			// The suspend conditions work like the resume ones: a change to ids 69 to 73 sets
			// PolicySuspend (68) to true and then re-evaluates policies.
			registerSetting(69, 0, 0, "psu/prm", "PolicySuspendIfRoaming", "policy suspend if roaming", false);
			registerSetting(70, 2, 0, "psu/pmr", "PolicySuspendOnMobileRSSI", "policy suspend on mobile rssi", 0);
			registerSetting(71, 1, 0, "psu/pmc", "PolicySuspendOnMobileConnection", "policy suspend on mobile connection", "");
			registerSetting(72, 1, 0, "psu/pml", "PolicySuspendOnMobileCells", "policy suspend on mobile cells", "");
			registerSetting(73, 1, 0, "psu/prg", "PolicySuspendOnRegions", "policy suspend on regions", "");
			registerSetting(74, 0, 0, "prw", "PolicyRestoreWifiOnSuspend", "policy restore wifi on suspend", true);
			// Durations and frequencies for preapproved renewal
			storeSetting(75, 3, 0, "pwi", "PreapprovedWifiInterval", "preapproved wifi interval", 1000L * 60L * 60L * 24L, 1000L * 60);
			storeSetting(76, 3, 0, "pci", "PreapprovedCellularInterval", "preapproved cellular interval", 1000L * 60L * 60L * 24L * 14L, 1000L * 60);
			storeSetting(77, 3, 0, "vin", "ActivityInterval", "activity detection interval", 1000L * 60 * 2, 1000L * 60);
			registerSetting(78, 0, 0, "", "IsTesting", "testing mode", false);
			registerSetting(79, 0, 0, "usi", "ReactToUserIntervention", "react to user intervention", true);
			registerSetting(80, 0, 0, "", "AllowWifiAssociating", "allow wifi associating", true);
			registerSetting(81, 0, 0, "rsp", "ObeyWifiSleepPolicy", "obey wifi sleep policy", true);
			// Advanced automation behaviors
			registerSetting(88, 1, 0, "apt", "ActivePattern", "active client pattern", "");
			registerSetting(89, 0, 0, "sca", "ScoutsAllowed", "scouts allowed", true);
			registerSetting(91, 0, 0, "sco", "ScoutsIncludeAllOpens", "scouts include all opens", false);
			// Scout timings use a scale of 1000, so the server sends seconds here: "scd": 90
			// becomes 90000 ms.
			storeSetting(92, 3, 0, "scs", "ScoutsScreenOffDuration", "scouts screen off duration", 1000L * 60, 1000L);
			storeSetting(93, 3, 0, "scd", "ScoutsAttemptDuration", "scouts attempt duration", 1000L * 90, 1000L);
			storeSetting(94, 3, 0, "psi", "PreapprovedWifiStartInterval", "preapproved wifi start interval", 1000L * 60L * 60L * 6L, 1000L * 60);
			// Advanced settings for what to post
			registerSetting(95, 0, 0, "pst", "PostScouts", "post scouts", true);
			registerSetting(96, 0, 0, "pda", "PostDataUsage", "post data usage", false);
			registerSetting(97, 0, 0, "pfr", "PostFrequents", "post frequents", false);
			registerSetting(98, 0, 0, "psn", "PostScans", "post scans", true);
			registerSetting(99, 0, 0, "pca", "PostCaptives", "post captives", true);
			registerSetting(100, 0, 0, "psp", "PostSpeeds", "post speeds", true);
			registerSetting(101, 0, 0, "pan", "PostAnalytics", "post analytics", false);
			registerSetting(102, 0, 0, "ptr", "PostTransactions", "post transactions", true);
			// Advanced scouting behavior
			registerSetting(103, 1, 0, "sce", "ScoutsExcludeOpensPattern", "scouts exclude opens pattern", 
				".*netgear.*|.*belkin.*|.*linksys.*|.*dlink.*|.*2wire.*|.*asus.*|.*cisco.*|.*att[0-9].*|" +
				".*mifi.*|.*officejet.*|.*deskjet.*|.*hp.*|" +
				".*xfinity.*|.*twcwifi.*|.*cablewifi.*|.*optimumwifi.*|orange|.*coxwifi.*|" +
				".*btopenzone.*|.*vizio.*|.*Thermostat.*"); 
			// Setting the exclude pattern (id 103) to "*" restores its registered default in
			// validateValue. A change to id 103 or 104 refreshes scouts.
			registerSetting(104, 2, 0, "scl", "ScoutsExcludeOpensLength", "scouts exclude opens length", 6);
			storeSetting(105, 3, 0, "scr", "ScoutsRetryDuration", "scouts retry duration", 1000L * 60 * 60 * 24, 1000L * 60);
			// Age and count settings are registered with scale 1 and a plain Long, so the server
			// value is stored exactly as sent.
			registerSetting(106, 3, 0, "rpa", "RemovePreapprovedsAge", "remove preapproveds age", 30L);
			registerSetting(107, 3, 0, "rta", "RemoveTradersAge", "remove traders age", 30L);
			registerSetting(108, 3, 0, "rca", "RemoveConfiguredsAge", "remove configureds age", 5L);
			registerSetting(109, 3, 0, "rda", "RemoveDataUsageAge", "remove data usage age", 5L);
			registerSetting(110, 3, 0, "rna", "RemoveTransactionsAge", "remove transactions age", 90L);
			registerSetting(111, 3, 0, "rfp", "RefreshPreapprovedsAge", "refresh preapproveds age", 7L);
			registerSetting(112, 3, 0, "rft", "RefreshTradersAge", "refresh traders age", 7L);
			storeSetting(115, 3, 0, "fpw", "FlushPluggedInWifiInterval", "flush plugged in on wifi interval", 1000L * 60 * 60 * 12, 1000L * 60);
			registerSetting(116, 0, 0, "", "PermissionsNotification", "permissions notification", true);
			storeSetting(117, 3, 0, "pai", "PeriodicWifiScreenOffInterval", "periodic scan screen off interval", 1000L * 60 * 60, 1000L * 60);
			storeSetting(118, 3, 0, "pad", "PeriodicWifiScreenOffDuration", "periodic scan screen off duration", 1000L * 60 * 60 * 2, 1000L * 60);
			registerSetting(119, 2, 0, "smc", "SendMessageMaxCount", "send message max count", 300);
			registerSetting(120, 3, 0, "smb", "SendMessageMaxBytes", "send message max bytes", 1000000L * 10L);
			storeSetting(121, 3, 0, "smi", "SendMessageInterval", "send message interval", 1000L * 60 * 60 * 24 * 1, 1000L * 60);
			registerSetting(122, 0, 0, "scv", "ScoutsVerifyPlaces", "scouts verify places", false);
			storeSetting(123, 3, 0, "icd", "InfoIdCacheMaxDuration", "info id cache max duration", 1000L * 60 * 60 * 24, 1000L * 60);
			registerSetting(124, 2, 0, "icc", "InfoIdCacheMaxCount", "info id cache max count", 20);
			registerSetting(125, 1, 0, "cui", "ChargeableUserIdentifier", "chargeable user identifier", "tok");
			storeSetting(126, 3, 0, "qoi", "QualityOngoingInterval", "quality ongoing interval", 1000L * 60 * 2, 1000L * 60);
			registerSetting(127, 1, 0, "qsp", "QualitySpeedPrimaryUrl", "quality speed download primary url", "");
			registerSetting(128, 1, 0, "qss", "QualitySpeedSecondaryUrl", "quality speed download secondary url", "");
			registerSetting(129, 1, 0, "qph", "QualityPingHost", "quality ping host", "");
			registerSetting(130, 2, 0, "den", "DisconnectEncoding", "encoding default disconnect", 0);
			registerSetting(131, 2, 0, "dla", "DisconnectLatency", "latency default disconnect", 2000);
			registerSetting(132, 2, 0, "dlo", "DisconnectLoss", "loss default disconnect", 100);
			registerSetting(133, 3, 0, "dca", "DisconnectCapacity", "download capacity default disconnect", 600000L);
			registerSetting(134, 0, 0, "dni", "DisconnectNoInternet", "no internet default disconnect", true);
			registerSetting(135, 2, 0, "qpi", "QualityPingInitialCount", "quality ping initial count", 20);
			registerSetting(136, 2, 0, "qpo", "QualityPingOngoingCount", "quality ping ongoing count", 5);
			storeSetting(137, 3, 0, "qon", "QualityOngoingFailedScreenOnInterval", "quality ongoing failed screen on interval", 1000L * 5, 1000L);
			storeSetting(138, 3, 0, "qof", "QualityOngoingFailedScreenOffInterval", "quality ongoing failed screen off interval", 1000L * 60, 1000L);
			// Testing variations
			registerSetting(139, 0, 0, "", "IsTestingAggressiveScan", "testing mode aggressive scan", false);
			registerSetting(140, 0, 0, "", "IsTestingScreenAlwaysOff", "testing mode screen always off", false);
			registerSetting(141, 0, 0, "", "IsTestingRadioAlwaysOn", "testing mode radio always on", false);
			registerSetting(142, 0, 0, "", "IsTestingNoBlacklisting", "testing mode no blacklisting", false);
			registerSetting(143, 0, 0, "", "IsTestingNoSuspending", "testing mode no suspending", false);
			registerSetting(144, 0, 0, "", "IsTestingAlerting", "testing mode alerting", false);
			// More advanced
			registerSetting(145, 0, 0, "pex", "PostExceptions", "post exceptions", true);
			registerSetting(146, 0, 0, "", "AllowWifiVerifying", "allow wifi verifying", true);
			registerSetting(147, 0, 0, "", "AllowWifiScanning", "allow wifi scanning", true);
			registerSetting(148, 0, 0, "", "AllowBlacklisting", "allow blacklisting", true);
			// Frequents
			registerSetting(149, 0, 0, "fsn", "ShowFrequentsNotifications", "show frequents notification", false);
			storeSetting(150, 3, 0, "flt", "FrequentsLifetimeDuration", "frequents lifetime duration", 1000L * 60 * 60 * 24, 1000L * 60);
			registerSetting(151, 3, 0, "fhc", "FrequentsHeavyDaysCount", "frequents heavy days count", 3L);
			registerSetting(152, 3, 0, "flc", "FrequentsLightDaysCount", "frequents light days count", 5L);
			storeSetting(153, 3, 0, "fhd", "FrequentsHeavyDayDuration", "frequents heavy day duration", 1000L * 60 * 60 * 4, 1000L * 60);
			storeSetting(154, 3, 0, "fld", "FrequentsLightDayDuration", "frequents light day duration", 1000L * 60 * 30, 1000L * 60);
			registerSetting(155, 0, 0, "", "AccelerateInForeground", "accelerate in foreground", false);
			registerSetting(156, 2, 0, "sct", "ServerMaxRedirects", "server maximum redirects", 10);
			// registerScaledSetting gives an int setting a scale, so "srt": 10 becomes 10 * 1000 =
			// 10000. applyServerValue forms the product as a long and then casts it to int.
			registerScaledSetting(157, 2, 0, "srt", "ServerConnectTimeout", "server connect timeout", 1000 * 10, 1000);
			registerScaledSetting(158, 2, 0, "srd", "ServerReadTimeout", "server read timeout", 1000 * 45, 1000);
			registerSetting(159, 2, 0, "sfc", "SendFailureMaxCount", "send failure max count", 20);
			registerSetting(160, 0, 0, "rce", "AllowWifiEnablingDuringCall", "allow wifi enabling during a call", false);
			registerSetting(161, 0, 0, "rcd", "AllowWifiDisablingDuringCall", "allow wifi disabling during a call", true);
			registerSetting(162, 0, 0, "wac", "AllowWifiAssociatingDuringCall", "allow wifi associating during a call", true);
			storeSetting(163, 3, 0, "rcr", "DelayAfterAllDuration", "delay after call duration", 1000L * 0, 1000L);
			registerSetting(164, 0, 0, "uhs", "DisassociateForUserHotspot", "disassociate for user hotspot", true);
			registerSetting(165, 2, 0, "bpr", "BandSteeringPreference", "band steering preference", 0);
			registerSetting(166, 2, 0, "bdb", "BandSteeringRssi", "band steering rssi", 10);
			// Measurements
			registerSetting(167, 0, 0, "qso", "QualitySpeedOngoing", "quality speed ongoing", false);
			registerSetting(168, 0, 0, "qsa", "QualitySpeedAmbient", "quality speed ambient", true);
			registerSetting(169, 1, 0, "qup", "QualitySpeedUploadPrimaryUrl", "quality speed upload primary url", "");
			registerSetting(170, 1, 0, "qus", "QualitySpeedUploadSecondaryUrl", "quality speed upload secondary url", "");
			registerSetting(171, 3, 0, "dcu", "DisconnectUploadCapacity", "upload capacity default disconnect", 0L);
			registerSetting(172, 0, 0, "qsr", "QualityWifiScanReport", "quality wifi scan report", false);
			registerSetting(173, 0, 0, "qua", "QualityPerformUserAdded", "quality perform user added", false);
			// Captives
			registerSetting(174, 1, 0, "scc", "ServerCaptiveCheckSignature", "server captive check signature", "Skyport onnistui");
			// Registration order does not matter, because every lookup goes through the maps. Only
			// a unique id, key and preference name matter.
			registerSetting(113, 1, 0, "scu", "ServerCaptiveCheckUrl", "server captive check url", "http://cdn.skyport.example/captivecheck/success.html");
			registerSetting(175, 2, 0, "qsc", "QualitySpeedOngoingMaxReports", "quality speed ongoing max reports", 100); 
			// Exceptions
			registerSetting(176, 3, 0, "rex", "RemoveExceptionsAge", "remove exceptions age", 365L);
			storeSetting(177, 3, 0, "rcf", "DelayWifiDisablingAfterConfigured", "delay wifi disabling after configured", 1000L * 60 * 60 * 3, 1000L * 60);
			registerSetting(178, 0, 0, "quc", "QualityPerformConfigured", "quality perform configured", false);
			storeSetting(179, 3, 0, "ptd", "PeriodicWifiScanStaleDuration", "periodic scan stale scan duration", 1000L * 60 * 10, 1000L * 60);
			storeSetting(180, 3, 0, "pti", "PeriodicWifiScanStaleInterval", "periodic scan stale scan interval", 1000L * 60 * 10, 1000L * 60);
			storeSetting(181, 3, 0, "wss", "WifiScanStaleDuration", "wifi scan stale duration", 1000L * 60 * 5, 1000L * 60);
			storeSetting(182, 3, 0, "wse", "WifiScanExpireDuration", "wifi scan expire duration", 1000L * 60 * 30, 1000L * 60);
			storeSetting(183, 3, 0, "wsf", "WifiScanFreshDuration", "wifi scan fresh duration", 1000L * 60 * 2, 1000L * 60);
			// Location
			registerSetting(184, 0, 0, "psm", "PressureMeasurements", "pressure measurements", false);
			storeSetting(185, 3, 0, "psa", "PressureAllowedAge", "pressure allowed age", 1000L * 90, 1000L);
			storeSetting(186, 3, 0, "lca", "LocationAllowedAge", "location allowed age", 1000L * 240, 1000L);
			storeSetting(187, 3, 0, "lcl", "LocationLastKnownAge", "location last known age", 1000L * 300, 1000L);
			storeSetting(188, 3, 0, "lcn", "LocationNetworkDuration", "location network duration", 1000L * 5, 1000L);
			storeSetting(189, 3, 0, "lcg", "LocationGpsDuration", "location gps duration", 1000L * 20, 1000L);
			// Enforcement
			registerSetting(190, 0, 0, "com/prm", "PolicyApprovalIfRoaming", "policy approval if roaming", true);
			// Type 2 defaults must be Integer literals like this one. A Long here would fail the
			// (Integer) casts when the value is loaded or saved.
			registerSetting(191, 2, 0, "com/pmr", "PolicyApprovalOnMobileRSSI", "policy approval on mobile rssi", -999);
			registerSetting(192, 1, 0, "com/pmc", "PolicyApprovalOnMobileConnection", "policy approval on mobile connection", "");
			registerSetting(193, 1, 0, "com/pml", "PolicyApprovalOnMobileCells", "policy approval on mobile cells", "");
			registerSetting(194, 1, 0, "com/prg", "PolicyApprovalOnRegions", "policy approval on regions", "");
			// Changing the enforcement type triggers checkEnforcement in applySideEffects.
			registerSetting(195, 1, 0, "enf/typ", "EnforcementType", "enforcement type", "none");
			registerSetting(196, 1, 0, "enf/tit", "EnforcementNotificationTitle", "enforcement notification title", "");
			registerSetting(197, 1, 0, "enf/mes", "EnforcementNotificationMessage", "enforcement notification message", "");
			registerSetting(198, 1, 0, "enf/url", "EnforcementNotificationUrl", "enforcement notification url", "");
			storeSetting(199, 3, 0, "enf/ent", "EnforcementEndDuration", "enforcement end duration", 1000L * 60 * 0, 1000L * 60);
			registerSetting(200, 1, 0, "enf/enm", "EnforcementEndMccMnc", "enforcement end mccmnc", "");
			registerSetting(201, 1, 0, "enf/exs", "EnforcementExclusionSsidInScan", "enforcement exclusion ssid in scan", "");
			registerSetting(202, 1, 0, "enf/exe", "EnforcementExclusionSsidConnected", "enforcement exclusion ssid connected", "");
			storeSetting(203, 3, 0, "enf/exd", "EnforcementExclusionConnectDuration", "enforcement exclusion connect duration", 1000L * 60 * 0, 1000L * 60);
			storeSetting(204, 3, 0, "enf/exf", "EnforcementExclusionTimeStart", "enforcement exclusion time start", 1000L * 60 * 0, 1000L * 60);
			storeSetting(205, 3, 0, "enf/ext", "EnforcementExclusionTimeEnd", "enforcement exclusion time end", 1000L * 60 * 0, 1000L * 60);
			registerSetting(206, 0, 0, "enf/exo", "EnforcementExclusionScreenOff", "enforcement exclusion screen off", false);
			registerSetting(207, 2, 0, "qub", "QualitySpeedUploadBytesSize", "quality speed upload bytes size", 50000);
			registerSetting(208, 2, 0, "qsm", "QualitySpeedMaxLoad", "quality speed max load", 6);
			storeSetting(209, 3, 0, "qsd", "QualitySpeedDefaultDuration", "quality speed default duration", 1000L * 3, 1000L);
			storeSetting(210, 3, 0, "qsy", "QualitySpeedRetryDuration", "quality speed retry duration", 1000L * 10, 1000L);
			registerSetting(211, 1, 0, "tfu", "TransactionFilterState", "transaction filter state", "all");
			registerSetting(212, 1, 0, "tft", "TransactionFilterType", "transaction filter type", "all");
			registerSetting(213, 1, 0, "tfr", "TransactionFilterRegion", "transaction filter region", "");
			registerSetting(214, 1, 0, "tfs", "TransactionFilterSSID", "transaction filter ssid", "");
			registerSetting(215, 0, 0, "tfz", "TransactionFilterZero", "transaction filter zero", false);
			registerSetting(216, 1, 0, "sfr", "ScansFilterRegion", "scans filter region", "");
			registerSetting(217, 1, 0, "sfs", "ScansFilterSSID", "scans filter ssid", "");
			registerSetting(218, 1, 0, "sfp", "ScansFilterSecurity", "scans filter security", "all");
			// Here the scale is one day, so "sfd": 3 becomes 3 * 86400000 = 259200000 ms.
			storeSetting(219, 3, 0, "sfd", "ScansFilterNew", "scans filter new", 1000L * 60 * 60 * 24 * 0, 1000L * 60 * 60 * 24);
			registerSetting(220, 1, 0, "sfn", "ScansFilterNetwork", "scans filter network", "all");
			registerSetting(221, 1, 0, "dfr", "DataUsageFilterRegion", "data usage filter region", "");
			registerSetting(222, 1, 0, "dfn", "DataUsageFilterNetwork", "data usage filter network", "all");
			registerSetting(223, 1, 0, "cfr", "CaptivesFilterRegion", "captives filter region", "");
			registerSetting(224, 1, 0, "cfs", "CaptivesFilterSSID", "captives filter ssid", "");
			// Here the scale is one hour, so "red": 24 becomes 86400000 ms. A change to this
			// setting, to id 226 or to id 177 updates the approval delays.
			storeSetting(225, 3, 0, "red", "DelayWifiDisablingAfterUserEnabled", "delay wifi disabling after user enabled", 1000L * 60 * 60 * 24, 1000L * 60 * 60);
			storeSetting(226, 3, 0, "ree", "DelayWifiDisablingAfterUserEnabledRepeatedly", "delay wifi disabling after user enabled repeatedly", 1000L * 60 * 60 * 24 * 7, 1000L * 60 * 60 * 24);
			registerSetting(227, 2, 0, "rec", "DelayWifiDisablingRepeateCount", "delay wifi disabling repeat count", 5);
			// More enforcements
			registerSetting(228, 1, 0, "enf/exn", "EnforcementExclusionSsidNotInScan", "enforcement exclusion ssid not in scan", "");
			registerSetting(229, 1, 0, "enf/exc", "EnforcementExclusionSsidNotConnected", "enforcement exclusion ssid not connected", "");
			registerSetting(230, 1, 0, "enf/exa", "EnforcementExclusionSsidAutomaticallyConnected", "enforcement exclusion ssid automatically connected", "");
			registerSetting(231, 1, 0, "enf/exm", "EnforcementExclusionSsidManuallyConnected", "enforcement exclusion ssid manually connected", "");
			registerSetting(232, 1, 0, "enf/icn", "EnforcementNotificationIcon", "enforcement notification icon", "");
			registerSetting(233, 0, 0, "enf/snd", "EnforcementNotificationSound", "enforcement notification sound", false);
			registerSetting(234, 0, 0, "rsc", "AllowWifiDisablingCache", "allow wifi disabling cache", true);
			registerSetting(235, 2, 0, "rwe", "ReleaseWifiEarly", "release wifi early", 0);
			registerSetting(236, 0, 0, "rws", "ReleaseWifiEarlyWhenScreenOn", "release wifi early when screen on", false);
			registerSetting(237, 0, 0, "rwp", "ReleaseWifiEarlyWhenPluggedIn", "release wifi early when plugged in", false);
			registerSetting(238, 0, 0, "ida", "AllowPostAdvertisingId", "allow post advertising id", false);
			registerSetting(239, 0, 0, "idd", "AllowPostDeviceId", "allow post device id", true);
			registerSetting(240, 0, 0, "ids", "AllowPostSubscriberId", "allow post subscriber id", true);
			registerSetting(241, 0, 0, "idc", "AllowPostCredentialId", "allow post credential id", true);
			registerSetting(242, 1, 0, "c2d", "GcmProjectNumbers", "gcm project numbers", "GCM_PROJECT_NUMBER_1|GCM_PROJECT_NUMBER_2");
			registerSetting(243, 0, 0, "wap", "AllowReflectionForAccessPointMode", "allow reflection for access point mode", true);
			// Server name and region variations 
			for (Integer index = 0; index <= 40; index++) 
				registerSetting(1000 + index, 1, 0, "svr/" + index.toString(), "ServerUrlMid" + (index < 10 ? "0" : "") + index.toString(), "server url mid " + (index < 10? "0" : "") + index.toString(), "");
			// This registers 1001 region slots, ids 2000 to 3000, with keys "reg/0" to "reg/1000"
			// and names "LocationRegion00" to "LocationRegion1000". None of them has special
			// validation or a side effect.
			for (Integer index = 0; index <= 1000; index++) 
				registerSetting(2000 + index, 1, 0, "reg/" + index.toString(), "LocationRegion" + (index < 10 ? "0" : "") + index.toString(), "location region " + (index < 10? "0" : "") + index.toString(), "");
		} catch (Exception e) { Logger.logException(e); }
	}
	
	//////////////////////////////////////
	// APPLY SETTINGS AT RUN TIME METHODS 
	//////////////////////////////////////
	
	public void applySettings() {	
		// getValue calls this on every read, so the first read of any setting loads all persisted
		// values. Each preference getter receives the value currently held, so a missing
		// preference keeps the coded or resource default. firstLoad is cleared only after the loop
		// has finished.
		if (firstLoad) {
			// The in-memory flag is the fallback, so a server pass earlier in this process stays
			// true even when nothing has been persisted yet.
			settingsInitialized = app.getPreferences().getBoolean("SettingsInitialized", settingsInitialized);
			for (Object persisted : settingsById.entrySet())
				loadPersistedValue((Setting) ((Map.Entry) persisted).getValue());
			firstLoad = false;
		}
	}
	
	/**
	 * Reads the static flag directly without calling applySettings. Before any getter has run, it
	 * reflects only server passes made in this process.
	 */
	public Boolean isSettingsInitialized() {
		return settingsInitialized;
	}
	
	/**
	 * SettingsWifiFirstTime defaults to true. Setting any scope-1 setting clears it, locally or
	 * from the server, and from then on this call runs the server pass without scope 1.
	 */
	public void applyWifiFirstTime() {
		fetchServerSettings(app.getPreferences().getBoolean("SettingsWifiFirstTime", true));
	}
	
	public void fetchServerSettings(Boolean wifiFirstTime) {
		try {
			// get the settings from the cache
			Boolean initialize = app.getPreferences().getBoolean("SettingsServerInitialize", true);
			String responseText = app.getCacheStore().getSettingsResponse(initialize);
			Long responseStatus = app.getCacheStore().getResponseStatus(responseText);
			// settings are only applied from a successful response
			if (responseStatus == 1000) {
				// When "set" is missing, an empty object is used. The pass still runs and marks
				// settings initialized without changing any value.
				JSONObject responseJson = app.getCacheStore().parseResponse(responseText);
				JSONObject settingsJson = responseJson.optJSONObject("set");
				// if the response did not include any settings make an empty settings json
				if (settingsJson == null) settingsJson = new JSONObject();
				// an initializing response overrides the first time and local settings
				Boolean useLocal = app.getPreferences().getBoolean("AllowWifiScreenSetLocally", false);
				// An initializing response such as {"ini":true,"set":{...}} forces scope-1 values
				// in and overrides local scope-2 changes, whatever the caller or the preferences
				// asked for.
				if (responseJson.optBoolean("ini", false)) {
					wifiFirstTime = true;
					useLocal = false;
				}
				applyServerSettings(settingsJson, wifiFirstTime, useLocal);
				// clear initialization if it is set
				if (initialize) {
					// The flag is committed at once so that a restart does not request an
					// initializing response again.
					app.getPreferences().putBoolean("SettingsServerInitialize", false);
					app.getPreferences().commit();
				}
			}
		} catch (Exception e) { Logger.logException(e); }
	}
	
	/**
	 * Returns a new list of the registry's own Setting objects in HashMap order, not sorted by id.
	 * Changing fields on those objects changes the registry.
	 */
	public ArrayList getAllSettings() {
		ArrayList results = new ArrayList();
		for (Object resource : settingsById.entrySet()) results.add(((Map.Entry) resource).getValue());
		return results;
	}
	
	/**
	 * The passes apply scope 1, then scope 2, then scope 0. Each setting has one scope, so each is
	 * tried at most once per call. Settings missing from the JSON keep their current value, and
	 * the initialized flag is set whether or not anything changed.
	 */
	public void applyServerSettings(JSONObject settingsJson, Boolean wifiFirstTime, Boolean useLocal) {
		try {
			// scope 1 settings are applied only the first time, scope 2 settings only when not set locally
			if (wifiFirstTime)
				for (Object server : settingsById.entrySet())
					if (((Setting) ((Map.Entry) server).getValue()).value == 1)
						applyServerValue((Setting) ((Map.Entry) server).getValue(), settingsJson);
			// While useLocal is true, scope-2 settings keep whatever the user set, even if the
			// server sends other values.
			if (!useLocal)
				for (Object server : settingsById.entrySet())
					if (((Setting) ((Map.Entry) server).getValue()).value == 2)
						applyServerValue((Setting) ((Map.Entry) server).getValue(), settingsJson);
			for (Object server : settingsById.entrySet())
				if (((Setting) ((Map.Entry) server).getValue()).value == 0)
					applyServerValue((Setting) ((Map.Entry) server).getValue(), settingsJson);
			// The flag is committed only on the first completed pass, and later passes leave it
			// alone.
			if (!settingsInitialized) {
				Logger.log("Settings initialized");
				settingsInitialized = true;
				app.getPreferences().putBoolean("SettingsInitialized", settingsInitialized);
				app.getPreferences().commit();
			}
		} catch (Exception e) { Logger.logException(e); }
	}
	
	/////////////////////////////
	// PRIVATE HELPER METHODS
	/////////////////////////////
	
	private void registerSetting(Integer id, Integer type, Integer options, String key, String text, String hint, Object value) {
		// Registers with scale 1, so a numeric server value is stored as sent.
		storeSetting(id, type, options, key, text, hint, value, 1L);
	}
	
	private void registerScaledSetting(Integer id, Integer type, Integer options, String key, String text, String hint, Object value, Integer count) {
		// Widens the int scale to the Long that storeSetting expects. It is used for int settings
		// the server sends in larger units.
		storeSetting(id, type, options, key, text, hint, value, (long) count);
	}
	
	private void storeSetting(Integer id, Integer type, Integer options, String key, String text, String hint, Object value, Long count) {
		// In debug builds, a duplicate id, a duplicate non-empty server key, a duplicate non-empty
		// preference name or a clash with an existing preference is logged as an exception, and
		// the setting is not registered. Release builds skip these checks, so a duplicate replaces
		// the earlier entry in each map.
		if (AppInfoHelper.isDebug()) {
			if (settingsById.get(id) != null) { 
				Logger.logException(new Exception("Setting with id " + id.toString() + " already exists")); return;}
			if (key.length() > 0 && settingsByServerName.get(key) != null) { 
				Logger.logException(new Exception("Setting with server name \"" + key + "\" already exists")); return; }
			if (text.length() > 0 && settingsByPersistName.get(text) != null) { 
				Logger.logException(new Exception("Setting with persist name \"" + text + "\" already exists")); return; }
			if (app.getPreferences().exists(text)) { 
				Logger.logException(new Exception("Setting conflicts with existing persist name \"" + text + "\"")); return; }
		}
		// check if a setting resource string value is provided
		if (useResourceOverrides) {
			try {
				// The lookup tries the server-key resource first, e.g. "bx_setting_sig", and then
				// the preference-name resource, "bx_setting_AllowAutoSignIn". An empty key or name
				// skips that candidate, and a resource id of zero or less means no such resource.
				String name1 = "bx_setting_" + key, name2 = "bx_setting_" + text, name = null;
				if (key.length() > 0 && app.getConfigStore().getStringResourceId(name1) > 0) name = name1;
				else if (text.length() > 0 && app.getConfigStore().getStringResourceId(name2) > 0) name = name2;
				String resource = name != null ? app.getConfigStore().getString(name) : null;
				if (resource != null) {
					// A boolean becomes true only for "true" in any letter case, so "yes" or "1"
					// gives false. For int and long settings, an unparsable resource string keeps
					// the coded default.
					if (type == 0) value = resource.equalsIgnoreCase("true");
					else if (type == 1) value = resource;
					else if (type == 2) try { value = Integer.parseInt(resource); } catch (NumberFormatException ne) {}
					else if (type == 3) try { value = Long.parseLong(resource); } catch (NumberFormatException ne) {}
					Logger.log("Resource setting: " + name + " = \"" + resource + "\" --> \"" + value.toString() + "\"");
				}
			} catch (Exception e) { /* failure to read from resource strings is acceptable */ }
		}
		// save the setting
		Setting setting = new Setting(this);
		// Setting fields are used as follows: minValue holds the id, maxValue the type code, value
		// the scope, key the server key, text the preference name, hint the log description, data
		// the current value, extra the default and counter the server scale. Every other method
		// switches on these field names.
		setting.minValue = id;
		setting.maxValue = type;
		setting.value = options;
		setting.key = key;
		setting.text = text;
		setting.hint = hint;
		setting.data = value;
		// extra takes the value after any resource override, so resetToDefault goes back to the
		// resource value when a resource was found.
		setting.extra = value;
		setting.counter = count;
		// All three maps hold the same object, so a value written through one lookup is seen
		// through the others.
		settingsById.put(id, setting);
		settingsByServerName.put(key, setting);
		settingsByPersistName.put(text, setting);
	}
	
	//////////////////////////////////////
	// GETTERS AND SETTERS
	//////////////////////////////////////
	
	public Boolean getBoolean(Integer id) { return (Boolean) getValue(id); }
	/**
	 * Each getter casts the stored object. A getter that does not match the setting's type throws
	 * ClassCastException, and an unknown id throws NullPointerException inside getValue.
	 */
	public Integer getInt(Integer id) { return (Integer) getValue(id); }
	public Long getLong(Integer id) { return (Long) getValue(id); }
	public String getString(Integer id) { return (String) getValue(id); }
	/**
	 * The stored string must be a UnitSystem constant name, as setDistanceUnit writes it, or
	 * valueOf throws IllegalArgumentException.
	 */
	public UnitSystem getDistanceUnit(Integer id) { return UnitSystem.valueOf(getString(id)); }
	/**
	 * Re-parses the setting's semicolon-separated string on each call and returns a new list.
	 */
	public ArrayList getTimedEntries(Integer id) { return parseTimedEntries(getString(id)); }
	public ArrayList getLocationFilters(Integer id) { return parseLocationFilters(getString(id)); }
	
	/**
	 * An empty name returns null, so the shared "" entry for keyless settings is never returned.
	 */
	public Setting getSettingByServerName(String name) { return name.length() > 0 ? (Setting) settingsByServerName.get(name) : null; } 
	public Setting getSettingByPersistName(String name) { return name.length() > 0 ? (Setting) settingsByPersistName.get(name) : null; } 

	protected Object getValue(Integer id) {
		applySettings();
		Setting setting = (Setting) settingsById.get(id);
		// The setting is read after applySettings, so a persisted value has already replaced the
		// default.
		return resolveValue(setting, setting.data);
	}
	
	private Object resolveValue(Setting setting, Object value) {
		// Returns the stored value unchanged. The setting argument is not used.
		return value;
	}
	
	/**
	 * Setters without a persist flag always commit the preference write.
	 */
	public void setBoolean(Integer id, Boolean value) { setValuePersisted(id, value, true); }
	public void setInt(Integer id, Integer value) { setValuePersisted(id, value, true); }
	public void setLong(Integer id, Long value) { setValuePersisted(id, value, true); }
	public void setString(Integer id, String value) { setValuePersisted(id, value, true); }
	/**
	 * Stores value.toString(), which getDistanceUnit later passes to valueOf.
	 */
	public void setDistanceUnit(Integer id, UnitSystem value) { setValuePersisted(id, value.toString(), true); }
	
	/**
	 * Passing false writes into the preferences without committing, except for scope 1 and 2
	 * settings, which setValuePersisted always commits.
	 */
	public void setBooleanPersisted(Integer id, Boolean value, Boolean persisted) { setValuePersisted(id, value, persisted); }
	public void setIntPersisted(Integer id, Integer value, Boolean persisted) { setValuePersisted(id, value, persisted); }
	public void setLongPersisted(Integer id, Long value, Boolean persisted) { setValuePersisted(id, value, persisted); }
	public void setStringPersisted(Integer id, String value, Boolean persisted) { setValuePersisted(id, value, persisted); }
	
	public void setByServerName(String name, Object value) {
		// Looks up the name first as a server key and then as a preference name on
		// app.getAlarmScheduler(), and writes through that object's persisted setters with a
		// commit. Unlike server JSON values, no scale is applied. An unknown name does nothing.
		try {
			Setting setting = null; 
			setting = app.getAlarmScheduler().getSettingByServerName(name); if (setting == null)
				setting = app.getAlarmScheduler().getSettingByPersistName(name); if (setting != null) {
				// Strings are converted to the setting's type: "TRUE" gives true for type 0 and
				// "15" gives 15 for type 2. A string that does not parse is dropped without a log,
				// and any other class is logged as the wrong type.
				if (setting.maxValue == 0) { if (value instanceof Boolean) 
					app.getAlarmScheduler().setBooleanPersisted(setting.minValue, (Boolean) value, true); else if (value instanceof String)
					app.getAlarmScheduler().setBooleanPersisted(setting.minValue, ((String) value).equalsIgnoreCase("true"), true); 
					else Logger.log("Wrong type for setting " + name); 
				} else if (setting.maxValue == 1) { if (value instanceof String)
					app.getAlarmScheduler().setStringPersisted(setting.minValue, (String) value, true); 
					else Logger.log("Wrong type for setting " + name);
				} else if (setting.maxValue == 2) { if (value instanceof Integer) 
					app.getAlarmScheduler().setIntPersisted(setting.minValue, (Integer) value, true); else if (value instanceof String)
					try { app.getAlarmScheduler().setIntPersisted(setting.minValue, Integer.parseInt((String) value), true); }
					catch (NumberFormatException e) { }
					else Logger.log("Wrong type for setting " + name); 
				} else if (setting.maxValue == 3) { if (value instanceof Long)
					app.getAlarmScheduler().setLongPersisted(setting.minValue, (Long) value, true); else if (value instanceof String)
					try { app.getAlarmScheduler().setLongPersisted(setting.minValue, Long.parseLong((String) value), true); }
					catch (NumberFormatException e) { }
					else Logger.log("Wrong type for setting " + name); 
				}
			}
		} catch (Throwable t) { Logger.logException(t); }
	}
	
	public void resetToDefault(Integer id) {
		// Writes the registered default back through the normal setter. It commits, validates and
		// runs side effects just like a local change, and it marks scope 1 or 2 settings as set
		// locally.
		setValuePersisted(id, ((Setting) settingsById.get(id)).extra, true);
	}
	
	protected void setValue(Integer id, Object value) {
		setValuePersisted(id, value, true);
	}
	
	protected void setValuePersisted(Integer id, Object value, Boolean persist) {
		// An unknown id makes setting null, and the next access throws NullPointerException.
		Setting setting = (Setting) settingsById.get(id);
		Object validatedValue = validateValue(setting, value);
		// A setting with an empty preference name is kept in memory only and goes back to its
		// default on restart.
		if (setting.text.length() > 0) {
			switch (setting.maxValue) { 
				case 0: app.getPreferences().putBoolean(setting.text, (Boolean) validatedValue); break;
				case 1: app.getPreferences().putString(setting.text, (String) validatedValue); break;
				case 2: app.getPreferences().putInt(setting.text, (Integer) validatedValue); break;
				case 3: app.getPreferences().putLong(setting.text, (Long) validatedValue); break;
			}
		}
		// A change to a scope 1 or 2 setting forces a commit and records the local change, which
		// later turns off the matching server pass in applyWifiFirstTime or fetchServerSettings.
		if (setting.value == 1) {
			app.getPreferences().putBoolean("SettingsWifiFirstTime", false);
			persist = true;
		} else if (setting.value == 2) {
			app.getPreferences().putBoolean("AllowWifiScreenSetLocally", true);
			persist = true;
		}
		if (persist) {
			app.getPreferences().commit();
		}
		if (setting.data != null) { Logger.log("APP Set " + setting.hint + " (local): " + validatedValue.toString() + " from " + setting.data.toString()); }
		// data is replaced after the preference write, and side effects run last, so they see the
		// new value through the getters.
		setting.data = validatedValue;
		applySideEffects(setting, validatedValue);
	}
	
	private void loadPersistedValue(Setting setting) {
		try {
			// Called once per setting from applySettings. Any exception is logged, and that
			// setting keeps the value it had.
			if (setting.text.length() > 0) {
				Object value = setting.data; 
				switch (setting.maxValue) { 
					case 0: value = app.getPreferences().getBoolean(setting.text, (Boolean) value); break;
					case 1: value = app.getPreferences().getString(setting.text, (String) value); break;
					case 2: value = app.getPreferences().getInt(setting.text, (Integer) value); break;
					case 3: value = app.getPreferences().getLong(setting.text, (Long) value); break;
				}
				setting.data = value;
			}
		}
		catch (Exception e) { Logger.logException(e); } 
	}
		
	private Boolean applyServerValue(Setting setting, JSONObject serverJson) {
		try {
			String serverKey = setting.key;
			// The "multiply" flag is read from the top-level JSON before any descent and defaults
			// to true. If it is false, numbers are stored unscaled, so "pni": 5 gives 300000 ms
			// when scaled and 5 when not.
			Boolean isMultiply = serverJson.has("multiply") ? serverJson.getBoolean("multiply") : true;
			// check for hierarchical keys
			if (serverKey.contains("/")) {
				String[] serverNames = serverKey.split("/");
				serverKey = serverNames[serverNames.length - 1]; 
				for (Integer index = 0; index < serverNames.length - 1; index++) {
					if (!serverJson.has(serverNames[index])) { serverKey = ""; break;}
					serverJson = serverJson.getJSONObject(serverNames[index]);
				}
			}
			// apply the server key to the value
			if (serverKey.length() > 0 && serverJson.has(serverKey)) {
				Object value = null;
				switch (setting.maxValue) {
					case 0: value = serverJson.getBoolean(serverKey); break;
					case 1: value = serverJson.getString(serverKey); break;
					// The int product is formed as a long and then cast. So 3000000 with scale
					// 1000 gives 3000000000, which becomes -1294967296 after the cast.
					case 2: value = (int) (serverJson.getInt(serverKey) * (isMultiply ? setting.counter : 1L)); break;
					case 3: value = serverJson.getLong(serverKey) * (isMultiply ? setting.counter : 1L); break;
				}
				// make sure the returned value is valid
				value = validateValue(setting, value);
				// save the persisted value
				if (setting.text.length() > 0) {
					switch (setting.maxValue) { 
						case 0: app.getPreferences().putBoolean(setting.text, (Boolean) value); break;
						case 1: app.getPreferences().putString(setting.text, (String) value); break;
						case 2: app.getPreferences().putInt(setting.text, (Integer) value); break;
						case 3: app.getPreferences().putLong(setting.text, (Long) value); break;
					}
				}
				// a first time setting was applied
				if (setting.value == 1) {
					// A server-applied scope-1 value also ends first-time passes for later
					// applyWifiFirstTime calls.
					app.getPreferences().putBoolean("SettingsWifiFirstTime", false);
				}
				Logger.log("APP Set " + setting.hint + " (server): " + value.toString() + " from " + setting.data.toString());
				// The old value is logged before data is replaced, and side effects run after the
				// store so they read the new value.
				setting.data = value;
				// apply side effects
				applySideEffects(setting, value);
				// something was applied
				return true;
			}
		} catch (Exception e) { Logger.logException(e); } 
		// nothing was applied
		return false;
	}
	
	private Object validateValue(Setting setting, Object value) {
		try {
			// Only ids 88, 103 and 1000 to 1040 are adjusted. Every other value is returned
			// unchanged. For id 88, a non-empty pattern must fully match the package name, so
			// ".*wifi2" matches a name ending in "wifi2".
			if (setting.minValue == 88) { 
				// a non empty active pattern must match the package name, otherwise the current value stays
				String activePattern = (String) value;
				Pattern pattern = Pattern.compile(activePattern);
				Matcher matcher = pattern.matcher(AppInfoHelper.getPackageName2());
				if (activePattern.length() > 0 && !matcher.matches())
					value = setting.data;
			} else if (setting.minValue == 103) {
				// validate scouts exclude pattern, if "*" assume the default is requested
				if (((String) value).equals("*")) value = setting.extra;
			} else if (setting.minValue >= 1000 && setting.minValue <= 1040) {
				// generate server name from key
				Long key = (long) (setting.minValue - 1000);
				String server = (String) value;
				value = app.getCacheStore().buildServerUrl(key, server);
			}
		} catch (Exception e) { Logger.logException(e); }
		// If any step throws, the exception is logged and the incoming value is returned as given.
		return value;
	}

	private void applySideEffects(Setting setting, Object value) {
		try {
			// Side effects are chosen by id. Ids without a branch change only the stored value.
			if (setting.minValue == 57 || setting.minValue == 58 || setting.minValue == 59 
					|| setting.minValue == 60 || setting.minValue == 61) {
				app.getWatermarkAlerter().alertWatermarkMessage();
			} else if (setting.minValue == 150 || setting.minValue == 151 || setting.minValue == 152 
					|| setting.minValue == 153 || setting.minValue == 154) {
				app.getFrequentsTracker().scheduleTick();
			} else if (setting.minValue == 62 || setting.minValue == 68) {
				app.getSignalMonitor().evaluatePolicies();
			} else if (setting.minValue == 63 || setting.minValue == 64 || setting.minValue == 65 
					|| setting.minValue == 66 || setting.minValue == 67) {
				// a resume condition turns the policy resume on
				setValue(62, true);
				app.getSignalMonitor().evaluatePolicies();
			} else if (setting.minValue == 69 || setting.minValue == 70 || setting.minValue == 71 
					|| setting.minValue == 72 || setting.minValue == 73) {
				// a suspend condition turns the policy suspend on
				setValue(68, true);
				app.getSignalMonitor().evaluatePolicies();
			} else if (setting.minValue == 89 || setting.minValue == 90 || setting.minValue == 91 
					|| setting.minValue == 103 || setting.minValue == 104) {
				app.getApprovalConfig().refreshScouts();
			} else if (setting.minValue == 77) {
				// Only takes effect when vehicle detection exists and is enabled. Otherwise the
				// new interval simply stays stored.
				if (app.getVehicleDetection() != null && app.getVehicleDetection().isEnabled()) 
					app.getVehicleDetection().requestUpdates(true);
			} else if (setting.minValue >= 1000 && setting.minValue <= 1040) {
				// Each of the 41 server URL slots shares one reset, so the cached URLs are rebuilt
				// from the new values.
				app.getCacheStore().resetServerUrls();
			} else if (setting.minValue == 195) {
				app.getWifiHistory().checkEnforcement();
			} else if (setting.minValue == 225 || setting.minValue == 226 || setting.minValue == 177) {
				app.getApprovalStore().updateDelays();
			} else if (setting.minValue == 243) {
				app.getScanCache().loadHotspotFlag();
			}
		} catch (Exception e) { Logger.logException(e); } 
	}
	
	/////////////////////////////
	// CLASS HELPER METHODS
	/////////////////////////////
	
	private ArrayList parseTimedEntries(String value) { 
		// The format is "label" or "label,total,count", with entries separated by ";". For
		// example, "a;b,10,2" gives counter a, and counter b with total 10 and count 2. An entry
		// with two or more than three fields is skipped. An empty string gives an empty list.
		ArrayList arrayList = new ArrayList(); 
		try {
			if (value.length() > 0) { 
				for (String rawEntry : value.split(";")) {
					String[] entry = rawEntry.split(",");
					Counter counter = new Counter(this);
					if (entry.length == 1 || entry.length == 3) {
						counter.label = entry[0];
						if (entry.length == 3) {
							// A number that fails to parse ends the whole parse, but the entries
							// added so far are still returned.
							counter.total = Long.parseLong(entry[1]);
							counter.count = Long.parseLong(entry[2]);
						}
						arrayList.add(counter);
					}
				}
			}
		} catch (Exception e) { 
			Logger.logException(e); 
		}
		return arrayList;
	}
	
	public ArrayList parseLocationFilters(String value) { 
		// Each ";" entry is either a region with optional time and duration (1 or 3 fields) or a
		// bounding box with optional time and duration (4 or 6 fields). Entries with any other
		// count are skipped. A parse failure stops the loop but keeps the entries already added.
		ArrayList arrayList = new ArrayList(); 
		try {
			if (value.length() > 0) { 
				for (String rawEntry : value.split(";")) {
					String[] entry = rawEntry.split(",");
					LocationFilter filter = new LocationFilter(this);
					if (entry.length == 1 || entry.length == 3 || entry.length == 4 || entry.length == 6) {
						if (entry.length == 1 || entry.length == 3) {
							// A region is split on "-". For example, "NA-US-CA-Oakland" gives
							// continent NA, country US, state CA and city Oakland.
							String[] parts = entry[0].split("-");
							filter.continent = parts[0];
							if (parts.length > 1) filter.country = parts[1];
							if (parts.length > 2) filter.state = parts[2];
							if (parts.length > 3) filter.city = parts[3];
							// A third part longer than two characters is taken as a city, so
							// "EU-FR-Paris" gives city Paris and an empty state.
							if (filter.state.length() > 2) { filter.city = filter.state; filter.state = ""; }
							if (entry.length == 3) {
								filter.time = Long.parseLong(entry[1]);
								filter.duration = Long.parseLong(entry[2]);
							}
						} else if (entry.length == 4 || entry.length == 6) {
							// Bounding boxes are read in the order west, south, east, north, for
							// example "-122.5,37.7,-122.3,37.8", followed by the optional time and
							// duration as longs.
							filter.west = Double.parseDouble(entry[0]);
							filter.south = Double.parseDouble(entry[1]);
							filter.east = Double.parseDouble(entry[2]);
							filter.north = Double.parseDouble(entry[3]);
							if (entry.length == 6) {
								filter.time = Long.parseLong(entry[4]);
								filter.duration = Long.parseLong(entry[5]);
							}
						}
						arrayList.add(filter);
					}
				}
			}
		} catch (Exception e) { 
			Logger.logException(e); 
		}
		return arrayList;
	}
	
}
