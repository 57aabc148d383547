package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that unblocks all hotspots: starts UnblockAllTask.
 */
class UnblockAllPanel implements View.OnClickListener {

	final SpotWiFi activity;

	UnblockAllPanel(SpotWiFi act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
			activity.showHint();

			new UnblockAllTask(this, v).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
