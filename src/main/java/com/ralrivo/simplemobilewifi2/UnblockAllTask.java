package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

// AsyncTask to unblock all hotspots
class UnblockAllTask extends AsyncTask<Void, Void, Void> {
	
	final UnblockAllPanel owner;
	final View view;
	
	UnblockAllTask(UnblockAllPanel panel, View v) {
		owner = panel;
		view = v;
	}
	
	@Override
	protected Void doInBackground(Void... op_args) { 
		return runUnblockAll(op_args); 
	} 
	@Override
	protected void onPostExecute(Void result) {
		onUnblockAllDone(result);			
	}
	
	protected Void runUnblockAll(Void... args) {
		AsyncTaskMonitor.trackTask(this, "UnblockAll");
		
		try {
			SpotWiFi.app.getApprovalConfig().clearBlocks();
			SpotWiFi.app.getCellStats().removeAll();
		} catch (Throwable error) {
			Logger.logError(error, false);
		}
		
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	protected void onUnblockAllDone(Void result) {
		try {
			owner.activity.hideHint();
			owner.activity.setBusy(true);
			owner.activity.reloadHotspots();
			owner.activity.clearFilter();
			owner.activity.loadNetworksIfNeeded();
			
			Toast.makeText(view.getContext(), 
				owner.activity.getString(R.string.list_unblock_all_done), 
				Toast.LENGTH_LONG)
				.show();
		} catch (Throwable error) {
			Logger.logError(error);
		}		
	}
		
}
