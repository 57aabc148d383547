package com.ralrivo.simplemobilewifi2;

import android.view.View;

class HotspotListDialog implements View.OnClickListener {
	final SpotWiFi activity;
	HotspotListDialog(SpotWiFi activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View button) {
		try {
			activity.dismissDialog(button);
			Logger.log("Preparing to add share " + (String)activity.shareParams.get("sid") + " " + Double.parseDouble((String)activity.shareParams.get("lat")) + "," + Double.parseDouble((String)activity.shareParams.get("lng")));
			Long id = 0L;
			ConnectionInfo wifi = null;
			if(SpotWiFi.app != null && SpotWiFi.app.getCallStats() != null){
				wifi = SpotWiFi.app.getCallStats().findPreapproved(
						"?",
						(String)activity.shareParams.get("sid"),
						Double.parseDouble((String)activity.shareParams.get("lat")),
						Double.parseDouble((String)activity.shareParams.get("lng")),
						100L
						);
			}
			if(wifi != null)
				Logger.log("Preapproved found, certainty " + wifi.flags.toString());
			else
				Logger.log("Preapproved not found");
			if(wifi == null || wifi.flags < Constants.RESULT_NAME){
				if(SpotWiFi.app != null && SpotWiFi.app.getCallStats() != null){
					id = SpotWiFi.app.getCallStats().addPreapprovedWithSsid(
						Constants.TYPE_SYNCED,
						(String)activity.shareParams.get("nam"),
						(String)activity.shareParams.get("add"),
						"",
						false,
						"",
						(String)activity.shareParams.get("sid"),
						(String)activity.shareParams.get("key"),
						"",
						Double.parseDouble((String)activity.shareParams.get("lat")),
						Double.parseDouble((String)activity.shareParams.get("lng")),
						0L,
						0L,
						Constants.MATCH_NEAR,
						0L, 0L, 0L, 0L, 0f, "",
					    0L, 0f, "",
					    activity.shareExpiry, 0L, 0L,
					    true
					);
				}
			}
			else
				id = wifi.passId;
			
			activity.setBusy(true);
			activity.clearFilter();
			activity.loadNetworksIfNeeded();
			Logger.log("Preapproved share " + id.toString());
			if(SpotWiFi.app == null || SpotWiFi.app.getScanCache() == null || !SpotWiFi.app.getScanCache().getEapConfigurator().isValidCredentials((String)activity.shareParams.get("key")))
				activity.showDialog(Integer.valueOf(R.string.msg_share_no_key));
			else
				activity.showDialog(R.string.msg_share, -1, new HotspotSelectListener(this, id));
		} catch (Throwable ex){
			Logger.logError(ex);
		}
	}
}
