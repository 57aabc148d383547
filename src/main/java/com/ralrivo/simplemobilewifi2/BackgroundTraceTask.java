package com.ralrivo.simplemobilewifi2;

import android.content.Intent;
import android.os.AsyncTask;

class BackgroundTraceTask extends AsyncTask<Void, Integer, Void> {
	final GCMIntentReceiver receiver;
	final Intent intent;
	BackgroundTraceTask(GCMIntentReceiver receiver, Intent intent){
		this.receiver = receiver;
		this.intent = intent;
	}
	@Override
	protected Void doInBackground(Void... locs) {
		AsyncTaskMonitor.trackTask(this, "GcmIntent");
		try {
			if(GCMIntentReceiver.instance != null)
				GCMIntentReceiver.instance.onGcmMessage(intent);
		} catch (Throwable ex) {
			Logger.logError(ex);
		}
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
	@Override
	protected void onPostExecute(Void res) {
		try {
			LockManager.releaseWakeLock();
		} catch (Throwable ex){
			Logger.logError(ex);
		}
	}
}
