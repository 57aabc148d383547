package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs whose result comes back through the library's callbacks */
@RunWith(RobolectricTestRunner.class)
public class BxLibraryCallbackTest {
    BxLibrary library;
    final CountDownLatch done = new CountDownLatch(1);
    final Object[] result = new Object[2];

    @Before
    public void setUp() {
        Start.freshProcess(); // no manager, service, listeners or preferences left by another test
        AppManager.setAppContext(RuntimeEnvironment.getApplication());
        library = new BxLibrary(RuntimeEnvironment.getApplication(), "");
        library.setCallback(new BxLibrary.CallbackHandler(library) {
            @Override public void onStatus(BxLibrary.Status status) { result[0] = status; done.countDown(); }
            @Override public void onCredentialsCheck(Boolean ok) { result[0] = ok; done.countDown(); }
            @Override public void onHotspotInfo(String info, String url) { result[0] = info; result[1] = url; done.countDown(); }
        });
    }

    private void await() throws InterruptedException {
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void clearedCredentialsAreReportedAccepted() throws Exception {
        library.setCredentials("", "");
        await();
        assertEquals(true, result[0]);
    }

    @Test
    public void connectedStateChangeIsReportedAsStatus() throws Exception {
        assertEquals(BxLibrary.Status.INITIALIZING, library.getStatus());
        ListenerDispatcher.notifyConnectedStateChanged(BxApproval.ConnectedState.CONNECTING, BxApproval.ConnectedState.SLOW_INTERNET);
        await();
        assertEquals(BxLibrary.Status.POOR_CONNECTION, result[0]);
    }

    @Test
    public void testHotspotInfoComesBackThroughTheCallback() throws Exception {
        library.testHotspotInfo("Free coffee", "http://localhost/info");
        await();
        assertEquals("Free coffee", result[0]);
        assertEquals("http://localhost/info", result[1]);
    }

    @Test
    public void theTestPhoneNumberIsVerifiedByTheServerInAReleaseBuild() throws Exception {
        // the pool's threads may all be held by earlier tests' HTTP timeout tasks (they sleep out each timeout)
        ShadowPausedAsyncTask.overrideExecutor(Start.TASKS_AT_ONCE);
        final String[] code = new String[1];
        final CountDownLatch verified = new CountDownLatch(1);
        standin.BxServerStandIn server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.start();
        try {
            new BxLibrary(RuntimeEnvironment.getApplication(), "test-token").verifyPhoneNumber("1234567890", "1", new BxLibrary.VerifyPhoneNumber() {
                public void onVerify(String sms) { code[0] = sms; verified.countDown(); }
                public void onNotSupported() { verified.countDown(); }
                public void onError() { verified.countDown(); }
            });
            assertTrue(verified.await(5, TimeUnit.SECONDS));
            assertNotNull(code[0]);
            assertEquals(ReflectionHelpers.<java.util.Map<String, String>>getField(server, "phoneCodes").get("11234567890"), code[0]);
        } finally {
            server.stop();
        }
    }
}
