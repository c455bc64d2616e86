/*
 * Follows a logged-in user who has an open cab request through the en-route screens: launch lands
 * on EnRoute, which leads to DriverDetails and CabArriving, and each check reads the on-screen
 * texts gathered by AppDriver.texts. The tests change the trip's state from outside the app with
 * AppDriver.control and AppDriver.post, then wait on the driver's run loop for the app to react.
 * Both tests rely on leaveTheApp running after each one, so nothing one test opened carries into
 * the next.
 */
package com.syvidor.adaniemployee;

import android.app.AlertDialog;
import android.widget.EditText;

import com.syvidor.adaniemployee.activity.CabArriving;
import com.syvidor.adaniemployee.activity.DriverDetails;
import com.syvidor.adaniemployee.activity.EnRoute;
import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.ThanksForRiding;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.syvidor.adaniemployee.AppDriver.texts;
import static org.junit.Assert.assertTrue;

/**
 * J8: a trip en route.
 */
@RunWith(RobolectricTestRunner.class)
public class EnRouteTest {

    /**
     * JUnit calls this after every test, including failed ones, so whatever AppDriver.endAll tears
     * down does not leak into the next test.
     */
    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void anOpenRequestIsFollowedFromLaunchUntilTheDrop() throws Exception {
        AppDriver driver = new AppDriver();
        // The request is made before launch, so launch is expected to go straight to EnRoute
        // rather than the home panel.
        driver.logIn(AppDriver.newUser());
        String uid = AppDriver.userId();
        String request = AppDriver.requestCab(uid);
        // The expected driver name, vehicle and phone come from the same API the app reads, taken
        // from the first element of the returned array, so the checks below do not depend on fixed
        // values.
        JSONObject cab = new JSONArray(AppDriver.post("https://api.transport.example/api/TransportAPI/UserAssignedCab",
                "USERID", uid)).getJSONObject(0);
        String name = cab.getString("DRIVERNAME"), vehicle = cab.getString("VEHICLEREGNO"), phone = cab.getString("MOBILENO");
        driver.launch();
        EnRoute enRoute = driver.waitFor(EnRoute.class);
        // containsAll still passes when the screen shows other texts, and in any order.
        assertTrue(texts(enRoute.getWindow().getDecorView())
                .containsAll(List.of("Mundra Port Main Gate", "Mundra Bus Station")));

        enRoute.findViewById(R.id.btn_driverdetails).performClick();
        DriverDetails details = driver.waitFor(DriverDetails.class);
        // DriverDetails fills its texts after it opens, so the check is polled for up to 10000 ms
        // instead of read once.
        assertTrue(driver.runUntil(() -> texts(details.getWindow().getDecorView()).containsAll(List.of(name, vehicle)), 10000));
        // The dialer opens without the call permission, which it does not need.
        AppDriver.assertDials(details, phone);
        // Going back leaves EnRoute in front again; the test keeps using the enRoute reference it
        // got earlier.
        details.findViewById(R.id.imgBackBtn).performClick();

        // Once the passenger is on board, the ride can't be cancelled.
        AppDriver.control("trip?request=" + request + "&status=2");
        // The reason is non-empty, so any refusal comes from the trip status and not from the
        // empty-reason check that the second test covers.
        cancel(enRoute, "Changed my plans");
        driver.waitForToast("The cab has already picked you up; the ride can't be cancelled.");

        enRoute.findViewById(R.id.btn_trackcab).performClick();
        CabArriving arriving = driver.waitFor(CabArriving.class);
        assertTrue(texts(arriving.getWindow().getDecorView()).containsAll(List.of(name, vehicle)));
        AppDriver.assertDials(arriving, phone);
        // With CabArriving showing, status 3 should move the app on to ThanksForRiding; the 25000
        // ms limit covers more than two 10 s polls.
        AppDriver.control("trip?request=" + request + "&status=3");
        // CabArriving polls every 10 s of real time.
        assertTrue(driver.runUntil(() -> driver.current() instanceof ThanksForRiding, 25000));
    }

    @Test
    public void cancellingNeedsAReasonAndReturnsHome() throws Exception {
        AppDriver driver = new AppDriver();
        driver.logIn(AppDriver.newUser());
        String uid = AppDriver.userId();
        AppDriver.requestCab(uid);
        driver.launch();
        EnRoute enRoute = driver.waitFor(EnRoute.class);
        // An empty reason brings a toast and leaves the dialog open, so the same dialog instance
        // is filled in again below.
        AlertDialog dialog = cancel(enRoute, "");
        driver.waitForToast("Please enter a reason");
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edtcomments)).setText("Meeting moved");
        dialog.findViewById(R.id.btn_submit).performClick();
        // A successful cancel returns to HomeSlider, and the toast is checked after that screen
        // change.
        driver.waitFor(HomeSlider.class);
        driver.waitForToast("Your ride has been cancelled.");
    }

    /** Opens the cancel dialog and submits the reason; gives the dialog. */
    private static AlertDialog cancel(EnRoute enRoute, String reason) {
        // The latest alert dialog is read straight after the click, so the cancel button must show
        // its dialog before performClick returns; returning the dialog lets callers check whether
        // it stayed open.
        enRoute.findViewById(R.id.btn_cancelride).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtcomments)).setText(reason);
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }
}
