package com.ralrivo.simplemobilewifi2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralrivo.simplemobilewifi2.BxApproval.ConnectedState;

import java.util.regex.Pattern;

public class EnforcementManager
{
	static AppManager app = null;
	private static NoOpServiceListener enforcementListener = null;

	private Handler handler = new Handler(Looper.getMainLooper());
	private Boolean wifiEnabled = false;
	private String lastSsid = "";
	private String lastScanSsid = "";
	private String scanSsid = "";
	private Boolean wasAssociated = false;
	private String pendingSsid = "";
	private Runnable checkTask = new ServiceStopTask(this);

	public EnforcementManager(AppManager appContext)
	{
		try {
			app = appContext;
			
			if (isEnforcementActive()) {
				registerListener();
			}

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void onStart()
	{
	}

	private void registerListener()
	{
		if (enforcementListener == null) {
			Logger.log("Register enforcement events");

			enforcementListener = new ForwardingListener(this);
			app.getListenerDispatcher();
			ListenerDispatcher.addListener(enforcementListener);
		}
	}

	public void onScanResults()
	{
		checkEnforcement();
	}

	public void onNetworkChanged()
	{
		checkEnforcement();
	}

	public void onSsidChanged(String ssid)
	{
		checkEnforcement();
	}

	public void onConnectivityChanged()
	{
		checkEnforcement();
	}

	public void onWifiStateChanged()
	{
		checkEnforcement();
	}

	public void onConnectionStateChanged(ConnectedState prevState, ConnectedState curState)
	{
		if (curState == ConnectedState.CONNECTING
		|| curState == ConnectedState.VERIFYING
		|| curState == ConnectedState.TESTING_QUALITY
		|| curState == ConnectedState.ATTEMPTING_SIGN_IN
		|| curState == ConnectedState.SIGN_IN_REQUIRED
		|| curState == ConnectedState.POOR_CONNECTION
		|| curState == ConnectedState.SLOW_INTERNET
		|| curState == ConnectedState.NO_INTERNET
		|| curState == ConnectedState.CONNECTED
		)
			checkEnforcement();
	}

	public void onScreenChanged()
	{
		checkEnforcement();
	}

	public void onTimerTick()
	{
		checkEnforcement();
	}
	
	public void recordEnforcementStart()
	{
		try {
			app.getPreferences().putLong("EnforcementTicks", Clock.getCurrentTime());
			app.getPreferences().putLong("EnforcementConnectTicks", 0L);
			app.getPreferences().commit();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void endEnforcement()
	{
		try {
			Logger.log("APP Enforcement ends");

			app.getAlarmScheduler().setString(195, "none");
			app.getAlarmScheduler().resetToDefault(196);
			app.getAlarmScheduler().resetToDefault(197);
			app.getAlarmScheduler().resetToDefault(198);
			app.getAlarmScheduler().resetToDefault(232);
			app.getAlarmScheduler().resetToDefault(233);
			app.getAlarmScheduler().resetToDefault(199);
			app.getAlarmScheduler().resetToDefault(200);
			app.getAlarmScheduler().resetToDefault(201);
			app.getAlarmScheduler().resetToDefault(202);
			app.getAlarmScheduler().resetToDefault(203);
			app.getAlarmScheduler().resetToDefault(204);
			app.getAlarmScheduler().resetToDefault(205);
			app.getAlarmScheduler().resetToDefault(206);
			app.getAlarmScheduler().resetToDefault(228);
			app.getAlarmScheduler().resetToDefault(229);
			app.getAlarmScheduler().resetToDefault(230);
			app.getAlarmScheduler().resetToDefault(231);

			app.getNotificationHandler().cancelNotification(18038);

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setEnforcementType(String type)
	{
		try {
			app.getAlarmScheduler().setString(195, type);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	public void setDurationTicks(Long ticks)
	{
		try {
			app.getAlarmScheduler().setLong(199, ticks);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	public void setCellularFilter(String cellularFilter)
	{
		try {
			app.getAlarmScheduler().setString(200, cellularFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setNotification(String notificationTitle, String notificationText, String notificationScreen, String notificationIcon, Boolean notificationSound) {
		try {
			app.getAlarmScheduler().setStringPersisted(196, notificationTitle, false);
			app.getAlarmScheduler().setStringPersisted(197, notificationText, false);
			app.getAlarmScheduler().setStringPersisted(198, notificationScreen, false);
			app.getAlarmScheduler().setStringPersisted(232, notificationIcon, false);
			app.getAlarmScheduler().setBooleanPersisted(233, notificationSound, true);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setTimeFrame(Long startTime, Long endTime) {
		try {
			app.getAlarmScheduler().setLongPersisted(204, startTime, false);
			app.getAlarmScheduler().setLongPersisted(205, endTime, true);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setScreenOffOnly(Boolean screenOff)
	{
		try {
			app.getAlarmScheduler().setBoolean(206, screenOff);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	public void setScanSsidFilter(String ssidFilter)
	{
		try {
			app.getAlarmScheduler().setString(201, ssidFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setSsidNotInScanFilter(String ssidFilter)
	{
		try {
			app.getAlarmScheduler().setString(228, ssidFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setConnectDuration(Long connectDuration)
	{
		try {
			app.getAlarmScheduler().setLong(203, connectDuration);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setConnectedSsidFilter(String ssidFilter)
	{
		try {
			app.getAlarmScheduler().setString(202, ssidFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setNotConnectedSsidFilter(String ssidFilter)
	{
		try {
			app.getAlarmScheduler().setString(229, ssidFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setAutoConnectedSsidFilter(String ssidFilter)
	{
		try {
			app.getAlarmScheduler().setString(230, ssidFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void setManualConnectedSsidFilter(String ssidFilter)
	{
		try {
			app.getAlarmScheduler().setString(231, ssidFilter);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void startEnforcement()
	{
		try {
			Logger.log("APP Enforcement begins");

			wifiEnabled = false;
			lastSsid = "";
			lastScanSsid = "";
			scanSsid = "";
			wasAssociated = false;
			pendingSsid = "";

			recordEnforcementStart();
			registerListener();
			checkEnforcement();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	public Boolean isEnforcementActive()
	{
		try {
			String type = app.getAlarmScheduler().getString(195);
			if (type.equalsIgnoreCase("disable")
			|| type.equalsIgnoreCase("notify")) {
				return true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return false;
	}
	
	public Boolean isEnforcing()
	{
		try {
			if (isEnforcementActive()) {
				if (!shouldSkipEnforcement()) {
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return false;
	}

	public void scheduleCheck(Long connectDuration)
	{
		try {
			handler.removeCallbacks(checkTask);
			handler.postDelayed(checkTask, connectDuration);

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void checkEnforcement()
	{
		try {
			String type = app.getAlarmScheduler().getString(195);
			if (!type.equalsIgnoreCase("none")) {
				
				if (!app.getScanCache().isWifiEnabled() || !app.getScanCache().isConnected()) {
					if (wasAssociated || (pendingSsid.length() > 0 && !app.getScanCache().matchesPattern("", pendingSsid))) {
						// clear notification
						app.getNotificationHandler().cancelNotification(18038);
						wasAssociated = false;
						pendingSsid = "";
					}
				}
	
				if (app.getScanCache().isWifiEnabled()) {
					if (type.equalsIgnoreCase("disable") || type.equalsIgnoreCase("notify")) {
						if (isEndConditionMet()) {
							endEnforcement();
							return; // enforcement was ended
						}
		
						// check exemptions as final step
						if (!shouldSkipEnforcement()) {
							applyEnforcement(type);
						}
					} else {
						Logger.log("APP Enforcement type unknown: " + type);
					}
				}
				
				if (!app.getScanCache().isWifiEnabled() || !app.getScanCache().isConnected()) {
					wifiEnabled = app.getScanCache().isWifiEnabled();
					lastSsid = "";
				}
			}

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	private Boolean isEndConditionMet() {
		Boolean result = false;

		Long duration = app.getAlarmScheduler().getLong(199);
		Long enforcementTime = app.getPreferences().getLong("EnforcementTicks", 0L);
		if (enforcementTime < (Clock.getCurrentTime() - duration)) {
			Logger.log("APP Enforcement ends due to duration");
			result = true;
		} else {
			String cellularFilter = app.getAlarmScheduler().getString(200);
			if (cellularFilter.length() > 0) {
				String mccMnc = app.getSensorCollector().getMccMnc();
				if (!app.getPreferences().getString("EnforcementMccMnc", "").equals(mccMnc)) {
					app.getPreferences().putString("EnforcementMccMnc", mccMnc);
					app.getPreferences().commit();
				}
				if (mccMnc.length() > 0 && app.getSensorCollector().getSignal() > 0) {
					if (Pattern.compile(cellularFilter).matcher(mccMnc).matches()) {
						Logger.log("APP Enforcement ends due to cellular");
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	private Boolean shouldSkipEnforcement()
	{
		return isInTimeFrame()
			?	true
			:	isScreenOffExempt()
			?	true
			:	isSsidInScanExempt()
			?	true
			:	isSsidNotInScanExempt()
			?	true
			:	isConnectDurationExempt()
			?	true
			:	isConnectedSsidExempt()
			?	true
			:	isNotConnectedSsidExempt()
			?	true
			:	isAutoConnectedSsidExempt()
			?	true
			:	isManualConnectedSsidExempt()
			?	true
			:	false
			;
	}
			
	private Boolean isInTimeFrame()
	{
		Boolean timeFrame = false;
		
		Long now = Clock.getCurrentTime();
		Long timeframeStart = app.getAlarmScheduler().getLong(204);
		Long timeframeEnd = app.getAlarmScheduler().getLong(205);
		if (timeframeStart > 0 && timeframeEnd > timeframeStart) {
			Long day = now / (86400 * 1000); // 86400 = 1 day in seconds
			Long dayStartLong = day * (86400 * 1000);
			if (now >= dayStartLong + timeframeStart && now <= dayStartLong + timeframeEnd) {
				Logger.log("APP No enforcement due to time frame");
				timeFrame = true;
			}
		}
		
		return timeFrame;
	}

	private Boolean isScreenOffExempt()
	{
		Boolean screen = false;
		if (app.getAlarmScheduler().getBoolean(206)
		&& app.getHistoryTracker().isScreenOn()) {
			Logger.log("APP No enforcement due to screen off");
			screen = true;
		}

		return screen;
	}
	
	private Boolean isSsidInScanExempt()
	{
		Boolean scan = false;
		String ssidFilter = app.getAlarmScheduler().getString(201);
		if (ssidFilter.length() > 0) {
			Pattern compiledFilter = Pattern.compile(ssidFilter);
			for (RememberedNetwork scanResult: (java.util.ArrayList<RememberedNetwork>) app.getScanCache().scanNetworks(false)) {
				if (compiledFilter.matcher(scanResult.ssid).matches()) {
					Logger.log("APP No enforcement due to ssid in scan");
					scan = true;
					break;
				}
			}
		}

		return scan;
	}
	
	private Boolean isSsidNotInScanExempt()
	{
		Boolean scan = false;
		String ssidFilter = app.getAlarmScheduler().getString(228);
		if (ssidFilter.length() > 0) {
			Pattern compiledFilter = Pattern.compile(ssidFilter);
			for (RememberedNetwork scanResult: (java.util.ArrayList<RememberedNetwork>) app.getScanCache().scanNetworks(false)) {
				if (!scanResult.ssid.equals(scanSsid)) {
					if (compiledFilter.matcher(scanResult.ssid).matches()) {
						scanSsid = scanResult.ssid;
						pendingSsid = scanSsid;
						ssidFilter = "";
						break;
					}
				} else if (compiledFilter.matcher(scanResult.ssid).matches()) {
					ssidFilter = "";
				}
			}

			if (ssidFilter.length() > 0) {
				scanSsid = "";
				pendingSsid = "";
				Logger.log("APP No enforcement due to ssid not in scan");
				scan = true;
			}
		}

		return scan;
	}
	
	private Boolean isConnectDurationExempt()
	{
		Boolean connect = false;
		Long now = Clock.getCurrentTime();
		Long connectDuration = app.getAlarmScheduler().getLong(203);
		if (connectDuration > 0) {
			Long connectTime = app.getPreferences().getLong("EnforcementConnectTicks", 0L);
			if (!app.getScanCache().isConnected()) {
				if (connectTime != 0) {
					app.getPreferences().putLong("EnforcementConnectTicks", 0L);
					app.getPreferences().commit();
				}
				connect = true;
				Logger.log("APP No enforcement due to connect duration (not connected)");
			} else {
				if (connectTime == 0) {
					connectTime = now;
					app.getPreferences().putLong("EnforcementConnectTicks", connectTime);
					app.getPreferences().commit();
					scheduleCheck(connectDuration);
				}
	
				if (connectTime > 0) {
					if (connectTime > (now - connectDuration)) {
						connect = true;
						Logger.log("APP No enforcement due to connect duration");
					}
				}
			}
		}

		return connect;
	}

	private Boolean isConnectedSsidExempt()
	{
		Boolean connected = false;
		String ssidFilter = app.getAlarmScheduler().getString(202);
		if (ssidFilter.length() > 0) {
			if (!app.getScanCache().isConnected()) {
				connected = true;
				Logger.log("APP No enforcement due to ssid connected (not connected)");
			} else {
				Pattern compiledFilter = Pattern.compile(ssidFilter);
				if (compiledFilter.matcher(app.getScanCache().getConnectedSsid()).matches()) {
					connected = true;
					Logger.log("APP No enforcement due to ssid connected");
				}
			}
		}

		return connected;
	}

	private Boolean isNotConnectedSsidExempt()
	{
		Boolean connected = false;
		String ssidFilter = app.getAlarmScheduler().getString(229);
		if (ssidFilter.length() > 0) {
			if (!app.getScanCache().isConnected()) {
				connected = true;
				Logger.log("APP No enforcement due to ssid not connected (not connected)");
			} else {
				Pattern compiledFilter = Pattern.compile(ssidFilter);
				if (!compiledFilter.matcher(app.getScanCache().getConnectedSsid()).matches()) {
					connected = true;
					Logger.log("APP No enforcement due to ssid not connected (different ssid)");
				}
			}
		}

		return connected;
	}

	private Boolean isAutoConnectedSsidExempt()
	{
		Boolean connected = false;
		String ssidFilter = app.getAlarmScheduler().getString(230);
		if (ssidFilter.length() > 0) {
			if (!app.getScanCache().isConnected()) {
				connected = true;
				Logger.log("APP No enforcement due to ssid not automatically connected (not connected)");
			} else if (app.getWifiDatabase().getType().intValue() == 0) {
				connected = true;
				Logger.log("APP No enforcement due to ssid not automatically connected (manually connected)");
			} else {
				Pattern compiledFilter = Pattern.compile(ssidFilter);
				if (!compiledFilter.matcher(app.getScanCache().getConnectedSsid()).matches()) {
					connected = true;
					Logger.log("APP No enforcement due to ssid not automatically connected (different ssid)");
				}
			}
		}

		return connected;
	}

	private Boolean isManualConnectedSsidExempt()
	{
		Boolean connected = false;
		String ssidFilter = app.getAlarmScheduler().getString(231);
		if (ssidFilter.length() > 0) {
			if (!app.getScanCache().isConnected()) {
				connected = true;
				Logger.log("APP No enforcement due to ssid not manually connected (not connected)");
			} else if (app.getWifiDatabase().getType().intValue() != 0) {
				connected = true;
				Logger.log("APP No enforcement due to ssid not manually connected (automatically connected)");
			} else {
				Pattern compiledFilter = Pattern.compile(ssidFilter);
				if (!compiledFilter.matcher(app.getScanCache().getConnectedSsid()).matches()) {
					connected = true;
					Logger.log("APP No enforcement due to ssid not manually connected (different ssid)");
				}
			}
		}

		return connected;
	}

	private Boolean applyEnforcement(String type)
	{
		Boolean showNotification = true;

		if (type.equalsIgnoreCase("disable")) {
			Logger.log("APP Enforcement disable wifi");
			app.getScanCache().disableWifi();
			if (!app.getScanCache().isWifiEnabled()) {
				app.getApprovalManager().setDelay(0L);
			}

			wasAssociated = false;
			pendingSsid = "";

			// notify
			showNotification();

		} else if (type.equalsIgnoreCase("notify")) {
			if (app.getScanCache().isWifiEnabled() && !wifiEnabled) {
				Logger.log("APP Enforcement notify enabled");
			} else if (app.getScanCache().isConnected()
			&& !app.getScanCache().getConnectedSsid().equals(lastSsid)) {
				Logger.log("APP Enforcement notify associated");
			} else if (!lastScanSsid.equals(scanSsid)) {
				Logger.log("APP Enforcement notify scan");
			} else {
				showNotification = false;
			}
			
			if (showNotification) {

				wifiEnabled = app.getScanCache().isWifiEnabled();
				lastSsid = app.getScanCache().getConnectedSsid();
				lastScanSsid = scanSsid;
				wasAssociated = app.getScanCache().isConnected();

				// notify
				showNotification();
			}
		} else {
			Logger.log("APP Enforcement type unknown: " + type);
		}

		return showNotification;
	}

	private void showNotification() {
		try {
			String notificationTitle = app.getAlarmScheduler().getString(196);
			String notificationText = app.getAlarmScheduler().getString(197);
			String notificationScreen = app.getAlarmScheduler().getString(198);
			String notificationIcon = app.getAlarmScheduler().getString(232);
			Boolean notificationSound = app.getAlarmScheduler().getBoolean(233);

			String title = notificationTitle.replace("%SSID", app.getScanCache().getConnectedSsid());
			String text = notificationText.replace("%SSID", app.getScanCache().getConnectedSsid());

			String iconName = notificationIcon.length() == 0 ? "bx_enforcement_icon" : notificationIcon;

			Intent notificationIntent = app.getNotificationHandler().buildIntent(notificationScreen);

			if (text.length() > 0) {
				Logger.log("Notify enforcement");
				app.getNotificationHandler().postNotification(18038, title, text, app.getNotificationHandler().resolveIcon(iconName), true, notificationSound, notificationIntent);
			}
		} catch (Exception e) {
			Logger.logError(e, false);
		}
	}
}
