package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {

    @Test
    public void lockIsReentrantAndOnlyItsOwnerReleasesIt() throws Exception {
        assertTrue(LockManager.acquire(LockKind.TEST1));
        assertTrue(LockManager.acquire(LockKind.TEST1));
        final Boolean[] released = new Boolean[1];
        Thread other = new Thread(() -> released[0] = LockManager.release(LockKind.TEST1));
        other.start();
        other.join();
        assertFalse(released[0]);
        assertTrue(LockManager.release(LockKind.TEST1));
        assertTrue(LockManager.release(LockKind.TEST1));
        assertFalse(LockManager.getLock(LockKind.TEST1).isLocked());
    }

    @Test
    public void abandonLocksFreesLocksTheThreadStillHolds() {
        LockManager.acquire(LockKind.TEST2);
        LockManager.acquire(LockKind.TEST2);
        assertTrue(LockManager.abandonLocks());
        assertFalse(LockManager.getLock(LockKind.TEST2).isLocked());
        assertFalse(LockManager.abandonLocks());
    }

    @Test
    public void threadsTakingTheirFirstLocksAtOnceLeaveNoneHeld() throws Exception {
        // a lock looked up while another thread adds one must still be found, or its release is lost
        LockKind[] kinds = LockKind.values();
        for (int round = 0; round < 3000; round++) {
            ReflectionHelpers.setStaticField(LockManager.class, "locks", new HashMap());
            Thread[] threads = new Thread[4];
            for (int t = 0; t < threads.length; t++) {
                final int offset = t * 11;
                threads[t] = new Thread(() -> {
                    for (int i = 0; i < kinds.length; i++) {
                        LockKind kind = kinds[(i * 7 + offset) % kinds.length];
                        LockManager.acquire(kind);
                        LockManager.release(kind);
                    }
                });
                threads[t].start();
            }
            for (Thread thread : threads) thread.join(5000);
            for (LockKind kind : kinds) assertFalse("round " + round + ": " + kind, LockManager.getLock(kind).isLocked());
        }
    }
}
