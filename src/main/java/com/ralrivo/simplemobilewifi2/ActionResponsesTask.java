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
		TaskTracer.trackTask(this, "ActionResponses");

		// Perform asynchronously
		try {
			// Delay
			if (runInBackground.delay > 0) {
				Thread.sleep(runInBackground.delay);
			}

			// Trigger a scan
			runInBackground.appContext.getNetworkScanner().scan();
		} catch (Throwable e) {
			Logger.logError(e);
		}
		
		// Completed asynchronously
		TaskTracer.untrackTask(this);
		return null;
	}
}
