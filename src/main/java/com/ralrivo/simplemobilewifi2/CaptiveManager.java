package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

/** Finds captive portals on the connected Wi-Fi and signs in to them; owns the captive check thread */
public class CaptiveManager {

	// owner
	final AppManager appContext;

	// check state
	Boolean captiveResult = false;
	Boolean needsLogin = false;
	Thread checkThread = null;
	Long checkThreadId = 0L;
	String walledGardenPage = "";

	// check timing
	Long captiveRetryMs = 60000L;
	Long pollIntervalMs = 500L;
	Long oneSecondMs = 1000L;
	Long fiveSecondMs = 5000L;
	Long fiveSecondsMs2 = 5000L;
	Long tenSecondMs = 10000L;
	Long twentySecondMs = 20000L;
	Long thirtySecondMs = 30000L;
	Long fiftySecondMs = 50000L;
	Long oneMinuteMs = 60000L;
	Long fiveCount = 5L;

	// private fields
	private String captiveSsid = "";
	private String captiveBssid = "";
	private String captiveUrl = "";
	private String configSource = "";
	private Boolean captiveChecked = false;
	private Boolean loginAttempted = false;
	private Boolean uploadEnabled = false;
	private Boolean backgroundEnabled = false;
	private TemplateParser templateParser;
	private CaptivePortalHelper captivePortalHelper;
	private CaptivePageManager captivePageManager;
	private WisprHandler wisprHandler;

	// constructor
	public CaptiveManager(AppManager app) {
		this.appContext = app;
		this.templateParser = new TemplateParser(app);
		this.captivePortalHelper = new CaptivePortalHelper(app);
		this.captivePageManager = new CaptivePageManager(app);
		this.wisprHandler = new WisprHandler(app);
		ListenerDispatcher.addListener(new AppPauseListener(this));
	}

	/** Captive check log line */
	public static void appendLog(String line) {
		Logger.log("CAP " + line);
	}

	/** Text that may hold credentials, masked for the log */
	public static String describeCached(String value) {
		return Logger.mask(value);
	}

	public TemplateParser getTemplateParser() { return templateParser; }
	public CaptivePortalHelper getCaptivePortalHelper() { return captivePortalHelper; }
	public CaptivePageManager getCaptivePageManager() { return captivePageManager; }
	public BxLibrary getAppInfo() { return BxLibrary.getLibrary(); }
	public String getDefaultConfig() { return ""; }
	public void setConfigSource(String source) { configSource = source; }
	public void setUploadEnabled(Boolean enable) { uploadEnabled = enable; }
	public void setBackgroundEnabled(Boolean enable) { backgroundEnabled = enable; }

	/** Captive sign in is switched on (setting 82) */
	Boolean isCheckEnabled() {
		return appContext.getAlarmScheduler().getBoolean(82);
	}

	/** Starts a captive check of the connected Wi-Fi, replacing a running one */
	public void refreshCaptive() {
		if (!backgroundEnabled) return;
		CaptiveCheckThread thread = new CaptiveCheckThread(this);
		checkThread = thread;
		checkThreadId = thread.getId();
		thread.start();
	}

	public void stop() {
		Thread thread = checkThread;
		checkThread = null;
		checkThreadId = 0L;
		if (thread != null) thread.interrupt();
	}

	/** Posts the pending uploads, e.g. when the app pauses */
	public void flush() {
		if (uploadEnabled) appContext.getCacheStore().flush();
	}

	public Boolean isReady() { return checkThread == null; }
	public Boolean isCaptiveActive() { return hasCaptiveBssid(); }
	public Boolean isCaptiveStillAvailable() { return captiveSsid.equals(appContext.getScanCache().getConnectedSsid()); }
	public Boolean isCaptive() { return hasCaptiveBssid(); }
	public Boolean isCaptiveChecked() { return captiveChecked; }
	public Boolean isPortalSignInPending() { return hasCaptiveBssid() && !loginAttempted; }
	Boolean hasCaptiveBssid() { return captiveBssid.length() > 0; }
	String getCaptiveSsid() { return captiveSsid; }
	String getCaptiveBssid() { return captiveBssid; }
	void setCaptiveChecked(Boolean checked) { captiveChecked = checked; }
	void setCaptiveUrl(String url) { captiveUrl = url; }
	void setLoginAttempted(Boolean attempted) { loginAttempted = attempted; }

	/** Automatic sign in is allowed where the network is preapproved, and with setting 83 once the user signed in there */
	Boolean isCaptiveNetwork(String ssid) {
		return appContext.getCallStats().findPreapproved(captiveBssid, ssid, 0.0, 0.0, 0L) != null
				&& (!appContext.getAlarmScheduler().getBoolean(83) || appContext.getSignInHistory().containsSsid(ssid));
	}

