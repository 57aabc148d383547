package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public class LockManager {
    // Handles locking and releasing of objects
    private static AppManager manager = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiLock = null;
    /**
     * Keyed by LockKind; entries are never removed. Also the monitor for every scan over the map.
     */
    private static HashMap locks = new HashMap();
    private static Long lastCheck = 0L;

    private static Long checkInterval = 60000L;
    /**
     * Derived from checkInterval, so changing the interval also changes the timeout: 60000 * 60 =
     * 3,600,000.
     */
    private static Long expiryTimeout = (checkInterval) * 60 ; // 60 minutes

    /**
     * Set by scheduleExpiredCheck and cleared by ExpiredLockCheckTask when its scan ends.
     */
    static Boolean checkScheduled = false;

    public LockManager(AppManager manager) {
        try {
            // Static field, so each new instance replaces the manager used by every wake and wifi
            // lock method.
            this.manager = manager;
        }
        catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void initialize() {
        // no functionality
    }

    // initialization and utility methods

    public static TrackedLock getLock(LockKind lockType) {
        // Create or retrieve a TrackedLock object by its lockKind.

        synchronized (locks) {
            if (locks.get(lockType) == null) {
                locks.put(lockType, new TrackedLock(lockType));
            }
            return (TrackedLock) locks.get(lockType);
        }
    }

    // acquisition and release from active methods

    public static Boolean acquire(LockKind lockType) {
        // Request a lock for a given object.
        // Returns true if the lock is secured,
        // otherwise logs the deadlock and returns false

        TrackedLock acquireLock;
        TrackedLock owner;
        Boolean ok = false;

        try {

            // start scheduled lock expiry checks if it is time
            if (lockType != LockKind.LOG_WRITE) {
                Long now = Clock.getCurrentTime();
                if (lastCheck < (now - checkInterval)) {
                    lastCheck = now;
                    scheduleExpiredCheck();
                }
            }

            // ANR monitor for acquiring database locks
            if (lockType == LockKind.DATABASE) {
                AsyncTaskMonitor.reportPotentialAnr("database");
            }

            // retrieve existing or create new TrackedLock object
            acquireLock = LockManager.getLock(lockType);

            // check for an existing deadlock
            owner = LockManager.findDeadlockOwner(acquireLock);
            // On a detected deadlock the lock is not taken and false is returned, so the caller
            // must not release it.
            if (owner != null) {
                // deadlock found
                LockManager.logLockIssue(
                    "Deadlock\nThread A acquired " + acquireLock.getLockType().toString() + " at\n"
                    + acquireLock.getStack() + "\n"
                    + "Thread B acquired " + owner.getLockType().toString() + " at\n"
                    + owner.getStack() + "\n"
                    + "Thread A waiting on " + owner.getLockType().toString() + " at\n"
                    + owner.getLastHistory() + "\n"
                    + "Thread B deadlocked " + acquireLock.getLockType().toString() + " at\n"
                    + callerStack()
                );
            }
            else {
                // get the specified lock
                acquireLock.lock();

                // record the time of ownership when the first hold count is set
                if (acquireLock.getHoldCount() == 1) {
                    acquireLock.stampOwner();
                    acquireLock.captureStack();
                }

                ok = true;
            }
        }

        catch (Exception ex) {
        }
        return ok;
    }

    public static Boolean release(LockKind lockType) {
        // Release a lock for a given object; ensures that the object is released by owner

        TrackedLock releaseLock;
        Boolean ok = false;

        try {
            // retrieve existing or create new TrackedLock object
            releaseLock = LockManager.getLock(lockType);

            // A release by a thread that does not own the lock is only logged;
            // ReentrantLock.unlock would throw here.
            if (releaseLock.isHeldByCurrentThread()) {
                // Owner time is cleared only on the outermost release, so a lock still held keeps
                // being checked for expiry.
                if (releaseLock.getHoldCount() == 1) {
                    releaseLock.clearOwner();
                }
                releaseLock.unlock();
                ok = true;
            }
            else {
                // invalid lock release attempt occurred, but not an exception
                LockManager.logLockIssue(
                        "Invalid Release\nThread did not acquire " + releaseLock.getLockType().toString() + " at\n"
                                + callerStack()
                );
            }
        }

        catch (Exception ex) {
        }
        return ok;
    }

    /**
     * Detects only two-thread cycles. The target lock is held by thread T, the current thread
     * holds a lock on which T is queued, and that lock is returned. If the owner releases between
     * isLocked and getOwnerThreadId, the exception is swallowed and null is returned.
     */
    public static TrackedLock findDeadlockOwner(TrackedLock acquireLock) {
        // find a thread that owns the lock and is also queued for ownership

        synchronized(locks) {
            try {
                // no deadlock is possible if the lock is unowned or owned by the current thread
                if (!acquireLock.isLocked() || acquireLock.isHeldByCurrentThread()) {
                    return null;
                }

                // iterate through locks looking for current thread
                for(Object next : locks.entrySet()) {
                    Map.Entry pair = (Map.Entry) next;
                    TrackedLock checkLock = (TrackedLock) pair.getValue();

                    if (checkLock.isLocked() && checkLock.isHeldByCurrentThread()) {
                        if (checkLock.isThreadQueued(acquireLock.getOwnerThreadId())) {
                            return checkLock;
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
            return null;
        }
    }

    // Expired lock monitoring methods

    public static synchronized void scheduleExpiredCheck() {
        // Run check for expired locks in the background
        synchronized(locks) {
            try {
                // The flag plus the locks monitor keep a second task from starting while one is
                // pending.
                if (!checkScheduled) {
                    checkScheduled = true;
                    new ExpiredLockCheckTask().execute();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    public static Boolean checkExpiredLocks() {
        // Scan active locks for those with an expired owner time, log them and mark them expired.
        // Return true if any locked entry is marked expired.

        Long now;
        Boolean anyExpired = false;
        Long previousTime;

        synchronized(locks) {
            try {
                // current time
                now = Clock.getCurrentTime();

                // iterate through active locks
                for(Object next : locks.entrySet()) {
                    Map.Entry pair = (Map.Entry) next;
                    TrackedLock checkLock = (TrackedLock) pair.getValue();

                    synchronized (locks) {
                        // check each locked item
                        if (checkLock.isLocked()) {
                            // retrieve and check the owner time
                            previousTime = checkLock.getOwnerTime();
                            // The check previousTime > 0 skips cleared (0) and already-expired
                            // (-1) locks, so each expiry is logged once. Example: now 4,000,000
                            // and stamped at 300,000 gives 300,000 < 400,000, so the lock is
                            // expired.
                            if (previousTime > 0L && previousTime < (now - expiryTimeout)) {
                                LockManager.logLockIssue(
                                        "Expired Lock\nThread acquired " + checkLock.getLockType().toString()
                                                + " at " + FormatUtil.formatClock(previousTime) + "\n"
                                                + checkLock.getStack()
                                );
                                checkLock.expireOwner();
                            }
                            // Also true for locks expired in earlier scans that are still held.
                            if (checkLock.getOwnerTime() < 0L) {
                                anyExpired = true;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
        }

        return anyExpired;
    }

    /**
     * Locks marked expired (-1) or unstamped (0) are skipped.
     */
    public static Boolean abandonLocks() {
        // Fully release locks held by the current thread that have an owner time set

        Boolean anyUnlocked = false;

        synchronized(locks) {
            try {
                // iterate through active locks
                for(Object next : locks.entrySet()) {
                    Map.Entry pair = (Map.Entry) next;
                    TrackedLock checkLock = (TrackedLock) pair.getValue();

                    synchronized (locks) {
                        // release the lock if the current thread holds it with an owner time set
                        if (checkLock.isLocked() && checkLock.getOwnerTime() > 0L && checkLock.isHeldByCurrentThread()) {

                            // ensure that the lock is completely unlocked
                            LockManager.logLockIssue(
                                    "Abandoned Lock\nThread acquired " + checkLock.getLockType().toString()
                                            + " at\n" + checkLock.getStack()
                            );
                            // Cleared before unlocking, so the lock never appears unlocked with a
                            // stale owner time.
                            checkLock.clearOwner();
                            // Unlocks every reentrant hold, whatever the hold count.
                            while (checkLock.isHeldByCurrentThread()) {
                                checkLock.unlock();
                            }
                            anyUnlocked = true;
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
        }

        return anyUnlocked;
    }

    // Helper methods

    private static String callerStack()
    // Build lock log string
    {
        String traceString = FormatUtil.stackTraceOf(new Exception());
        // If "getStackTrace" is absent, indexOf gives -1 and the search starts at 0, so only the
        // first line is dropped. The substring also drops the final character.
        Integer position = traceString.indexOf("getStackTrace");
        position = traceString.indexOf("\n", position);
        return traceString.substring(position + 1, traceString.length() - 1);
    }

    private static void logLockIssue(String message)
    // Log a non-exception result for lock monitoring
    {
        try {
            Exception ex = new Exception(message + "[NO_STACK]");
            new LockLogTask().execute(ex);
        } catch (Exception ex2) {
        }
    }

    // Android-level locks methods

    public static void acquireWakeLock() {
        try {
            // Created only while the history tracker is active, then reused until releaseWakeLock
            // clears it.
            if (AppManager.getCurrent().getHistoryTracker().isActive() && wakeLock == null) {
                PowerManager pm = (PowerManager) manager.getAppContext().getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetAssist");
                }
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex, false);
        }
    }

    public static void acquireWifiLock() {
        try {
            if (wifiLock == null) {
                WifiManager wifi = (WifiManager) manager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "NetAssist");
                }
            }
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception ex) {
            Logger.logError(ex, false);
        }
    }

    public static void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Nulled even when not held, so the next acquire creates a fresh wake lock.
            wakeLock = null;
        } catch (Exception ex) {
            Logger.logError(ex, false);
        }
    }

    public static void releaseWifiLock() {
        LockManager.releaseWifiLockConditionally(false);
    }

    public static void releaseWifiLockConditionally(Boolean force) {
        try {
            // Unless forced, the wifi lock is kept while the scan cache reports connecting or
            // associating-connected.
            if (force || (!manager.getScanCache().isStateConnecting() && !manager.getScanCache().isAssociatingConnected())) {
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
                wifiLock = null;
            }
        } catch (Exception ex) {
            Logger.logError(ex, false);
        }
    }

    /**
     * Reports whether the reference exists, not WakeLock.isHeld().
     */
    public static Boolean isWakeLockHeld() {
        if (wakeLock != null) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean isWifiLockHeld() {
        if (wifiLock != null) {
            return true;
        } else {
            return false;
        }
    }
}
