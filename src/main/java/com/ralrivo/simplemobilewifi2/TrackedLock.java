/*
 * Extends ReentrantLock with a lock kind, an owner time and optional caller-stack text that
 * LockManager reads for deadlock and expiry reports. The owner time is 0 when cleared, a clock
 * value after stampOwner, and -1 after expireOwner. Stack text is captured only when tracing is
 * on.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class TrackedLock extends ReentrantLock {
    private LockKind lockType = LockKind.NONE;
    private Long ownerTime = 0L;
    private String stack = "";
    private Boolean tracing = false;
    private ArrayList history = new ArrayList();

    public TrackedLock(LockKind lockType) {
        try {
            this.lockType = lockType;
            // Tracing is fixed when the lock is built; if the package lookup throws, it stays
            // false.
            this.tracing = AppInfoHelper.getPackageName2().contains("bandwidthx");
        }
        catch (Exception ex) {
        }
    }

    public LockKind getLockType() {
        return this.lockType;
    }

    /**
     * Valid only while some thread holds the lock, since getOwner returns null when it is free.
     */
    public Long getOwnerThreadId() { return this.getOwner().getId(); }

    public void expireOwner() {
        this.ownerTime = -1L;
    }

    public void clearOwner() {
        this.ownerTime = 0L;
    }

    public void stampOwner() {  this.ownerTime = Clock.getCurrentTime(); }

    public Long getOwnerTime() { return this.ownerTime; }

    @Override
    public void lock() {
        if (this.tracing) {
            // Pushed before blocking so getLastHistory can show where a waiting thread stopped,
            // and popped once the lock is taken.
            history.add(callerFrame("lock"));
        }
        super.lock();
        if (this.tracing) {
            history.remove(history.size() - 1);
        }
    }

    /**
     * Returns the trace text after the first line that contains callerName, with its last
     * character dropped.
     */
    private String callerFrame(String callerName) {
        Integer position;
        String trace = FormatUtil.stackTraceOf(new Exception());
        position = trace.indexOf(callerName);
        position = trace.indexOf("\n", position);
        return trace.substring(position + 1, trace.length() - 1);
    }

    public void captureStack() {
        if (this.tracing) {
            this.stack = callerFrame("setStackTrace");
        }
    }

    public String getStack() { return this.stack; }

    public String getLastHistory() {
        if (this.history.size() == 0) {
            return "";
        }
        return (String) history.get(history.size() - 1);
    }

    public Boolean isThreadQueued(Long threadId) {
        for (Thread check : this.getQueuedThreads()) {
            // threadId is unboxed here, so the ids are compared by value.
            if (check.getId() == threadId) {
                return true;
            }
        }
        return false;
    }
}
