package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.Collection;

// This class updates the storage with the locations of learned WiFi networks
public class LocationHelper {
	// Define class variables
	private static AppManager controller = null;
	/**
	 * 15 * 60 * 1000 = 900000 ms. Stored entries younger than this are not rewritten.
	 */
	protected Long maxAgeMillis = 15L * 60L * 1000L;	// 15 minutes
	
	// Define class
	public LocationHelper(AppManager appController) {
		try {
			// The controller field is static, so each new instance replaces the reference for all
			// instances.
			controller = appController;
		} catch(Exception e) { Logger.logException(e); }
	}
	
	// Update hook (no action)
	public void onUpdate() {
	}
	
	// Refresh a list of nearby SSIDs
	public void refreshNearbyRecords(Double latitude, Double longitude, ArrayList<WifiNetwork> scanResults) {
		// Filter strange locations
		if(latitude == 0 && longitude == 0) return;		
		// Exactly 0,0 is treated as having no location fix. A null list falls back to the cached
		// scan.
		if(scanResults == null) scanResults = controller.getScanCache().scanNetworks(false);
				
		// Loop through all net records
		for(ConnectionInfo profile: (Collection<ConnectionInfo>) controller.getCallStats().getPreapproveds().values()) {
			// Only learned profiles count. The 0.01 degree box (about 1.1 km of latitude) is a
			// cheap pre-filter; the 100 m check below decides.
			if(profile.priority == Constants.TYPE_LEARNED && (Math.abs(profile.latitude - latitude) < 0.01) && (Math.abs(profile.longitude - longitude) < 0.01)) {
				// Check if within 100 meters
				long distance = GeoUtil.distanceMeters(profile.latitude, profile.longitude, latitude, longitude);
				if(distance > 100) continue;					
				
				// Get BSSID
				Boolean foundIt = false;
				String BSSID = "";
				// The first scan result whose SSID matches, ignoring case, gives the BSSID.
				// foundIt records whether the network is visible here.
				for(WifiNetwork scanres: scanResults) {
					if(profile.ssidFilter.equalsIgnoreCase(scanres.ssid)) {
						BSSID = scanres.bssid;
						foundIt = true;
						break;
					}
				}
				
				// Get record
				ConfidenceEntry rloc = controller.getSensorStats().findNearby("", profile.ssidFilter, profile.latitude, profile.longitude, 100L);
				
				// Update record
				if(rloc != null) {
					// rloc.time is in seconds, hence the * 1000 before comparing milliseconds. An
					// SSID-only entry with an empty BSSID is written, plus a BSSID entry when one
					// is known.
					if(rloc.time * 1000L < Clock.getCurrentTime() - maxAgeMillis) {
						controller.getSensorStats().recordConfidence("", profile.ssidFilter, profile.latitude, profile.longitude, foundIt);
						if(BSSID.length() > 0) controller.getSensorStats().recordConfidence(BSSID, profile.ssidFilter, profile.latitude, profile.longitude, foundIt);
					}
				} else {
					controller.getSensorStats().recordConfidence("", profile.ssidFilter, profile.latitude, profile.longitude, foundIt);
					if(BSSID.length() > 0) controller.getSensorStats().recordConfidence(BSSID, profile.ssidFilter, profile.latitude, profile.longitude, foundIt);
				}
			}
		}
	}
	
	// Update the LocationRecord table for the current network
	public void updateLocationRecord(ConnectionInfo profiledata, String BSSID, String SSID, Double latitude, Double longitude) {
		// Filter strange locations
		if(latitude == 0 && longitude == 0) return;
		if(profiledata.priority != Constants.TYPE_LEARNED) return;
		
		// Get record
		ConfidenceEntry rloc = controller.getSensorStats().findNearby(BSSID, SSID, latitude, longitude, 300L);
		
		// Force network to update
		if(rloc != null) {
			// The search radius is 300 m, wider than in refreshNearbyRecords, and the network is
			// always recorded as found.
			if(rloc.time * 1000L < Clock.getCurrentTime() - maxAgeMillis) controller.getSensorStats().recordConfidence(BSSID, SSID, latitude, longitude, true);
		} else {
			controller.getSensorStats().recordConfidence(BSSID, SSID, latitude, longitude, true);
		}
	}
	
	// Check whether the stored record reports the network as found
	public Boolean hasRecentEntry(String BSSID, String SSID, Double latitude, Double longitude) {
		// Filter strange locations
		if(latitude == 0 && longitude == 0) return false;
		
		// Query database		
		ConfidenceEntry rloc = controller.getSensorStats().findNearby(BSSID, SSID, latitude, longitude, 300L);
		if(rloc != null) {
			// An entry counts only if its verified value is positive.
			if(rloc.verified > 0) return true; else return false;
		} else return false;
	}
}
