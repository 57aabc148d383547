package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class UnblockHotspotTask extends AsyncTask<Void, Void, Void> {
	
	final UnblockHotspotClickListener owner;
	
	UnblockHotspotTask(UnblockHotspotClickListener obj) {
		owner = obj;
	}
	
	@Override
	protected Void doInBackground(Void... op_unused) { 
		return runUnblockHotspot(op_unused); 
	}
	@Override
	protected void onPostExecute(Void result) {
		onUnblockHotspotDone(result);			
	}				
	
	protected Void runUnblockHotspot(Void... args) {
		AsyncTaskMonitor.trackTask(this, "UnblockHotspot");
		
		try {
			SpotWiFi.app.getCellStats().removeEntry(
				owner.hotspot.BSSID, 
				owner.hotspot.SSID, 
				0.0, 0.0);
			SpotWiFi.app.getCellStats().removeEntry(
				"", 
				owner.hotspot.SSID, 
				0.0, 0.0);
		} catch (Throwable error) {
			Logger.logError(error, false);
		}
		
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	
	protected void onUnblockHotspotDone(Void result) {
		try {
			owner.activity.hideHint();
			owner.activity.setBusy(true);
			owner.activity.reloadHotspots();
			owner.activity.clearFilter();
			
			if (owner.activity.items.size() > 0) {
				owner.activity.showHotspotInfo(owner.hotspot, false);
				owner.activity.popPage();
			}
		} catch (Throwable error) {
			Logger.logError(error);
		}		
	}
			
}
