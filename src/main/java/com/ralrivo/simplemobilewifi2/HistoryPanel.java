package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that clears the hotspot history: starts ClearHistoryTask.
 */
class HistoryPanel implements View.OnClickListener {

	final SpotWiFi activity;

	HistoryPanel(SpotWiFi act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
			activity.showHint();

			new ClearHistoryTask(this, v).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
