package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Background task for diagnostics
 *
 */
class DiagnosticsTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Root action task object reference
	 */
	final ActionTask owner;

	/**
	 * Task carrier constructor
	 * @param owner
	 */
	DiagnosticsTask(ActionTask owner) {
		// Save off parent object
		this.owner = owner;
	}

	/**
	 * Action task overload
	 */
	@Override
	protected Void doInBackground(Void... params) {
		AsyncTaskMonitor.trackTask(this, "ActionDiagnostics");

		// Perform asynchronously
		try {
			owner.appContext.getCacheStore().runDiagnostics();
		} catch (Throwable e) {
			Logger.logError(e);
		}

		// Completed asynchronously
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
}
