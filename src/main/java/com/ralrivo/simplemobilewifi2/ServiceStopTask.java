/*
 * Runnable that runs the owner EnforcementManager's enforcement check, logs any Throwable instead
 * of letting it escape the run method, and afterwards releases locks through
 * LockManager.abandonLocks.
 */
package com.ralrivo.simplemobilewifi2;

class ServiceStopTask implements Runnable {

    final EnforcementManager owner;

    // ------------------------------------------------------------------------
    // Ctor
    // ------------------------------------------------------------------------

    ServiceStopTask(EnforcementManager owner) {
        this.owner = owner;
    }

    // ------------------------------------------------------------------------
    // Task
    // ------------------------------------------------------------------------

    public void run() {
        try {
            owner.checkEnforcement();
        } catch (Throwable t) {
            Logger.log(t, false);
        } finally {
            // Placed in finally so the locks are released even when checkEnforcement throws.
            LockManager.abandonLocks();
        }
    }

}
