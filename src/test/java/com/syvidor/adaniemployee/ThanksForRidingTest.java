/*
 * Checks the rating screen that follows a trip. Launching once the request has been set to status
 * 3 must land on ThanksForRiding with its stations. A submit with no stars must be refused, and a
 * rated submit must reach home and show the trip in history. The second test empties the stored
 * request id and cab reply, sets SpashScreen.strCheckNotify to 1 and starts the screen directly,
 * so the screen must fetch the trip from the server and store its request id again.
 */
package com.syvidor.adaniemployee;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.SpashScreen;
import com.syvidor.adaniemployee.activity.ThanksForRiding;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.syvidor.adaniemployee.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J9: rate the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksForRidingTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void aDroppedTripIsRatedAndThenInHistory() throws Exception {
        AppDriver driver = new AppDriver();
        driver.logIn(AppDriver.newUser());
        String uid = AppDriver.userId();
        String request = AppDriver.requestCab(uid);
        AppDriver.control("trip?request=" + request + "&status=3");
        // Relaunching after log-in goes through the splash, which must route to the rating screen
        // for this request.
        driver.launch();
        ThanksForRiding thanks = driver.waitFor(ThanksForRiding.class);
        assertTrue(texts(thanks.getWindow().getDecorView())
                .containsAll(List.of("Mundra Port Main Gate", "Mundra Bus Station")));

        // No stars: refused, and nothing is sent.
        thanks.findViewById(R.id.btn_submit).performClick();
        // The toast is read right after the click with no wait, so the refusal must come without
        // any server round trip.
        assertEquals("Please rate the driver.", ShadowToast.getTextOfLatestToast());

        ((RatingBar) thanks.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) thanks.findViewById(R.id.edtcomments)).setText("Smooth ride");
        thanks.findViewById(R.id.btn_submit).performClick();
        driver.waitForDialog("Your feedback has been sent.").findViewById(R.id.ok_btn_payment).performClick();
        // Tapping OK on the sent dialog must return the user to home.
        HomeSlider home = driver.waitFor(HomeSlider.class);

        // The rated trip is now in today's history.
        home.findViewById(R.id.txtmyrides).performClick();
        // The pager exists only once My rides is shown; item 1 is the history page.
        assertTrue(driver.runUntil(() -> home.findViewById(R.id.viewpager_rides) != null, 5000));
        ((ViewPager) home.findViewById(R.id.viewpager_rides)).setCurrentItem(1);
        // Reading the whole home container covers both pager pages; the trip label must appear
        // within 10 s.
        assertTrue(driver.runUntil(() -> texts(home.findViewById(R.id.home_container))
                .contains("Mundra Port Main Gate - Mundra Bus Station"), 10000));
    }

    @Test
    public void openedFromANotificationItTakesTheDroppedTripFromTheServer() throws Exception {
        AppDriver driver = new AppDriver();
        driver.logIn(AppDriver.newUser());
        String request = AppDriver.requestCab(AppDriver.userId());
        AppDriver.control("trip?request=" + request + "&status=3");
        MySharedPreferences prefs = MySharedPreferences.getInstance(AppDriver.app(), "AdaniEMP");
        // With both stored values blanked, the server is the only place the screen can get the
        // trip from.
        prefs.putString("REQUESTTIMEID", "");
        prefs.putString("CABARRIVINGRESPONCE", "");
        prefs.commit();

        // A static field, so it is set before the screen starts and stays set for the rest of the
        // process unless something resets it.
        SpashScreen.strCheckNotify = "1";
        ThanksForRiding thanks = (ThanksForRiding) driver.start(new Intent(AppDriver.app(), ThanksForRiding.class));
        assertTrue(driver.runUntil(() -> texts(thanks.getWindow().getDecorView())
                .containsAll(List.of("Mundra Port Main Gate", "Mundra Bus Station")), 10000));
        // The screen must have written the fetched request id back under REQUESTTIMEID.
        assertEquals(request, prefs.getString("REQUESTTIMEID", ""));
    }
}
