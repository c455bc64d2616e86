package com.syvidor.adaniemployee;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would on Robolectric: starts the manifest's launcher activity, then each
 * activity the app starts, while the main looper runs and the clock moves on.
 */
public class AppDriver {

    private static StandIn standIn;
    private Activity current;
    private ActivityController<? extends Activity> controller;

    /** The stand-in backend, started once per JVM; the app's HTTPS requests go to it. */
    public static synchronized StandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = StandIn.start(0);
        }
        StandIn.useFromThisJvm(standIn.getPort());
        return standIn;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = controller;
            controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            // The one below is paused and stopped as on a device, and destroyed once it finished.
            if (previous != null && !previous.get().isDestroyed()) {
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Runs the app for up to timeoutMs of real time, 100 ms of app time a step, until done is true. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the app until the given activity is on screen; fails after 20 s. */
    public <T extends Activity> T waitFor(Class<T> type) {
        if (!runUntil(() -> type.isInstance(current), 20000)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the app shows "
                    + current.getClass().getSimpleName() + " " + texts(current.getWindow().getDecorView()));
        }
        return type.cast(current);
    }

    /** Runs the app until no activity starts for quietMs of real time. */
    public Activity settle(long quietMs, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        Activity seen = current;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            step();
            if (seen != current) {
                seen = current;
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app().getPackageName())) {
            start(next);
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (text.isEmpty() && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
