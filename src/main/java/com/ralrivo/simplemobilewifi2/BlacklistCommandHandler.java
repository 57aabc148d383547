package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class BlacklistCommandHandler implements CommandHandler {
	
	private AppManager context = null;
	
	public BlacklistCommandHandler(AppManager context) {
		this.context = context;
	}
	
	@Override
	public Boolean handleCommand(Action action, String sCommand, JSONObject scFields) {
		try {
			String sBid = scFields.optString("bid", "");
			String sSid = scFields.optString("sid", "");
			if (sCommand.equalsIgnoreCase("blacklist") || sCommand.equalsIgnoreCase("addblacklist")) {
				
				if (sBid.length()==0 && sSid.length()==0) {
					// Default to the current approval result
					sBid = context.getApprovalResult().getBssid();
					sSid = context.getApprovalResult().getSsid();
				}

				// Duration in seconds, none means no expiry
				long lDur = scFields.optLong("dur", 0);
				Long lExpires = (lDur>0 ? Clock.getCurrentTime() + (lDur*1000) : Long.MAX_VALUE);
				
				// Get location from appropriate source
		        ConnectionInfo passSettings = context.getApprovalResult().getCurrent();
		        SiteRecord siteRecord = context.getApprovalResult().getLastTransaction();
				Double dLat = (passSettings!=null ? passSettings.latitude:(siteRecord!=null?siteRecord.latitude:0.0));
				Double dLon = (passSettings!=null ? passSettings.longitude:(siteRecord!=null?siteRecord.longitude:0.0));
				
				context.getPrefsCache().blacklist(sBid, sSid, dLat, dLon, lExpires, false, 0);
				
				return true;

			} else if (sCommand.equalsIgnoreCase("removeblacklist")) {
				
				if (sBid.length()>0) {
					context.getCellStats().removeEntry(sBid, "", 0.0, 0.0);
				} else if (sSid.length()>0) {
					context.getCellStats().removeEntry("*", sSid, 0.0, 0.0);
				} else {
					context.getCellStats().removeAll();
				}
				return true;
			}
			
		} catch (Exception e) {
			Logger.error(e);
		}
		return false;
	}
	
}
