package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BxServerStandIn;

/** The server jobs against the stand-in server, which bx_server points the library at. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    BxServerStandIn server;
    BxLibrary library;
    AppManager app;

    @Before
    public void setUp() throws Exception {
        server = new BxServerStandIn(BxServerStandIn.DEFAULT_PORT);
        server.start();
        server.addAccount("ann", "secret");
        Application context = RuntimeEnvironment.getApplication();
        library = new BxLibrary(context, "test-token");
        app = BxLibrary._manager;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void credentialsAreCheckedRightAndWrong() {
        HttpPostClient client = app.getServerClient();
        assertEquals(1000L, client.parseResponse(client.checkCredentials("ann", "secret")).optLong("mid"));
        assertEquals(1001L, client.parseResponse(client.checkCredentials("ann", "wrong")).optLong("mid"));
    }

    @Test
    public void phoneNumberIsVerifiedWithTheServersCode() {
        final String[] code = { "" };
        new VerifyPhoneTask(library, "5551234567", "44", new BxLibrary.VerifyPhoneNumber() {
            public void onVerify(String c) { code[0] = c; }
            public void onNotSupported() { code[0] = "unsupported"; }
            public void onError() { code[0] = "error"; }
        }).doInBackground();
        assertTrue(code[0].matches("[0-9]{6}"));
    }

    @Test
    public void preapprovedsAreDownloadedIntoTheTable() throws Exception {
        server.addPreapproved(new JSONObject().put("sid", "CafeNet").put("bid", "02:00:00:00:00:01").put("lat", 60.17).put("lng", 24.94));
        app.getSubmitter().refreshPreapproveds(true, "ImportedHotspot");
        assertNotNull(app.getCallStats().findPreapproved("02:00:00:00:00:01", "CafeNet", 0.0, 0.0, 100L));
    }

    @Test
    public void pushedBlacklistActionBlacklists() throws Exception {
        server.pushAction(new JSONObject().put("act", "blacklist").put("bid", "02:00:00:00:00:02").put("sid", "BadNet"));
        app.getCacheStore().setPollMid(false);
        assertTrue(app.getBlacklistStore().has("02:00:00:00:00:02", "BadNet", 0.0, 0.0));
    }

    @Test
    public void captivePortalIsDetectedAndSignedIn() {
        app.getAlarmScheduler().setString(113, server.captiveCheckUrl());
        app.getReportBuilder().setCredentials("ann", "secret");
        CaptiveManager captive = app.getDataUploader();
        captive.performCaptiveCheck(false);
        assertTrue(captive.isCaptive());
        captive.performCaptiveCheck(true);
        assertTrue(server.isSignedIn());
        assertFalse(captive.isCaptive());
    }
}
