/*
 * Checks the log-in screen three ways. A correct log-in must store the profile values and reach
 * home. A wrong password must show the refusal toast and stay on the log-in screen. Empty fields
 * must raise field errors before any request goes out, which the last test detects by comparing
 * the latest dialog before and after the taps.
 */
package com.syvidor.adaniemployee;

import android.app.Dialog;
import android.widget.EditText;

import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.LoginActivity;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J2: log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void logInStoresTheProfileAndOpensHome() throws Exception {
        String[] user = AppDriver.newUser();
        HomeSlider home = new AppDriver().logIn(user);
        MySharedPreferences prefs = MySharedPreferences.getInstance(home, "AdaniEMP");
        assertEquals(user[0], prefs.getString("MOBILENO", ""));
        assertEquals("Mundra", prefs.getString("EMPPORT", ""));
        assertEquals("1", prefs.getString("EMPPORTID", ""));
        // The test does not know the id's value in advance, so it checks only that one was stored.
        assertTrue(!prefs.getString("USERID", "").isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        String[] user = AppDriver.newUser();
        AppDriver driver = new AppDriver();
        driver.launch();
        LoginActivity login = driver.waitFor(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtmobileno)).setText(user[0]);
        ((EditText) login.findViewById(R.id.edtpassword)).setText(user[1] + "x");
        login.findViewById(R.id.btn_login).performClick();
        // Any toast ends the wait, for up to 10 s; the next line then checks its text.
        assertTrue(driver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Invalid mobile no or password", ShadowToast.getTextOfLatestToast());
        // The refusal must not move the user on to another screen.
        assertTrue(driver.current() instanceof LoginActivity);
    }

    @Test
    public void anEmptyMobileOrPasswordIsFlaggedWithoutCallingTheServer() throws Exception {
        AppDriver.standIn();
        AppDriver driver = new AppDriver();
        driver.launch();
        LoginActivity login = driver.waitFor(LoginActivity.class);
        EditText mobile = (EditText) login.findViewById(R.id.edtmobileno);
        EditText password = (EditText) login.findViewById(R.id.edtpassword);
        // assertSame below treats an unchanged latest dialog as the sign that no log-in call was
        // made; before may be null if no dialog was ever shown.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_login).performClick();
        // With both fields empty, only the mobile error is checked; String.valueOf turns a null
        // error into the text null, so the assertion fails with a readable message.
        assertEquals("Enter Mobile No", String.valueOf(mobile.getError()));
        mobile.setText("9800000000");
        // Spaces only, so the password check must treat whitespace as empty for its error to
        // appear.
        password.setText("   ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter password", String.valueOf(password.getError()));
        assertSame("no log-in call", before, ShadowDialog.getLatestDialog());
    }
}
