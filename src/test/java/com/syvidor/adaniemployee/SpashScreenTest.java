/*
 * Checks where a launch from the splash ends up. With no stored user and every request failing, it
 * ends on LoginActivity. With a stored user id, it ends on EnRoute when that user has an open
 * vehicle request and on HomeSlider when not. With the installed version name set to 0.9, it shows
 * an update dialog, starts nothing, and is finished by the dialog's close button. The stored-user
 * tests call the log-in and request endpoints directly through AppDriver.post and write the id
 * into shared preferences before launching.
 */
package com.syvidor.adaniemployee;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syvidor.adaniemployee.activity.EnRoute;
import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.LoginActivity;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: launch and route.
 */
@RunWith(RobolectricTestRunner.class)
public class SpashScreenTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void withNoUserAndNoBackendTheSplashEndsOnLogin() throws Exception {
        // A proxy port that nothing listens on: every request of the app fails to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            // Java's URL connections read the https.proxy properties, so the app's https requests
            // are sent to the closed port.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        AppDriver driver = new AppDriver();
        driver.launch();
        // No assertion follows; this test checks only that waitFor reaches LoginActivity.
        driver.waitFor(LoginActivity.class);
    }

    @Test
    public void aStoredUserWithAnOpenRequestLandsOnEnRouteWithItsStations() throws Exception {
        String[] user = AppDriver.newUser();
        // The log-in reply is a JSON array whose first object carries USERID.
        String userId = new JSONArray(AppDriver.post("https://transport-api.example/api/CompanyAPI/UserLoginAndroid",
                "MobileNo", user[0], "APIPassword", user[1])).getJSONObject(0).getString("USERID");
        AppDriver.post("https://api.transport.example/api/TransportAPI/UserVehicleRequestAndroid",
                "USERID", userId, "fromlat", "22.8181", "fromlong", "69.6963", "tolat", "22.8389", "tolong", "69.7226",
                "FromLocation", "Samudra Township", "toLocation", "Mundra Bus Station");
        MySharedPreferences prefs = MySharedPreferences.getInstance(AppDriver.app(), "AdaniEMP");
        prefs.putString("USERID", userId);
        // commit writes the id before launch, so the splash finds a stored user.
        prefs.commit();
        AppDriver driver = new AppDriver();
        driver.launch();
        EnRoute enRoute = driver.waitFor(EnRoute.class);
        assertEquals("Samudra Township", ((TextView) enRoute.findViewById(R.id.txtfromstationname)).getText().toString());
        assertEquals("Mundra Bus Station", ((TextView) enRoute.findViewById(R.id.txttostationname)).getText().toString());
    }

    @Test
    public void aStoredUserWithNoOpenRequestLandsOnHomeSlider() throws Exception {
        String[] user = AppDriver.newUser();
        String userId = new JSONArray(AppDriver.post("https://transport-api.example/api/CompanyAPI/UserLoginAndroid",
                "MobileNo", user[0], "APIPassword", user[1])).getJSONObject(0).getString("USERID");
        MySharedPreferences prefs = MySharedPreferences.getInstance(AppDriver.app(), "AdaniEMP");
        prefs.putString("USERID", userId);
        prefs.commit();
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.waitFor(HomeSlider.class);
    }

    @Test
    public void aRefusedVersionShowsTheUpdateDialogInsteadOfGoingOn() throws Exception {
        AppDriver.standIn();
        // Changes versionName on the package info that the shadow package manager hands back, so
        // the app reads 0.9 as its installed version.
        shadowOf(AppDriver.app().getPackageManager())
                .getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionName = "0.9";
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch();
        // updateDialog stays null until the latest dialog has an update button.
        assertTrue(driver.runUntil(() -> updateDialog() != null, 10000));
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // past the splash's 5 s
        // Still null after the 6 s, so the splash's timer started no next screen while the dialog
        // was up.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        dialog.findViewById(R.id.btnclose).performClick();
        // Closing the dialog finishes the splash instead of going on.
        assertTrue(splash.isFinishing());
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other dialog, one without an update button, counts as no update dialog.
        return dialog != null && dialog.findViewById(R.id.btnupdate) != null ? dialog : null;
    }
}
