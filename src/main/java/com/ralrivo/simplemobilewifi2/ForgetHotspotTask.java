package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class ForgetHotspotTask extends AsyncTask<Void, Void, Void> {
	
	final ForgetHotspotClickListener owner;
	
	ForgetHotspotTask(ForgetHotspotClickListener obj) {
		owner = obj;
	}
	
	@Override
	protected Void doInBackground(Void... op_unused) { 
		return runForgetHotspot(op_unused); 
	}
	@Override
	protected void onPostExecute(Void result) {
		onForgetHotspotDone(result);			
	}				
	
	protected Void runForgetHotspot(Void... args) {
		AsyncTaskMonitor.trackTask(this, "ForgetHotspot");
		
		try {
			if (owner.hotspot.SSID.equals(SpotWiFi.app.getScanCache().getConnectedSsid())) {
				SpotWiFi.app.getApprovalManager().disconnect();
				SpotWiFi.app.getScanCache().unconfigureNetwork(
					"", 
					owner.hotspot.SSID);
			}
			
			SpotWiFi.app.getCellStats().removeEntry(
				"", 
				owner.hotspot.SSID, 
				0.0, 0.0);

			SpotWiFi.app.getCallStats().removePreapproved2(
				owner.hotspot.id, true);

		} catch (Throwable error) {
			Logger.logError(error, false);
		}
		
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	
	protected void onForgetHotspotDone(Void result) {
		try {
			owner.activity.hideHint();
			owner.activity.setBusy(true);
			owner.activity.reloadHotspots();
			owner.activity.clearFilter();
			
			if (owner.activity.items.size() > 0) {
				owner.activity.closePage();
			}
		} catch (Throwable error) {
			Logger.logError(error);
		}		
	}
			
}
