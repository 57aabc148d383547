package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

/**
 * Handles wifi related commands
 *
 */
public class WifiCommandHandler implements CommandHandler {
	/** Root application context pointer */
	private AppManager appContext = null;
	
	/**
	 * Create an instance of the handler
	 */
	public WifiCommandHandler(AppManager appContext) {
		this.appContext = appContext;
	}
	
	/**
	 * Process a command
	 * @param source Connection the command came from
	 * @param command Command to perform
	 * @param data Data passed with command
	 * @return true if command recognized
	 */
	@Override
	public Boolean handleCommand(Action source, String command, JSONObject data) {
		// Perform any processing
		try {
			// Disconnect
			if (command.equalsIgnoreCase("disconnect")) {
				appContext.getApprovalManager().sendEvent(18010, 7L);

				// Processed command
				return true;

			// Disable wifi
			} else if (command.equalsIgnoreCase("disablewifi")) {
				appContext.getScanCache().disableWifi();

				// Record change
				if (!appContext.getScanCache().isWifiEnabled()) {
					appContext.getApprovalManager().recordChange(0L);
				}

				// Processed command
				return true;

			// Enable wifi
			} else if (command.equalsIgnoreCase("enablewifi")) {
				appContext.getScanCache().enableWifi();

				// Record change
				if (appContext.getScanCache().isWifiEnabled()) {
					appContext.getApprovalManager().recordChange(Clock.getCurrentTime());
				}

				// Processed command
				return true;

			// Enforce wifi
			} else if (command.equalsIgnoreCase("enforcewifi")) {
				// Read settings
				String entryMode = data.optString("typ", "none");
				String entryTitle = data.optString("tit", "");
				String entryMessage = data.optString("mes", "");
				String entryReference = data.optString("url", "");
				String entryIcon = data.optString("icn", "");
				Boolean entrySound = data.optBoolean("snd", false);
				Long entryDelay = data.optLong("ent", 0L);
				String entryName = data.optString("enm", "");
				String entryStart = data.optString("exs", "");
				String entryEnd = data.optString("exe", "");
				Long exitDuration = data.optLong("exd", 0L);
				Long exitStart = data.optLong("exf", 0L);
				Long exitEnd = data.optLong("ext", 0L);
				Boolean exitOnce = data.optBoolean("exo", false);
				String exitName = data.optString("exn", "");
				String exitCode = data.optString("exc", "");
				String exitAction = data.optString("exa", "");
				String exitMessage = data.optString("exm", "");

				// Convert minutes to milliseconds
				entryDelay *= ((60L * 1000L));
				exitDuration *= ((60L * 1000L));
				exitStart *= ((60L * 1000L));
				exitEnd *= ((60L * 1000L));

				// Update history
				if (entryMode.equalsIgnoreCase("disable") || entryMode.equalsIgnoreCase("notify")) {
					// Configure history
					appContext.getWifiHistory().setEnforcementType(entryMode);
					appContext.getWifiHistory().setDurationTicks(entryDelay);
					appContext.getWifiHistory().setCellularFilter(entryName);
					appContext.getWifiHistory().setNotification(entryTitle, entryMessage, entryReference, entryIcon, entrySound);
					appContext.getWifiHistory().setTimeFrame(exitStart, exitEnd);
					appContext.getWifiHistory().setScreenOffOnly(exitOnce);
					appContext.getWifiHistory().setScanSsidFilter(entryStart);
					appContext.getWifiHistory().setSsidNotInScanFilter(exitName);
					appContext.getWifiHistory().setConnectDuration(exitDuration);
					appContext.getWifiHistory().setConnectedSsidFilter(entryEnd);
					appContext.getWifiHistory().setNotConnectedSsidFilter(exitCode);
					appContext.getWifiHistory().setAutoConnectedSsidFilter(exitAction);
					appContext.getWifiHistory().setManualConnectedSsidFilter(exitMessage);

					// Check history now
					appContext.getWifiHistory().startEnforcement();
				} else {
					// Cancel history
					appContext.getWifiHistory().endEnforcement();
				}

				// Processed command
				return true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		// Not processed
		return false;
	}	
}
