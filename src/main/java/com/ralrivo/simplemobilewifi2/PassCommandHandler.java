/*
 * Handles the addpass and removepass commands, turning short JSON keys into calls on the pass
 * store from helper.getAppStats(). Both commands return true even when nothing is changed. Any
 * other command, or an exception (which is logged), returns false.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class PassCommandHandler implements CommandHandler {
	private AppManager helper = null;

	public PassCommandHandler(AppManager helperIn) {
		helper = helperIn;
	}

	@Override public Boolean handleCommand(Action action, String command, JSONObject parameters) {
		try {
			// A missing oid reads as 0, which makes addpass do nothing and removepass clear every
			// pass.
			Long objectId = parameters.optLong("oid", 0L);
	
			if(command.equalsIgnoreCase("addpass")) {
				if(objectId > 0) {
					// sta is scaled by 1000, e.g. 60 becomes 60,000.
					Long start = parameters.optLong("sta", 0L) * 1000;
					Long duration = parameters.optLong("dur", Long.MAX_VALUE);
					// Minutes become milliseconds, e.g. 90 gives 5,400,000. Long.MAX_VALUE, the
					// default when dur is absent, is left unscaled so it can't overflow.
					if(duration >= 0 && duration < Long.MAX_VALUE)
						duration = duration * 60 * 1000;
					Long repeat = parameters.optLong("rpt", 0L);

					Long limitTime = parameters.optLong("tim", Long.MAX_VALUE);
					// Same scaling rule as duration; byt below is used as given.
					if(limitTime >= 0 && limitTime < Long.MAX_VALUE)
						limitTime = limitTime * 60 * 1000;
					Long limitBytes = parameters.optLong("byt", Long.MAX_VALUE);
					String limitSsids = parameters.optString("sid", "");
					String regions = parameters.optString("reg", "");
					String mccmnc = parameters.optString("mnc", "");
					String cellIds = parameters.optString("cid", "");
					// isNull is true when rom is absent or JSON null, giving a null roaming that
					// PassTable stores as 2.
					Boolean roaming = parameters.isNull("rom") ? null : parameters.optBoolean("rom", false);
					String countries = parameters.optString("cou", "");
					String tags = parameters.optString("tag", "");
					Long updated = parameters.optLong("zul", Clock.getCurrentTime() / 1000);

					helper.getAppStats().addPass(start, duration, repeat, limitTime, limitBytes, limitSsids, regions, mccmnc, cellIds, roaming, countries, tags, updated, objectId);
				}
	
				return true;
			}
	
			if(command.equalsIgnoreCase("removepass")) {
				if(objectId > 0) {
					// Stops at the first pass with a matching objectId, so other rows sharing it
					// stay.
					for(Pass item: helper.getAppStats().getPasses())
						if(item.objectId.equals(objectId)) {
							helper.getAppStats().removePass(item.rowId);
							break;
						}
				} else {
					helper.getAppStats().removePasses();
				}
	
		        return true;
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}

		return false;
	}
}
