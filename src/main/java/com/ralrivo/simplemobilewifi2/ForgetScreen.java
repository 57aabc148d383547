package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that forgets the connected network: starts ForgetConnectedTask.
 */
class ForgetScreen implements View.OnClickListener {

	final SpotWiFi spotWiFi;

	ForgetScreen(SpotWiFi act) {
		spotWiFi = act;
	}

	@Override
	public void onClick(View v) {
		try {
			spotWiFi.dismissDialog(v);
			spotWiFi.showHint();

			new ForgetConnectedTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
