package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// the library's Android components: service, job, receivers, permissions activity and vpn control
@RunWith(RobolectricTestRunner.class)
public class BxComponentsTest {
    Application context;
    AppManager app;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppManager.setAppContext(context);
        new BxLibrary(context, context.getString(R.string.bx_app_token)).start();
        app = AppManager.getCurrent();
        ShadowPausedAsyncTask.overrideExecutor(Start.TASKS_AT_ONCE);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceStartedByTheLibraryCreatesTheManagerAndReceiverAndRunsItsWork() {
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(BxService.class.getName(), started.getComponent().getClassName());
        ServiceController<BxService> service = Robolectric.buildService(BxService.class, started).create().startCommand(0, 1);
        assertSame(app, BxService._manager);
        assertNotNull(BxReceiver.getReceiver());
        assertNotNull(service.get()._sleepThread);
        Thread work = service.get()._workThread;
        assertNotNull(work);
        ListenerDispatcher.notifyAppResumed(); // the app coming back restarts the work
        assertNotNull(service.get()._workThread);
        assertNotSame(work, service.get()._workThread);
        BxService.suspendWork(60000L);
        BxService.doWork();
        assertFalse(BxService.isWorkSuspended());
        service.destroy();
    }

    @Test
    public void screenOffBroadcastReachesTheListenersThroughTheReceiver() {
        final Boolean[] screenOff = {false};
        ListenerDispatcher.addListener(new NoOpServiceListener() {
            @Override
            public void onScreenOff() {
                screenOff[0] = true;
            }
        });
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        new BxReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(screenOff[0]);
    }

    @Test
    public void startAndStopServiceIntentsStartAndStopTheService() {
        shadowOf(context).clearStartedServices();
        broadcast(new Intent(BxServiceReceiver.INTENT_START_SERVICE));
        assertEquals(BxService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = context.getPackageName();
        running.service = new ComponentName(context, BxService.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        broadcast(new Intent(BxServiceReceiver.INTENT_STOP_SERVICE));
        assertEquals(BxService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void encryptedActionFromAnotherAppReachesItsHandler() throws Exception {
        String action = Crypto.encrypt("{\"act\":\"setserver\",\"url\":\"http://localhost:8099/bxlibrary.php\"}");
        broadcast(new Intent(BxActionsReceiver.INTENT_ACTION_RECEIVED).putExtra("ID", System.currentTimeMillis())
                .putExtra("FROM", "com.example.other").putExtra("ACTION", action));
        assertEquals("localhost", app.getCacheStore().getServerHost(0L));
    }

    @Test
    public void workJobRunsAndSchedulesTheNextJob() {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.cancelAll();
        BxService.resumeWork();
        BxWorkService service = Robolectric.buildService(BxWorkService.class).create().get();
        assertTrue(service.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertNotNull(scheduler.getPendingJob(29876));
    }

    @Test
    public void permissionsActivityAsksForTheMissingOnesAndFinishesOnceGranted() {
        BxPermissions activity = Robolectric.buildActivity(BxPermissions.class).create().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)));
        assertTrue(activity.isFinishing());

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertTrue(Robolectric.buildActivity(BxPermissions.class).create().get().isFinishing());
    }

    @Test
    public void vpnManagerStartsAndStopsTheTunnel() {
        shadowOf(context).clearStartedServices();
        VpnManager vpn = new VpnManager(app);
        vpn.startVpn("Tunnel:localhost:8099");
        assertTrue(vpn.isActive());
        Intent permission = shadowOf(context).getNextStartedActivity();
        assertEquals(VpnPermissionActivity.class.getName(), permission.getComponent().getClassName());
        VpnPermissionActivity asking = Robolectric.buildActivity(VpnPermissionActivity.class, permission).create().get();
        assertFalse(asking.isFinishing());
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(asking.isFinishing());
        assertEquals(TunnelVpnService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        vpn.stopVpn("");
        assertFalse(vpn.isActive());
        assertEquals(TunnelVpnService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }
}
