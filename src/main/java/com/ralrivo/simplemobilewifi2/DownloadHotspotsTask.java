package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.widget.Toast;

class DownloadHotspotsTask extends AsyncTask<Void, Integer, Void> {
	final SpotWiFi activity;
	String result = "";
	DownloadHotspotsTask(SpotWiFi activity){
		this.activity = activity;
	}
	@Override
	protected Void doInBackground(Void... params) {
		AsyncTaskMonitor.trackTask(this, "DownloadHotspots");
		try {
			result = SpotWiFi.app.getCacheStore().fetchHotspots(false);
			if(result.length() > 0 && SpotWiFi.app.getCacheStore().getStatus(result).longValue() != 1000L)
				result = "";
		} catch (Throwable ex) {
			Logger.logError(ex, false);
		}
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	@Override
	protected void onPostExecute(Void res) {
		try {
			if(result.length() == 0)
				Toast.makeText(activity.emptyView.getContext(), activity.emptyView.getContext().getString(R.string.msg_downloading_hotspots_error), Toast.LENGTH_LONG).show();
		} catch (Throwable ex){
			Logger.logError(ex);
		}
	}
}
