package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/** Asynchronous task to handle message sending */
class SendMessageTask extends AsyncTask<MessageRequest, Void, Void> {

    // owner
    final HttpPostClient owner;

    // constructor
    SendMessageTask(HttpPostClient parent) {
    	this.owner = parent;
    } 

    /**
     * Sends only the first request, as one tagged request; a failure is logged and skips
     * untracking.
     */
    @Override
    protected Void doInBackground(MessageRequest... params) {
    	try {
    		// track task
            AsyncTaskMonitor.trackTask(this, "SendMessage");
    		
    		// post data
    		owner.sendRequestTagged(false, params[0].target, params[0].message);

    		// untrack task
            AsyncTaskMonitor.untrackTask(this);
    	}
		catch (Throwable ex) {
			Logger.logException(ex);
		}
        return null;
    }
}
