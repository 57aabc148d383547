package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Background task for action polling
 *
 */
class PollTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Root action task object reference
	 */
	final ActionTask owner;
	
	/**
	 * Task carrier constructor
	 * @param owner
	 */
	PollTask(ActionTask owner) {
		// Save off parent object
		this.owner = owner;
	}
	
	/**
	 * Action task overload
	 */
	@Override
	protected Void doInBackground(Void... params) {
		AsyncTaskMonitor.trackTask(this, "ActionPoll");

		// Perform polling
		try {
			// Access current poll timer
			Long currentTimer = owner.appContext.getPreferences().getLong("ActionsPollMid", 0L);
			if (currentTimer == 0) {
				owner.appContext.getCacheStore().setPollMid(false);
			} else if (currentTimer == 19L) {
				owner.appContext.getCacheStore().setPollMid(0L);
			} else if (currentTimer == 36L) {
				owner.appContext.getCacheStore().setPollLate(false);
			} else if (currentTimer == 20L) {
				owner.appContext.getCacheStore().setPollLate(0L);
			} else {
				// Any other value
				owner.appContext.getCacheStore().setPollMid(false);
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
		
		// Completed asynchronously
		AsyncTaskMonitor.untrackTask(this);
		return null;
	}
}
