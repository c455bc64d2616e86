/*
 * Drives a logged-in user through the home screen's slider menu. Each tap on a menu item must swap
 * the fragment in the home container for that section. The screen's texts are read from the whole
 * decor view, so the action bar's items count, and checked against that section's labels. Logging
 * out must finish home, leave the log-in form open and blank the stored user id and mobile number.
 */
package com.syvidor.adaniemployee;

import android.support.v4.app.Fragment;

import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.LoginActivity;
import com.syvidor.adaniemployee.fragment.HomeFragment;
import com.syvidor.adaniemployee.fragment.MyRidesFragment;
import com.syvidor.adaniemployee.fragment.ProfileFragment;
import com.syvidor.adaniemployee.fragment.SupportFragment;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.syvidor.adaniemployee.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J5: home and its slider menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSliderTest {

    /**
     * JUnit runs this after each test, whether the test passed or failed, so AppDriver.endAll is
     * always reached.
     */
    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void theSliderOpensEachSectionAndLogOutForgetsTheUser() throws Exception {
        String[] user = AppDriver.newUser();
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(user);
        // Right after log-in, home already shows its own section, before any menu tap.
        assertTrue(section(home) instanceof HomeFragment);

        List<String> screen = show(driver, home, R.id.txtmyrides, MyRidesFragment.class);
        assertTrue(screen.containsAll(List.of("My rides", "Next trips", "History")));
        screen = show(driver, home, R.id.txtprofile, ProfileFragment.class);
        assertTrue(screen.containsAll(List.of("Profile", user[0], "Mundra")));
        assertFalse(screen.contains("Help"));
        // Support's help item shows in the action bar, and only there.
        screen = show(driver, home, R.id.txtsupport, SupportFragment.class);
        assertTrue(screen.containsAll(List.of("Support", "Help")));
        screen = show(driver, home, R.id.txtbookride, HomeFragment.class);
        assertTrue(screen.containsAll(List.of("Book a ride", "Request cab")));
        assertFalse(screen.contains("Help"));

        home.findViewById(R.id.txtlogout).performClick();
        // The log-in activity that waitFor returns must not be finishing, while home must be.
        assertFalse("the log-in form stays", driver.waitFor(LoginActivity.class).isFinishing());
        assertTrue(home.isFinishing());
        // Log-out must have cleared both keys; getString's second argument is the fallback, so a
        // removed key passes as well as an emptied one.
        assertEquals("", MySharedPreferences.getInstance(home, "AdaniEMP").getString("USERID", ""));
        assertEquals("", MySharedPreferences.getInstance(home, "AdaniEMP").getString("MOBILENO", ""));
    }

    /** Taps a slider item; gives the screen's texts (the action bar's too) once its section shows. */
    private static List<String> show(AppDriver driver, HomeSlider home, int item, Class<? extends Fragment> type) {
        home.findViewById(item).performClick();
        // Waits up to 5000 ms for the container to hold a fragment of the asked type; the
        // assertion fails the test if it never does.
        assertTrue(driver.runUntil(() -> type.isInstance(section(home)), 5000));
        // The condition is never true, so this waits out the full 500 ms, letting later updates to
        // the section and the action bar land before the texts are read.
        driver.runUntil(() -> false, 500);
        return texts(home.getWindow().getDecorView());
    }

    private static Fragment section(HomeSlider home) {
        // The section is whichever fragment fills the home container now; findFragmentById gives
        // null if none has been added.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }
}
