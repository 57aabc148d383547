package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that blocks the connected network: starts BlockConnectedTask.
 */
class ConnectionController implements View.OnClickListener {

	final SpotWiFi activity;

	ConnectionController(SpotWiFi act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
			activity.showHint();

			new BlockConnectedTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
