/*
 * Main-thread half of the debounced commit: it cancels any queued copy of the store's
 * commitRunnable, then starts one CommitTask only when a save is pending and the commit permit is
 * free.
 */
package com.ralrivo.simplemobilewifi2;

class CommitRunnable implements Runnable {
    final PersistStore owner;

    CommitRunnable(PersistStore store) {
        owner = store;
    }

    @Override
    public void run() {
        try {
            owner.handler.removeCallbacks(owner.commitRunnable);
            if (owner.pending && owner.commitLock.tryAcquire()) {
                new CommitTask(this).execute();
            }
        }
        catch (Throwable e) {
            Logger.error(e, false);
        }
        finally {
            LockManager.abandonLocks();
        }
    }
}
