package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that unblocks the connected network: starts UnblockConnectedTask.
 */
class ConnectionScreen implements View.OnClickListener {

	final SpotWiFi spotWiFi;

	ConnectionScreen(SpotWiFi act) {
		spotWiFi = act;
	}

	@Override
	public void onClick(View v) {
		try {
			spotWiFi.dismissDialog(v);
			spotWiFi.showHint();

			new UnblockConnectedTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
