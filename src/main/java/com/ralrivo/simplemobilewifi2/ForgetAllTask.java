package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;

// AsyncTask to forget all imported, shared and synced hotspots
class ForgetAllTask extends AsyncTask<Void, Void, Void> {
	
	final ForgetAllPanel owner;
	final View view;
	
	ForgetAllTask(ForgetAllPanel panel, View v) {
		owner = panel;
		view = v;
	}
	
	@Override
	protected Void doInBackground(Void... op_args) { 
		return runForgetAll(op_args); 
	} 
	@Override
	protected void onPostExecute(Void result) { 
		onForgetAllDone(result);				
	}
	
	protected Void runForgetAll(Void... args) {
		AsyncTaskMonitor.trackTask(this, "ForgetAll");
		
		try {
			for (Iterator<ConnectionInfo> iter = SpotWiFi.app.getCallStats().getPreapproveds().values().iterator(); iter.hasNext();) {
				ConnectionInfo connection = iter.next();
				
				if (connection.priority == Constants.TYPE_IMPORTED ||
						connection.priority == Constants.TYPE_SHARED ||
						connection.priority == Constants.TYPE_SYNCED) {
					
					SpotWiFi.app.getCellStats().removeAllFrom(
							connection.tagList, 
							connection.ssidFilter, 
							0.0, 0.0);
				}
			}
			
			SpotWiFi.app.getCallStats().removePreapprovedsByEditable(true, false);
			
		} catch (Throwable error) {
			Logger.logError(error, false);
		}
		
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	protected void onForgetAllDone(Void result) {
		try {
			owner.activity.hideHint();
			owner.activity.setBusy(true);
			owner.activity.reloadHotspots();
			owner.activity.clearFilter();
			owner.activity.loadNetworksIfNeeded();
			
			Toast.makeText(view.getContext(), 
				owner.activity.getString(R.string.list_forget_all_done), 
				Toast.LENGTH_LONG)
				.show();
		} catch (Throwable error) {
			Logger.logError(error);
		}		
	}
	
}
