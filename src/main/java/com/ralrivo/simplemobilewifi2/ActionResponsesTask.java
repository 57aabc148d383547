package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Background task for action responses
 *
 */
class ActionResponsesTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Root action task object reference
	 */
	final ActionTask runInBackground;
	
	/**
	 * Task carrier constructor
	 * @param runInBackground
	 */
	ActionResponsesTask(ActionTask runInBackground) {
		// Save off parent object
		this.runInBackground = runInBackground;
	}
	
	/**
	 * Action task overload
	 */
	@Override
	protected Void doInBackground(Void... params) {
		AsyncTaskMonitor.trackTask(this, "ActionResponses");

		// Perform asynchronously
		try {
			// Delay
			if (runInBackground.delay > 0) {
				Thread.sleep(runInBackground.delay);
			}

			// Trigger a scan
			runInBackground.appContext.getScanCache().startScan();
		} catch (Throwable e) {
			Logger.logError(e);
		}
		
		// Completed asynchronously
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
}
