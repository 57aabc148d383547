/*
 * Picks one of a fixed list of VPN controllers and records which one is running under the
 * VpnActiveProvider preference. startVpn parses a name:options string, given or taken from
 * scheduler setting 50, and finds the controller whose getName matches case-insensitively. It
 * records that controller only if start returns true. stopVpn passes options to the recorded
 * controller and clears the record when stop succeeds or no controller matches. The record starts
 * empty until loadActiveProvider restores it.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class VpnManager {
	private String activeProvider = "";
    private AppManager hub = null;
	private ArrayList providers = new ArrayList();
	
	public VpnManager(AppManager context) {
		try {
			hub = context;
			
			providers.add(new IntentVpnControl(hub));
			providers.add(new OpenVpnControl(hub));
			providers.add(new FSecureVpnControl(hub));
			providers.add(new TunnelVpnControl(hub));
		}
		catch (Exception ex) {
			Logger.logError(ex);
		}
	}
	
	public void loadActiveProvider() {
		activeProvider = hub.getPreferences().getString("VpnActiveProvider", activeProvider);
	}
	
	public Boolean isProviderAllowed(String provider) {
		String enabledRules = hub.getAlarmScheduler().getString(51);
		
		// An empty rule or All allows every provider. Otherwise it is a case-insensitive substring
		// test: rules OpenVpn,Tunnel allow tunnel and also any name contained in that text.
		if (enabledRules.length() == 0 || enabledRules.equalsIgnoreCase("All"))
			return true;
			
		if (enabledRules.toLowerCase().indexOf(provider.toLowerCase()) >= 0)
			return true;
		
		return false;
	}
	
	public Boolean isActive() {
		return activeProvider.length() > 0;
	}
	
	public void startVpn(String providerArg) {
		try {
			// Only start when no provider is active
			if (activeProvider.length() == 0) {
				// Use the default provider if no argument was specified
				String providerExec = providerArg;
				String provider = "";

				if (providerArg.length() == 0)
					providerExec = hub.getAlarmScheduler().getString(50);

				// Splits only at a first colon past index 0. OpenVpn: profile1 gives name OpenVpn
				// and options profile1. Text with no colon is all name with empty options, and :x
				// stays whole as the name.
				Integer offset = providerExec.indexOf(":");
				if (offset > 0) {
					provider = providerExec.substring(offset + 1).trim();
					providerExec = providerExec.substring(0, offset).trim();
				}

				if (providerExec.length() > 0) {
					Logger.log("Start VPN: " + providerExec + " " + Logger.formatValue(provider));

					for (Object iface : providers) {
						VpnProvider vpn = ((VpnProvider)iface);

						if (vpn.getName().equalsIgnoreCase(providerExec)) {
							if (vpn.start(provider)) {
								Logger.log("VPN started");
								activeProvider = providerExec;
								hub.getPreferences().putString("VpnActiveProvider", activeProvider);
								hub.getPreferences().commit();
							}

							// Stops at the first name match whether or not start succeeded, so a
							// failed start is never retried with another controller.
							break;
						}
					}

					if (activeProvider.length() == 0)
						Logger.log("VPN failed to start");
				}
				else {
					Logger.log("VPN has no provider for \"" + providerExec + "\"");
				}
			}
			else {
				Logger.log("VPN already active");
			}
		}
		catch (Exception ex) {
			Logger.logError(ex);
		}
	}
	
	public void stopVpn(String providerExec) {
		try {
			if (activeProvider.length() > 0) {
				Logger.log("Stop VPN: " + activeProvider + " " + Logger.formatValue(providerExec));
				Boolean providerFound = false;
				
				for (Object iface : providers) {
					VpnProvider vpn = ((VpnProvider)iface);
					
					if (vpn.getName().equalsIgnoreCase(activeProvider)) {
						providerFound = true;
						
						if (vpn.stop(providerExec)) {
							Logger.log("VPN stopped");
							activeProvider = "";
							hub.getPreferences().putString("VpnActiveProvider", activeProvider);
							hub.getPreferences().commit();
						}
						break;
					}
				}
				
				// An unmatched recorded name is cleared so that isActive turns false.
				if (!providerFound) {
					Logger.log("VPN has no provider for \"" + activeProvider + "\"");
					activeProvider = "";
					hub.getPreferences().putString("VpnActiveProvider", activeProvider);
					hub.getPreferences().commit();
				}
				
				if (activeProvider.length() > 0)
					Logger.log("VPN failed to stop");
			}
			else {
				Logger.log("VPN not active");
			}
		}
		catch (Exception ex) {
			Logger.logError(ex);
		}
	}
}
