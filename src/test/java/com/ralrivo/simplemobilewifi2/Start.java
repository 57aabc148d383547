package com.ralrivo.simplemobilewifi2;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host, Robolectric, as Android would: creates SpotWiFi, starts the services the
 * app asks for (BxService), runs the main looper and prints the texts the screen shows; saves
 * target/start.png. -Dclicks=Accept,Skip taps the shown buttons with those labels, one after the other.
 * Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server the app talks to (bx_server, base_url*): the stand-in on this machine
        standin.BxServerStandIn server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.start();
        try {
            SpotWiFi activity = Robolectric.buildActivity(SpotWiFi.class).setup().get();
            run(activity);
            show(activity, "start");
            for (String label : System.getProperty("clicks", "").split(",")) {
                if (label.isEmpty()) continue;
                Button button = find(activity.getWindow().getDecorView(), label);
                System.out.println(">> tap \"" + label + "\"" + (button == null ? ": not shown" : ""));
                if (button != null) button.performClick();
                run(activity);
                show(activity, label);
            }
            System.out.println("==== requests the stand-in server received");
            for (int mid = 1; mid <= 17; mid++) for (java.util.Map<String, String> f : server.getRequests(mid)) System.out.println(f.toString().substring(0, Math.min(300, f.toString().length())));
        } finally {
            server.stop();
        }
    }

    static ServiceController<BxService> service = null;

    /** Runs the main looper for a few seconds, starting (once) and stopping the service as the app asks. */
    static void run(SpotWiFi activity) throws Exception {
        for (int i = 0; i < 30; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                if (service != null && intent.getComponent().getClassName().endsWith(".BxService")) service.destroy();
                if (intent.getComponent().getClassName().endsWith(".BxService")) service = null;
            }
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".BxService")) {
                    if (service == null) service = Robolectric.buildService(BxService.class, intent).create();
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
            JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : i == 20 ? jobs.getAllPendingJobs() : new java.util.ArrayList<JobInfo>()) {
                // the work the app scheduled is due (5 s latency; this run spans 6 s of the looper's clock)
                jobs.cancel(job.getId());
                Robolectric.buildService(BxWorkService.class).create().get().onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                        from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()), from(PersistableBundle.class, job.getExtras()),
                        from(Bundle.class, null), from(ClipData.class, null), from(int.class, 0), from(boolean.class, false), from(boolean.class, false),
                        from(boolean.class, false), from(Uri[].class, null), from(String[].class, null), from(Network.class, null)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Each test starts the app as a new process would: ends the last one's service and forgets its singletons. */
    static void freshProcess() {
        if (service != null) service.destroy();
        service = null;
        ReflectionHelpers.setStaticField(AppManager.class, "current", null);
        ReflectionHelpers.setStaticField(AppManager.class, "initialized", false);
        ReflectionHelpers.setStaticField(BxLibrary.class, "_eventsHandler", null);
        ReflectionHelpers.setStaticField(BxService.class, "_manager", null);
        ReflectionHelpers.setStaticField(BxService.class, "_receiver", null);
        ReflectionHelpers.setStaticField(BxService.class, "_isApprovalInitialized", false);
        ReflectionHelpers.<java.util.List>getStaticField(ListenerDispatcher.class, "listeners").clear();
    }

    static Button find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                Button found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void show(SpotWiFi activity, String step) {
        System.out.println("==== screen after " + step);
        print(activity.getWindow().getDecorView(), "");
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-" + step.replaceAll("\\W", "_") + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("(no PNG: " + e + ")");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
