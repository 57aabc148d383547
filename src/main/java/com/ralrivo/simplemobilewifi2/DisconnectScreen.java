package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that disconnects from the connected network: starts DisconnectTask.
 */
class DisconnectScreen implements View.OnClickListener {

	final SpotWiFi spotWiFi;

	DisconnectScreen(SpotWiFi act) {
		spotWiFi = act;
	}

	@Override
	public void onClick(View v) {
		try {
			spotWiFi.dismissDialog(v);
			spotWiFi.showHint();

			new DisconnectTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
