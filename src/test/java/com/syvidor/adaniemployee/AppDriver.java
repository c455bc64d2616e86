package com.syvidor.adaniemployee;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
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

    private static Application standInApp;

    /** The activities that the drivers of the running test leave resumed. */
    private static final List<ActivityController<? extends Activity>> resumed = new ArrayList<>();

    /** The stand-in backend, new for each test (each has its own application); the app's HTTPS requests go to it. */
    public static synchronized StandIn standIn() throws Exception {
        // app() is a new application in each test, so a change means a new test. The old backend
        // is stopped before a new one is started.
        if (standIn == null || standInApp != app()) {
            if (standIn != null) {
                standIn.stop();
            }
            // Port 0 lets the system pick a free port.
            standIn = StandIn.start(0);
            standInApp = app();
        }
        // Runs on every call, including when the backend is reused.
        StandIn.useFromThisJvm(standIn.getPort());
        return standIn;
    }

    private static final AtomicInteger users = new AtomicInteger();

    /** A new user of port 1 registered with the stand-in; gives {mobile, password}. */
    public static String[] newUser() throws Exception {
        standIn();
        // Counter plus nanoTime remainder times 100, so users from other runs rarely collide. For
        // example, counter 3 and remainder 12345 give 1234503 and mobile 9801234503. The number
        // stays within eight digits while the counter is below 100.
        int n = users.incrementAndGet() + (int) (System.nanoTime() % 100000) * 100;
        String mobile = String.format("98%08d", n);
        String[] user = {mobile, "secret" + n};
        String answer = post("https://cabs-api.example/api/EmployeeAPI/UserRegister", "APIUserName", "User " + n,
                "APIPassword", user[1], "MobileNo", mobile, "EmailId", "user" + n + "@corpmail.example",
                "EmpCode", "E" + n, "PortId", "1");
        // Any answer without "0200" counts as a failed registration, and the answer becomes the
        // exception message.
        if (!answer.contains("0200")) {
            throw new IllegalStateException(answer);
        }
        return user;
    }

    /** Sends a form as the app does, through the stand-in; gives the answer's body. */
    public static String post(String url, String... fields) throws Exception {
        standIn();
        StringBuilder form = new StringBuilder();
        // fields alternate name, value. An odd count throws ArrayIndexOutOfBoundsException. Only
        // the values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    /** Plays the driver or reads an OTP through the stand-in's control path, e.g. "trip?request=1001&status=2". */
    public static String control(String pathAndQuery) throws Exception {
        URL url = new URL("http://127.0.0.1:" + standIn().getPort() + "/control/" + pathAndQuery);
        // Proxy.NO_PROXY makes this loopback call ignore any proxy set for the JVM.
        return read((HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY));
    }

    private static String read(HttpURLConnection connection) throws Exception {
        int code = connection.getResponseCode();
        // Status 400 and above is read from the error stream, so the body is returned instead of
        // an exception. getErrorStream may give null, which yields "".
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
            }
            return body.toString(StandardCharsets.UTF_8);
        }
    }

    /** Starts the app and logs the user in on the login screen; gives the home screen. */
    public HomeSlider logIn(String[] user) throws Exception {
        standIn();
        launch();
        LoginActivity login = waitFor(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtmobileno)).setText(user[0]);
        ((EditText) login.findViewById(R.id.edtpassword)).setText(user[1]);
        login.findViewById(R.id.btn_login).performClick();
        return waitFor(HomeSlider.class);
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
            // The intent's component must name an Activity class on the classpath; otherwise this
            // throws IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = controller;
            // setup() takes the new activity through create, start and resume before the one below
            // it is paused.
            controller = Robolectric.buildActivity(type, intent).setup();
            resumed.add(controller);
            current = controller.get();
            // The one below is paused and stopped as on a device, and destroyed once it finished.
            if (previous != null && !previous.get().isDestroyed()) {
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            // Only the newest activity stays tracked, even if the previous one is not destroyed.
            resumed.remove(previous);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    /** Pauses, stops and destroys the test's resumed activities, as leaving the app does: their timers end with onPause. */
    public static void endAll() {
        // The list is copied and cleared first, so it is empty for the next test even if a
        // teardown throws.
        List<ActivityController<? extends Activity>> left = new ArrayList<>(resumed);
        resumed.clear();
        for (ActivityController<? extends Activity> controller : left) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The user leaves the app and comes back to the current screen: it is paused and stopped, then shown again. */
    public void leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
    }

    /** Taps the screen's call icon; the dialer must open with the number. */
    public static void assertDials(Activity screen, String phone) {
        screen.findViewById(R.id.imgcall).performClick();
        // This takes the next started intent off the queue. A step() in between would already have
        // consumed the dialer intent.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        if (dial == null || !Intent.ACTION_DIAL.equals(dial.getAction()) || !("tel:" + phone).equals(dial.getDataString())) {
            throw new AssertionError("expected the dialer with tel:" + phone + " but the app started " + dial);
        }
    }

    public Activity current() {
        return current;
    }

    /** Runs the app for up to timeoutMs of real time, 100 ms of app time a step, until done is true. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        // The timeout is measured in real time. Each step advances the looper 100 ms, so 20000 ms
        // usually covers much more app time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives background threads, such as HTTP calls, time to finish between
                // steps.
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
        // The loop ends when quietMs passes with no new activity or when timeoutMs passes. It
        // never fails and returns current either way.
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
        // Runs the main-looper tasks that fall due within the next 100 ms of app time, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Only this package's activities are started. Other intents, such as the dialer, are taken
        // off the queue and dropped.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app().getPackageName())) {
            start(next);
        }
    }

    /** The logged-in user's id, as the app stored it. */
    public static String userId() {
        // Uses the same file name and key as the app. Gives "" when nobody has logged in.
        return com.syvidor.adaniemployee.utils.MySharedPreferences.getInstance(app(), "AdaniEMP").getString("USERID", "");
    }

    /** Books a cab for the user with the stand-in, from Mundra Port Main Gate to Mundra Bus Station; gives the request id. */
    public static String requestCab(String userId) throws Exception {
        String answer = post("https://api.transport.example/api/TransportAPI/UserVehicleRequestAndroid", "USERID", userId,
                "fromlat", "22.7452", "fromlong", "69.7021", "tolat", "22.8389", "tolong", "69.7226",
                "FromLocation", "Mundra Port Main Gate", "toLocation", "Mundra Bus Station");
        // Throws JSONException unless the answer is a JSON array whose first element has
        // REQUESTID.
        return new org.json.JSONArray(answer).getJSONObject(0).getString("REQUESTID");
    }

    /** Drops and rates a request with the stand-in (if still open): the trip closes into history and its vehicle is free. */
    public static void closeTrip(String userId, String request) throws Exception {
        control("trip?request=" + request + "&status=3");
        post("https://tripapi.example/api/EmployeeAPI/UserCabTripRating", "UserId", userId, "RequestID", request,
                "Rating", "5", "DRIVERID", "", "Comment", "");
    }

    /** Runs the app until the latest toast says text. */
    public void waitForToast(String text) {
        if (!runUntil(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000)) {
            throw new AssertionError("expected toast \"" + text + "\" but the latest is \""
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** Runs the app until the latest dialog is showing with the text; gives it. */
    public android.app.Dialog waitForDialog(String text) {
        BooleanSupplier shown = () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        };
        if (!runUntil(shown, 20000)) {
            throw new AssertionError("expected a dialog \"" + text + "\" on " + current.getClass().getSimpleName());
        }
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            // An empty field is listed by its hint in brackets, so a hint Password shows as
            // "[Password]".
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
