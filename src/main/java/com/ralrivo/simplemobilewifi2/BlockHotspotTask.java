package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class BlockHotspotTask extends AsyncTask<Void, Void, Void> {
	
	final BlockHotspotClickListener owner;
	
	BlockHotspotTask(BlockHotspotClickListener obj) {
		owner = obj;
	}
	
	@Override
	protected Void doInBackground(Void... op_unused) { 
		return runBlockHotspot(op_unused); 
	}
	@Override
	protected void onPostExecute(Void result) {
		onBlockHotspotDone(result);			
	}				
	
	protected Void runBlockHotspot(Void... args) {
		AsyncTaskMonitor.trackTask(this, "BlockHotspot");
		
		try {
			SpotWiFi.app.getPrefsCache().blacklist("", owner.hotspot.SSID, 
				0.0, 0.0, 
				Long.MAX_VALUE, false, 0);
		} catch (Throwable error) {
			Logger.logError(error, false);
		}
		
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	
	protected void onBlockHotspotDone(Void result) {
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
