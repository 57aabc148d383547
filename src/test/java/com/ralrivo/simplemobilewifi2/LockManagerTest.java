package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
