package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Detects radio changes the app did not make and backs off automatic management. The backoff
 * expiry is kept in "DelayWifiDisablingTicks" and the number of interventions in
 * "DelayWifiDisablingCount".
 */
public class UserInterventionManager {
	// 1 = wifi forced on while connected, disabling is delayed
	// 2 = wifi forced off while not connected
	// 3 = wifi forced off while connected to a network that is not configured
	// 4 = wifi forced off while connected to a managed network
	// 5 = disconnection from a configured network detected
	private static Integer interventionState = 0;
    private static AppManager hub = null;

    public UserInterventionManager(AppManager context) {
    	hub = context;
    }
    
    public Boolean isEnabled() {
    	return true;
    }
    
	/**
	 * 0 means no delay, and any expiry not in the future counts as inactive.
	 */
	public Boolean isDelayActive() {
		if (hub.getPreferences().getLong("DelayWifiDisablingTicks", 0L) > Clock.getCurrentTime())
			return true;
		
		return false;
	}
	
	/**
	 * Clock ticks left until expiry. For example, expiry 5000 at time 3000 gives 2000. An expired
	 * or unset delay gives 0.
	 */
	public Long getDelayRemaining() {
		if (hub.getPreferences().getLong("DelayWifiDisablingTicks", 0L) > Clock.getCurrentTime())
			return hub.getPreferences().getLong("DelayWifiDisablingTicks", 0L) - Clock.getCurrentTime();
			
		return 0L;
	}
	
	/**
	 * Clearing the count makes the next intervention use the first interval again.
	 */
	public void resetIntervention() {
		// Only resets when flag 79 is set
		if (hub.getAlarmScheduler().getBoolean(79)) {
			Logger.log("Reset user intervention for allowing wifi");
			hub.getPreferences().putLong("DelayWifiDisablingTicks", 0L);
			hub.getPreferences().putInt("DelayWifiDisablingCount", 0);
			hub.getPreferences().commit();
		}
	}
	
