package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

// AsyncTask to clear the stored history
class ClearHistoryTask extends AsyncTask<Void, Void, Void> {
	
	final HistoryPanel owner;
	final View view;
	
	ClearHistoryTask(HistoryPanel panel, View v) {
		owner = panel;
		view = v;
	}
	
	@Override
	protected Void doInBackground(Void... op_args) { 
		return runClearHistory(op_args); 
	} 
	@Override
	protected void onPostExecute(Void result) { 
		onClearHistoryDone(result);			
	}
	
	protected Void runClearHistory(Void... args) {
		AsyncTaskMonitor.trackTask(this, "ClearHistory");
		
		try {
			SpotWiFi.app.getWifiDatabase().clearAll();
			SpotWiFi.app.getTrafficStats().removeFrequents();
			SpotWiFi.app.getWifiStats().removeAll();
		} catch (Throwable error) {
			Logger.logError(error, false);
		}
		
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	protected void onClearHistoryDone(Void result) {
		try {
			owner.activity.hideHint();
			owner.activity.setBusy(false);
			owner.activity.reloadHotspots();
			owner.activity.clearFilter();
			owner.activity.loadNetworksIfNeeded();
			
			Toast.makeText(view.getContext(), 
				owner.activity.getString(R.string.list_clear_history_done), 
				Toast.LENGTH_LONG)
				.show();
		} catch (Throwable error) {
			Logger.logError(error);
		}		
	}
	
}
