package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that forgets all hotspots: starts ForgetAllTask.
 */
class ForgetAllPanel implements View.OnClickListener {

	final SpotWiFi activity;

	ForgetAllPanel(SpotWiFi act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
			activity.showHint();

			new ForgetAllTask(this, v).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
