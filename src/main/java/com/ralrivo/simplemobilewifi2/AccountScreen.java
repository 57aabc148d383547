package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;

/**
 * OK button of the confirm dialog that logs out of the account: starts LogoutTask.
 */
class AccountScreen implements View.OnClickListener {

	final SpotWiFi activity;

	AccountScreen(SpotWiFi act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
			activity.showHint();

			new LogoutTask(this, v).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

}
