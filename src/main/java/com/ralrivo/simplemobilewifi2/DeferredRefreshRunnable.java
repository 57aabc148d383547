/*
 * Hides the activity's hint when run and logs any failure instead of letting it propagate, so it
 * can be posted to a handler.
 */
package com.ralrivo.simplemobilewifi2;

/**
* Hides the hint.
*/
class DeferredRefreshRunnable implements Runnable {

    final SpotWiFi activity;

    DeferredRefreshRunnable(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
            this.activity.hideHint();
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
