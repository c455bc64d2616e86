/*
 * Exercises the two pager pages of the My rides section. Each test logs in a new user, places a
 * cab request through AppDriver, and reads page views found by page, which polls the child
 * fragments of the section in the home container. The first test opens the listed next trip into
 * EnRoute and checks the stations and the stored request id. The second moves the request on, then
 * checks that next trips empties and refills after leaving the app and that history dates the trip
 * today. It also checks that a picked day with no trips stays picked across a tab switch.
 */
package com.syvidor.adaniemployee;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.syvidor.adaniemployee.activity.EnRoute;
import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.fragment.HistoryTripsFragment;
import com.syvidor.adaniemployee.fragment.NextTripsFragment;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.syvidor.adaniemployee.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J7: my rides, its next trips and its history.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRidesFragmentTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    /**
     * The route label as the rows show it; its two halves are the from and to station names that
     * EnRoute is checked for.
     */
    private static final String TRIP = "Mundra Port Main Gate - Mundra Bus Station";

    @Test
    public void nextTripsListTheOpenRequestWhoseRowOpensIt() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        // Taken after log-in, because the request below is placed for this user.
        String uid = AppDriver.userId();
        String request = AppDriver.requestCab(uid);
        home.findViewById(R.id.txtmyrides).performClick();
        View next = page(driver, home, NextTripsFragment.class);
        // The page exists before its rows do, so its text is polled for up to 10 s.
        assertTrue(driver.runUntil(() -> texts(next).contains(TRIP), 10000));
        // findViewById returns the first view with this id in traversal order, so the first row is
        // the one tapped.
        next.findViewById(R.id.lnclick).performClick();
        EnRoute enRoute = driver.waitFor(EnRoute.class);
        assertEquals("Mundra Port Main Gate", ((TextView) enRoute.findViewById(R.id.txtfromstationname)).getText().toString());
        assertEquals("Mundra Bus Station", ((TextView) enRoute.findViewById(R.id.txttostationname)).getText().toString());
        // Opening the row must have stored the same request id that requestCab returned.
        assertEquals(request, MySharedPreferences.getInstance(enRoute, "AdaniEMP").getString("REQUESTTIMEID", ""));
    }

    @Test
    public void aRatedTripShowsUnderTodayAndADayWithoutTripsShowsNone() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        String uid = AppDriver.userId();
        String request = AppDriver.requestCab(uid);
        // The control call and closeTrip move the request on; after them it must no longer be
        // listed as upcoming.
        AppDriver.control("trip?request=" + request + "&status=2");
        AppDriver.closeTrip(uid, request);

        home.findViewById(R.id.txtmyrides).performClick();
        // The closed trip is no longer upcoming.
        View next = page(driver, home, NextTripsFragment.class);
        assertTrue(driver.runUntil(() -> next.findViewById(R.id.ln_nohistory).isShown(), 10000));
        assertTrue(texts(next).contains("No upcoming trips"));
        // Back in the app after leaving it, the list refreshes again every 10 s.
        driver.leaveAndReturn();
        AppDriver.requestCab(uid);
        // 15 s leaves room for one full 10 s refresh after the new request, plus the time its
        // reply takes.
        assertTrue(driver.runUntil(() -> texts(next).contains(TRIP), 15000));

        ((TabLayout) home.findViewById(R.id.tabs_rides)).getTabAt(1).select();
        View history = page(driver, home, HistoryTripsFragment.class);
        // History rows begin with the date in this form, a two-digit day and month and a
        // four-digit year, then a space; Locale.US keeps the digits plain ASCII.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertTrue(driver.runUntil(() -> texts(history).contains(TRIP)
                && texts(history).stream().anyMatch(t -> t.startsWith(today + " ")), 10000));

        history.findViewById(R.id.ic_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls over month and year, so on the first of a month yesterday is the
        // previous month's last day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // updateDate takes a zero-based month, which is what Calendar.MONTH gives, so the values
        // pass through without adjustment.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.runUntil(() -> history.findViewById(R.id.ln_nohistory).isShown(), 10000));
        List<String> shown = texts(history);
        assertTrue(shown.contains("No past trips found"));
        assertTrue(!shown.contains(TRIP));

        // Back on this page after the other one, it still shows the picked day.
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs_rides);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // A wait that never ends early, giving the page 2 s to redo whatever it does on return, so
        // the checks below see its settled state.
        driver.runUntil(() -> false, 2000);
        assertTrue(history.findViewById(R.id.ln_nohistory).isShown());
        assertTrue(!texts(history).contains(TRIP));
    }

    /** The view of a My rides page, once the pager has made it. */
    private static View page(AppDriver driver, HomeSlider home, Class<? extends Fragment> type) {
        // A one-slot array, because the lambda may capture only effectively final locals but can
        // write into their contents.
        View[] view = new View[1];
        assertTrue(driver.runUntil(() -> {
            Fragment rides = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
            // The pages are children of the section's own fragment manager, not the activity's;
            // the loop keeps the last match that already has a view.
            for (Fragment page : rides.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    view[0] = page.getView();
                }
            }
            return view[0] != null;
        }, 5000));
        return view[0];
    }
}