	/** Leaving is possible when there is mobile signal to fall back to */
	Boolean canLeaveNetwork() {
		return appContext.getCellular().getSignal() > 0;
	}

	void leaveNetwork() {
		appendLog("Leave captive network " + captiveSsid);
		appContext.getApprovalManager().disconnect();
	}

	/** The url the portal intercepted */
	public String getOriginatingServer() {
		return appContext.getAlarmScheduler().getString(113);
	}

	/** Loads a portal page (posting params when set), following redirects */
	public String postRequest(String url, String params, Integer retries) {
		return appContext.getCacheStore().sendRequestWithMap(url, params, retries < 0 ? HttpPostClient.getMaxRetries() : retries, 15000, 15000, true, "", "", "", "", false);
	}

	/** Notes the reply to a sign in post in the portal report */
	public void inspectResponse(String body, String url, String header) {
		captivePortalHelper.appendLine("Response from " + url + (header.length() > 0 ? "\n" + header : ""));
		if (body.contains(appContext.getAlarmScheduler().getString(174))) appendLog("Sign in reached the internet");
	}

	/** Saved captive input values are kept encrypted */
	public String decodeValue(String value) {
		try {
			return Crypto.decrypt(value);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Loads the captive check url (setting 113); a reply without the signature (setting 174)
	 * is a portal. needsLogin tells whether the check got a reply. With login set the portal
	 * page is handed to the WISPr handler and the check repeated.
	 */
	void performCaptiveCheck(Boolean login) {
		String url = appContext.getAlarmScheduler().getString(113);
		String signature = appContext.getAlarmScheduler().getString(174);
		String page = postRequest(url, "", -1);
		needsLogin = page.length() > 0;
		if (!needsLogin) {
			appendLog("Captive check got no reply");
			return;
		}
		if (page.contains(signature)) {
			walledGardenPage = "";
			if (hasCaptiveBssid()) onSignedIn();
			return;
		}
		String finalUrl = appContext.getCacheStore().resolveRedirect(url);
		captiveResult = true;
		walledGardenPage = page;
		captiveSsid = appContext.getScanCache().getConnectedSsid();
		captiveBssid = appContext.getScanCache().getConnectedBssid();
		if (captiveBssid.length() == 0) captiveBssid = "any";
		setCaptiveUrl(finalUrl);
		captivePageManager.addPage("Captive", url, "", finalUrl, appContext.getCacheStore().getResponseHeader(finalUrl), page);
		appendLog("Captive portal at " + describeCached(finalUrl));
		if (login) {
			setLoginAttempted(true);
			appContext.getController().setState(1);
			captivePortalHelper.clear();
			captivePortalHelper.appendHeader(captiveSsid);
			wisprHandler.reset();
			wisprHandler.handlePortalPage(finalUrl, page, appContext.getReportBuilder().getUsername(), appContext.getReportBuilder().getPassword(), "");
			if (postRequest(url, "", -1).contains(signature)) onSignedIn();
		} else {
			promptSignIn();
		}
	}

	public void clearCaptive() {
		captiveSsid = "";
		captiveBssid = "";
		captiveResult = false;
		setCaptiveChecked(false);
		setLoginAttempted(false);
	}

	/** A portal needs signing in: the state says so, and tells the user */
	public void promptSignIn() {
		appContext.getController().setState(2);
	}

	/** Server url pinged end to end once signed in */
	public String getPingUrl(Long mid) {
		return appContext.getCacheStore().getServerUrl(mid);
	}

	public String fetch(String url) {
		return appContext.getCacheStore().fetch(url);
	}

	public JSONObject parseJson(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** The portal lets traffic through */
	void onSignedIn() {
		appendLog("Signed in to " + captiveSsid + " at " + describeCached(captiveUrl));
		captiveBssid = "";
		walledGardenPage = "";
	}

	void saveCaptiveState() {
		appContext.getPreferences().putString("CaptiveSsid", captiveSsid);
		appContext.getPreferences().putString("CaptiveUrl", captiveUrl);
		appContext.getPreferences().putBoolean("CaptiveChecked", captiveChecked);
		appContext.getPreferences().commit();
	}

	/** Sends a captive report (label and text) to the server */
	void report(String label, String text) {
		appContext.getCacheStore().sendMessage(label + ": " + text + (configSource.length() > 0 ? "\nConfig: " + configSource : ""));
	}
}
