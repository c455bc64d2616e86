/*
 * Exercises the home panel of HomeSlider after login. Stations are chosen in the autocomplete
 * fields through pick, requests are made with the cab and ambulance buttons, and outcomes are read
 * from dialogs, toasts, field errors, the rides pager and the saved REQUESTTIMEID preference.
 * Backend state that the app cannot create itself is set up by calling the same APIs through
 * AppDriver.post, or by opening a trip with AppDriver.requestCab. The location test grants the
 * permission and simulates a fix before login, so the panel can use it from the start.
 */
package com.syvidor.adaniemployee;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.syvidor.adaniemployee.activity.EnRoute;
import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.api.been.StationInfo;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import static com.syvidor.adaniemployee.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: book a cab or an ambulance on the home panel.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void aCabBookedBetweenTwoStationsShowsAmongTheNextTrips() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        // Only partial names are typed; pick fails unless the list narrows to a single station.
        pick(driver, home, R.id.actfromstation, "samudra", "Samudra Township");
        pick(driver, home, R.id.acttostation, "Baroi", "Baroi Village");
        TextView distance = (TextView) home.findViewById(R.id.txtdistancetime);
        // Distance and time appear after both stations are chosen, so the field is polled until it
        // is non-empty before its exact text is compared.
        assertTrue(driver.runUntil(() -> distance.getText().length() > 0, 10000));
        assertEquals("Distance: 5.2 km  Time: 10 mins", distance.getText().toString());

        home.findViewById(R.id.btn_requestcab).performClick();
        driver.waitForDialog("Your request has been sent.").findViewById(R.id.ok_btn_payment).performClick();
        // A sent request clears the from field, which is checked once the confirmation dialog is
        // closed.
        assertEquals("", ((TextView) home.findViewById(R.id.actfromstation)).getText().toString());

        // My rides lists the booked trip as its two station names joined by " - ". That pager
        // fills after a reply, which is why the check waits.
        home.findViewById(R.id.txtmyrides).performClick();
        assertTrue(driver.runUntil(() -> texts(home.findViewById(R.id.viewpager_rides))
                .contains("Samudra Township - Baroi Village"), 10000));
    }

    @Test
    public void anAmbulanceRequestIsAnsweredAndASecondOneRefused() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        pick(driver, home, R.id.actfromstation, "Bus", "Mundra Bus Station");
        pick(driver, home, R.id.acttostation, "Main", "Mundra Port Main Gate");
        home.findViewById(R.id.btn_ambulance).performClick();
        driver.waitForDialog("Your request has been sent.").findViewById(R.id.ok_btn_payment).performClick();
        // Once the ambulance request is stored, the saved REQUESTTIMEID is non-empty.
        assertTrue(!request().isEmpty());

        // Both stations are chosen again because a sent request clears at least the from field, as
        // the first test shows.
        pick(driver, home, R.id.actfromstation, "Bus", "Mundra Bus Station");
        pick(driver, home, R.id.acttostation, "Main", "Mundra Port Main Gate");
        home.findViewById(R.id.btn_ambulance).performClick();
        driver.waitForToast("You already have an open request.");
    }

    @Test
    public void theDevicePlaceAndTheFreeCabsNearItShow() throws Exception {
        // The permission and the location are set before logIn, so the panel finds a fix when it
        // first opens.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.819);
        here.setLongitude(69.6975);
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        TextView place = (TextView) home.findViewById(R.id.txtlocation);
        TextView cabs = (TextView) home.findViewById(R.id.txtnearbycabs);
        assertTrue(driver.runUntil(() -> place.getText().toString().startsWith("You are near")
                && cabs.getText().length() > 0, 10000));
        // The place name comes from the simulated coordinates. The cab count is then checked
        // against the backend's own answer for the same point.
        assertEquals("You are near: Samudra Township, Mundra", place.getText().toString());
        // The expected count is the length of the array the API returns for the same latitude and
        // longitude; with three vehicles, for example, the label must read "3 cabs near you".
        int free = new JSONArray(AppDriver.post("https://cabs-api.example/api/EmployeeAPI/GetNearByVehiclesUser",
                "Latitude", "22.819", "Longitude", "69.6975")).length();
        assertEquals(free + " cabs near you", cabs.getText().toString());
        // The calls so far went through the app's one request queue, whose four dispatcher threads serve them all.
        assertTrue(driver.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count() == 4, 5000));
    }

    @Test
    public void aRequestNeedsPickedStationsAndAPassenger() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        // Each missing input is reported as an error on its own field: an empty from station
        // first, then the to station, then passengers.
        AutoCompleteTextView from = (AutoCompleteTextView) home.findViewById(R.id.actfromstation);
        AutoCompleteTextView to = (AutoCompleteTextView) home.findViewById(R.id.acttostation);
        EditText passengers = (EditText) home.findViewById(R.id.edtpassengers);
        home.findViewById(R.id.btn_requestcab).performClick();
        assertEquals("Please select from station", String.valueOf(from.getError()));

        // A name typed but not chosen from the list is not a station.
        pick(driver, home, R.id.actfromstation, "Samudra", "Samudra Township");
        // setText without a choice from the list leaves text in the field but no station, which
        // the button refuses.
        to.setText("Baroi Village");
        home.findViewById(R.id.btn_requestcab).performClick();
        assertEquals("Please select to station", String.valueOf(to.getError()));

        // Nor is a chosen station whose name was edited afterwards.
        pick(driver, home, R.id.acttostation, "Baroi", "Baroi Village");
        // Editing the chosen name undoes the choice, and the ambulance button applies the same
        // check as the cab button.
        from.setText("Samudra");
        home.findViewById(R.id.btn_ambulance).performClick();
        assertEquals("Please select from station", String.valueOf(from.getError()));

        pick(driver, home, R.id.actfromstation, "Samudra", "Samudra Township");
        // Zero passengers is treated the same as no passengers.
        passengers.setText("0");
        home.findViewById(R.id.btn_requestcab).performClick();
        assertEquals("Please enter number of passengers", String.valueOf(passengers.getError()));
        // Running for 1000 ms with no stop condition gives any stray request time to finish;
        // REQUESTTIMEID still being empty shows that none was saved.
        driver.runUntil(() -> false, 1000);
        assertEquals("", request());
    }

    @Test
    public void requestCabWithNoFreeCabOrWithAnOpenRequest() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        String uid = AppDriver.userId();
        List<String[]> taken = new ArrayList<>();
        // Other users take every free cab of the port.
        for (int i = 0; i < 10; i++) {
            String[] other = AppDriver.newUser();
            // Each of these users logs in through the API directly to get a USERID, without going
            // through the app.
            String id = new JSONArray(AppDriver.post("https://transport-api.example/api/CompanyAPI/UserLoginAndroid",
                    "MobileNo", other[0], "APIPassword", other[1])).getJSONObject(0).getString("USERID");
            JSONObject answer = new JSONArray(AppDriver.post(
                    "https://api.transport.example/api/TransportAPI/UserVehicleRequestAndroid", "USERID", id,
                    "fromlat", "22.8181", "fromlong", "69.6963", "tolat", "22.8286", "tolong", "69.7457")).getJSONObject(0);
            if (!answer.getString("RESPONSECODE").equals("0200")) {
                break;
            }
            taken.add(new String[]{id, answer.getString("REQUESTID")});
        }
        pick(driver, home, R.id.actfromstation, "Samudra", "Samudra Township");
        pick(driver, home, R.id.acttostation, "Baroi", "Baroi Village");
        home.findViewById(R.id.btn_requestcab).performClick();
        driver.waitForToast("No cab is free right now, please try again later.");
        // Each booked trip is closed with its user id and request id, as the loop stored them,
        // before this user's own trip is opened.
        for (String[] trip : taken) {
            AppDriver.closeTrip(trip[0], trip[1]);
        }

        // With a trip already open, Request cab shows that trip instead of booking another.
        String open = AppDriver.requestCab(uid);
        home.findViewById(R.id.btn_requestcab).performClick();
        EnRoute enRoute = driver.waitFor(EnRoute.class);
        assertTrue(texts(enRoute.getWindow().getDecorView())
                .containsAll(List.of("Mundra Port Main Gate", "Mundra Bus Station")));
        // The app keeps the open trip's id as REQUESTTIMEID, so it must equal the id that
        // requestCab returned.
        assertEquals(open, request());
    }

    /** Types part of a name into a station field and taps the one station the list keeps for it. */
    private static void pick(AppDriver driver, HomeSlider home, int field, String typed, String station) {
        // Waits for the adapter, because the station list is loaded after login.
        AutoCompleteTextView view = (AutoCompleteTextView) home.findViewById(field);
        assertTrue(driver.runUntil(() -> view.getAdapter() != null, 10000));
        view.requestFocus();
        view.setText(typed);
        // Requiring exactly one match makes item 0 the intended station; a typed part that matches
        // two stations fails here within 5000 ms.
        assertTrue(driver.runUntil(() -> view.getAdapter().getCount() == 1, 5000));
        // Robolectric reports the window as gone, so the list doesn't open by itself as on a device.
        view.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(station, ((StationInfo) list.getItemAtPosition(0)).getStationName());
        // Clicking a real item view goes through the list's click handling, which puts the full
        // station name in the field, as the next line checks.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(station, view.getText().toString());
    }

    /**
     * Reads the request id the app keeps in its AdaniEMP preferences, or an empty string when none
     * is stored.
     */
    private static String request() {
        return MySharedPreferences.getInstance(AppDriver.app(), "AdaniEMP").getString("REQUESTTIMEID", "");
    }
}
