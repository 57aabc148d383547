package com.ralrivo.simplemobilewifi2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.annotation.GraphicsMode;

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
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for a few seconds, starting each service the app asks for. */
    static void run(SpotWiFi activity) throws Exception {
        for (int i = 0; i < 30; i++) {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getComponent() != null && service.getComponent().getClassName().endsWith(".BxService")) {
                    Robolectric.buildService(BxService.class, service).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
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
