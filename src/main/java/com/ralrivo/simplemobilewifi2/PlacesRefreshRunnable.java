/*
 * Starts a RequestPreapprovalTask with this runnable as its parent, and calls
 * LockManager.abandonLocks in finally, whether or not starting the task throws.
 */
package com.ralrivo.simplemobilewifi2;

class PlacesRefreshRunnable implements Runnable {
    final PreapprovalManager owner;

    PlacesRefreshRunnable(PreapprovalManager parent) {
        owner = parent;
    }

    public void run() {
        try {
            new RequestPreapprovalTask(this).execute(new Void[0]);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        finally
        {
            LockManager.abandonLocks();
        }
    }
}
