/*
 * Runs on the main looper after TableContext has queued creation or upgrade errors. It logs each
 * queued Throwable and, when any were queued, asks for a database recreate. It then empties the
 * list, and always abandons held locks.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

class PendingErrorRetry implements Runnable {
    final TableContext owner;

    PendingErrorRetry(TableContext root) {
        this.owner = root;
    }

    @Override
    public void run() {
        try {
            int ec = this.owner.pendingErrors.size();
            if (ec > 0) {
                for (Object error : this.owner.pendingErrors)
                    Logger.logException((Throwable)error);

                this.owner.recreateDatabase(false);
            }
            this.owner.pendingErrors = new ArrayList();
        } catch(Throwable t) {
            Logger.logException(t);
        } finally {
            LockManager.abandonLocks();
        }
    }
}