	/**
	 * Each guard returns before any preference is written.
	 */
	public void checkIntervention() {
		if (!hub.getAlarmScheduler().getBoolean(79))
    		return;
		
		if (!hub.getAlarmScheduler().getBoolean(80))
   			return;

		if (!hub.getHistoryTracker().isReady())
			return;
		
		if (hub.getSystemInfo().isForeground())
			return;
		
		if (hub.getScanCache().isAssociatingConnected())
			return;
		
		if (hub.getScanCache().isDormantConnected())
			return;
		
    	// From here we can assume this is a natural transition and not automatic (user did something)
		
		Long delayTicks = hub.getPreferences().getLong("DelayWifiDisablingTicks", 0L); 
		
		// If connected with nothing pending we can flag it
		if (hub.getApprovalManager().getPendingTicks() == 0 && hub.getScanCache().isConnected()) {
			// Only an expiry that is set and already past triggers this. The count chooses the
			// interval: below scheduler int 227 it uses long 225, otherwise 226. For example, with
			// 227 = 3 the first three interventions get 225. The count only grows and is cleared
			// only by resetIntervention.
			if (delayTicks > 0 && delayTicks < Clock.getCurrentTime()) {
				Integer interventionCount = hub.getPreferences().getInt("DelayWifiDisablingCount", 0);
				Long interventionInterval = 0L;
				
				if (interventionCount < hub.getAlarmScheduler().getInt(227))
    				interventionInterval = hub.getAlarmScheduler().getLong(225);
    			else
    				interventionInterval = hub.getAlarmScheduler().getLong(226);
				
				interventionCount++;
				
				UserNotifier.showNotice("Possible user intervention detected, limiting radio management");
				Logger.log("APP Possible user intervention. Wifi radio was forced on so don't turn off when user wifi is enabled for " + FormatUtil.formatTimeSpan(interventionInterval, false) + " (count " + interventionCount.toString() + ")");
				interventionState = 1;

				hub.getPreferences().putLong("DelayWifiDisablingTicks", Clock.getCurrentTime() + interventionInterval);
    			hub.getPreferences().putInt("DelayWifiDisablingCount", interventionCount);
    			hub.getPreferences().commit();
    			
				// Non-zero pending ticks keep this branch from flagging again until they are
				// cleared.
				hub.getApprovalManager().setPendingTicks(Clock.getCurrentTime());
			}
		}
		else if (!hub.getScanCache().isConnected() && delayTicks == 0) {
			// Ensures that a next disconnection is not flagged, by placing a 1 tick expiration
			hub.getPreferences().putLong("DelayWifiDisablingTicks", 1L);
			hub.getPreferences().commit();
		}
	    
		// Statuses 5 and 7 are left alone
		Long netState = hub.getApprovalResult().getStatus();
		if (netState == 5L || netState == 7L) {
    		return;
		}
		
    	// Pending is cleared and locks are released even when the signal monitor is suspended.
    	if (hub.getApprovalManager().getPendingTicks() != 0 && !hub.getScanCache().isConnected()) {
    		// In this scenario application was forced off and device is disconnected
    		if (hub.getSignalMonitor().isSuspended()) {
    			// Radios are left alone while the signal monitor is enabled
    		}
    		else {
    			Long untilTicks = 0L;
    			Integer radioFlags = 0;
    			String bssid = "";
    			ConnectionInfo connected = hub.getApprovalResult().getCurrent();
    			
    			// Each case picks its expiry and radio flags from its own scheduler entries: 0/10,
    			// 1/11 or 2/12.
    			if (hub.getApprovalResult().getSsid().length() == 0) {
    				// If nothing was connected, suspend everything
					UserNotifier.showNotice("Possible user intervention detected, suspending all automatic functions");
    				Logger.log("APP Possible user intervention. Wifi radio was forced off but device was not connected, so suspend auto wifi (" + hub.getAlarmScheduler().getInt(10).toString() + ")");
    				interventionState = 2;
    				
					untilTicks = hub.getAlarmScheduler().getLong(0);
					radioFlags = hub.getAlarmScheduler().getInt(10);
    			}
    			else if (!hub.getWifiDatabase().isCreated() && connected == null) {
    				// If no configured network and no user connection, suspend everything
					UserNotifier.showNotice("Possible user intervention detected, suspending all automatic functions");
    				Logger.log("APP Possible user intervention. Wifi radio was forced off but device was connected to a configured, so suspend auto wifi (" + hub.getAlarmScheduler().getInt(11).toString() + ")");
    				interventionState = 3;
					
					untilTicks = hub.getAlarmScheduler().getLong(1);
					radioFlags = hub.getAlarmScheduler().getInt(11);
    			}
    			else {
    				// If network is configured, then connection means user intervented so stop automatic resume
					UserNotifier.showNotice("Possible user intervention detected, suspending all automatic functions");
    				Logger.log("APP Possible user intervention. Wifi radio was forced off and device was connected to a managed, so suspend auto wifi until device moves away from hotspot (" + hub.getAlarmScheduler().getInt(12).toString() + ")");
        			interventionState = 4;
        			
        			if (hub.getWifiDatabase().isManaged())
        				escalateIntervention(hub.getApprovalResult().getBssid());
        			
        			// countSessions looks for this same 24 at the end of a record's disassociate
        			// value.
        			hub.getApprovalResult().setDuration(24L);
    				untilTicks = hub.getAlarmScheduler().getLong(2);
    				bssid = hub.getApprovalResult().getBssid();
    				radioFlags = hub.getAlarmScheduler().getInt(12);
    			}

    			applyRadioFlags(untilTicks, bssid, radioFlags);
    		}
    	
    		// Clear the intervened command
    		hub.getApprovalManager().setPendingTicks(0L);
    	
    		// Try to force dispose any locks
    		LockManager.releaseWakeLock();
    		LockManager.releaseWifiLock();
    	}
    	else if (!hub.getScanCache().isStateConnecting() && !hub.getScanCache().isScanningConnected() && !hub.getApprovalManager().isPending()) {
    		// If a detachment from a configured network is detected, suspend activity until device connects to another AP
    		if (hub.getScanCache().isConnected() && hub.getWifiDatabase().isCreated() && hub.getApprovalResult().getBssid().length() > 0 && hub.getApprovalResult().getStatus() == 0L && !hub.getApprovalResult().isDisabled() && hub.getBatteryMonitor().hasScout("", hub.getApprovalResult().getBssid())) {
        		if (!hub.getSignalMonitor().isSuspended()) {	
          			UserNotifier.showNotice("Possible user intervention detected, suspending all automatic functions");
        			Logger.log("APP Possible user intervention. Disconnection detected and it's no longer configured, so suspend auto wifi until device moves away from hotspot (" + hub.getAlarmScheduler().getInt(13).toString() + ")");
        			interventionState = 5;

        			if (hub.getWifiDatabase().isManaged())
        				escalateIntervention(hub.getApprovalResult().getBssid());
        		
        			hub.getApprovalResult().setDuration(24L);
      				Long untilTicks = hub.getAlarmScheduler().getLong(2);
            	
    				applyRadioFlags(untilTicks, hub.getApprovalResult().getBssid(), hub.getAlarmScheduler().getInt(13));
        		}
    	
    			// Just in case it was left locked
        		LockManager.releaseWakeLock();
        		LockManager.releaseWifiLock();
    		}
    	}
	}
	
