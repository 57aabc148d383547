package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/** Asynchronous task to handle request posts */
class PostScansTask extends AsyncTask<Void, Void, Void> {

    // owner
    final HttpPostClient owner;

    // constructor
    PostScansTask(HttpPostClient parent) {
    	this.owner = parent;
    } 

    @Override
    protected Void doInBackground(Void... params) {

    	// If flushing throws, the untrack call is skipped and the error is only logged.
    	try {
    		// track task
            AsyncTaskMonitor.trackTask(this, "PostScans");

    		// post data
    		owner.flushPendingQueue();

    		// untrack task
            AsyncTaskMonitor.untrackTask(this);
    	}
		catch (Throwable ex) {
			Logger.logException(ex);
		}
        return null;
    }
}