	/**
	 * Radio state is set with mode 2 before any radio is turned off. Bits: 1 wifi, 2 bluetooth, 4
	 * mobile data, 8 GPS, 16 NFC, 32 airplane. For example, flags 5 disable wifi and mobile data.
	 */
	private void applyRadioFlags(Long untilTicks, String bssid, Integer radioFlags) {
  		hub.getSignalMonitor().setRadioState(untilTicks, bssid, 2);
	  	 	            
     	if ((radioFlags & 1) > 0)
     		hub.getSignalMonitor().disableWifi();
     	
     	if ((radioFlags & 2) > 0)
     		hub.getSignalMonitor().disableBluetooth();
     	
     	if ((radioFlags & 4) > 0)
     		hub.getSignalMonitor().disableMobileData();

     	if ((radioFlags & 8) > 0)
     		hub.getSignalMonitor().disableGps();

     	if ((radioFlags & 16) > 0)
     		hub.getSignalMonitor().disableNfc();
      	
     	if ((radioFlags & 32) > 0)
     		hub.getSignalMonitor().disableAirplane();
	}
	
    /**
     * The count includes the current session. The higher threshold (int 28) is checked first and
     * blacklists the SSID/BSSID pair with no end. int 27 blacklists it for the short-strike span.
     * Both also add a BSSID-only entry.
     */
    private void escalateIntervention(String bssid) {
        Integer totalSessions = countSessions(hub.getApprovalResult().getBssid());
        totalSessions++;

    	// Add the networks to the blacklist after so many user interventions
    	if (totalSessions >= hub.getAlarmScheduler().getInt(28)) {
    		Logger.log("APP User intervention count: " + totalSessions.toString() + " is over the limit, so permanently blacklist it");
    		hub.getPrefsCache().blacklist(hub.getApprovalResult().getSsid(), hub.getApprovalResult().getBssid(), 0D, 0D, Long.MAX_VALUE, false, 10);
   			hub.getPrefsCache().blacklist("", hub.getApprovalResult().getBssid(), 0D, 0D, Clock.getCurrentTime() + hub.getWifiSummary().getInterventionShortStrikes(), false, 10);
    	}
    	else if (totalSessions >= hub.getAlarmScheduler().getInt(27)) {
    		Logger.log("APP User intervention count: " + totalSessions.toString() + " is over the limit, so temporarily blacklist it for " + FormatUtil.formatTimeSpan(hub.getWifiSummary().getInterventionShortStrikes()));
    		hub.getPrefsCache().blacklist(hub.getApprovalResult().getSsid(), hub.getApprovalResult().getBssid(), 0D, 0D, Clock.getCurrentTime() + hub.getWifiSummary().getInterventionShortStrikes(), false, 10);
    		hub.getPrefsCache().blacklist("", hub.getApprovalResult().getBssid(), 0D, 0D, Clock.getCurrentTime() + hub.getWifiSummary().getInterventionLongStrikes(), false, 10);
    	}
    	else {
    		Logger.log("APP User intervention count: " + totalSessions.toString());
    	}
    }

  	/**
  	 * Counts the stored records of the given BSSID whose ticks end in 24
  	 * 
  	 * @param bssid
  	 */
  	private Integer countSessions(String bssid) {
  		Integer totalSessions = 0;
  		
		for (SiteRecord bytesGroup : (Collection<SiteRecord>) hub.getCalendarStats().getVisiteds().values()) {
			if (!bytesGroup.region.equalsIgnoreCase(bssid))
				continue;
			
			for (TransactionRecord bytesRecord : (ArrayList<TransactionRecord>) bytesGroup.photos) {
				Long startTime = bytesRecord.disassociate % 100L;
				if (startTime.equals(24L))
					totalSessions++;
			}
		}
  		
  		return totalSessions;
  	}
}
