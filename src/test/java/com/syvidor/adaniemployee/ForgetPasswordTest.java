/*
 * Walks the forgot-password path through the real screens. openForgetPassword launches and follows
 * the link on LoginActivity, and openResetPassword takes a fresh user through ForgetPassword and
 * OTPActivity, using the OTP got from AppDriver.control. Each test then acts on the screen it has
 * reached. Input goes in through type, and results are read from toasts, field errors, the current
 * activity or the app's message dialog.
 */
package com.syvidor.adaniemployee;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.adaniemployee.activity.ForgetPassword;
import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.LoginActivity;
import com.syvidor.adaniemployee.activity.OTPActivity;
import com.syvidor.adaniemployee.activity.ResetPassword;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J4: forgot password (Login → ForgetPassword → OTPActivity → ResetPassword → Login).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    /**
     * Runs after each test, pass or fail, so the next test's launch starts without this test's
     * screens.
     */
    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver; the
     * helpers launch and wait through this same field.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void aUserResetsThePasswordWithTheOtpAndLogsInWithTheNewOne() throws Exception {
        String[] user = AppDriver.newUser();
        ResetPassword reset = openResetPassword(user);
        // The new password is built from the old one so that it differs; the third test shows that
        // reusing the current password is refused.
        String newPassword = user[1] + "new";
        type(reset, R.id.edtpassword, newPassword);
        type(reset, R.id.edtconfirmpassword, newPassword);
        reset.findViewById(R.id.btn_submit).performClick();
        AlertDialog dialog = waitForMessageDialog();
        // The expected text has two spaces before "successfully", matching the app's message
        // exactly.
        assertEquals("Your password changed  successfully", text(dialog));
        dialog.findViewById(R.id.ok_btn_payment).performClick();
        // OK returns to LoginActivity, and reaching HomeSlider with the new password shows the
        // change took effect.
        LoginActivity login = driver.waitFor(LoginActivity.class);
        type(login, R.id.edtmobileno, user[0]);
        type(login, R.id.edtpassword, newPassword);
        login.findViewById(R.id.btn_login).performClick();
        driver.waitFor(HomeSlider.class);
    }

    @Test
    public void anUnknownMobileAndAnEmptyOrWrongOtpAreRefused() throws Exception {
        String[] user = AppDriver.newUser();
        ForgetPassword forget = openForgetPassword();
        // This number was not registered by newUser, so the app answers with a toast and stays on
        // ForgetPassword.
        type(forget, R.id.edtmobilenoo, "9199999999");
        forget.findViewById(R.id.btn_submit).performClick();
        // This toast follows a network reply, so it is polled. The OTP toasts below are asserted
        // straight after the click, so those checks must run on the click itself.
        assertTrue(driver.runUntil(() -> "Invalid mobile no.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertSame(forget, driver.current());

        type(forget, R.id.edtmobilenoo, user[0]);
        forget.findViewById(R.id.btn_submit).performClick();
        OTPActivity otp = driver.waitFor(OTPActivity.class);
        otp.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter OTP no.", ShadowToast.getTextOfLatestToast());
        // Appending a digit to the real OTP gives a string that can never equal it.
        type(otp, R.id.edtotp, AppDriver.control("otp?mobile=" + user[0]) + "1");
        otp.findViewById(R.id.btn_submit).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // Running for 300 ms with a condition that never holds lets any pending screen change
        // happen before the check that the app stayed on OTPActivity.
        driver.runUntil(() -> false, 300);
        assertSame(otp, driver.current());
    }

    @Test
    public void resetPasswordRefusesAMismatchAndTheCurrentPassword() throws Exception {
        String[] user = AppDriver.newUser();
        ResetPassword reset = openResetPassword(user);
        type(reset, R.id.edtpassword, "newpass1");
        type(reset, R.id.edtconfirmpassword, "newpass2");
        reset.findViewById(R.id.btn_submit).performClick();
        // A mismatch shows as an error on the confirm field, without a dialog. String.valueOf
        // turns the CharSequence error into a String so that equals can match it.
        assertEquals("Password not match", String.valueOf(((EditText) reset.findViewById(R.id.edtconfirmpassword)).getError()));

        // The current password passes the local match check but is refused by the server with a
        // message dialog.
        type(reset, R.id.edtpassword, user[1]);
        type(reset, R.id.edtconfirmpassword, user[1]);
        reset.findViewById(R.id.btn_submit).performClick();
        AlertDialog dialog = waitForMessageDialog();
        assertEquals("Invalid Password", text(dialog));
        dialog.findViewById(R.id.ok_btn_payment).performClick();
        // Pressing OK on this message finishes ResetPassword instead of opening login.
        assertTrue(reset.isFinishing());
    }

    /**
     * Calls standIn before launch, as AppLauncher does, then starts the flow from the
     * forgot-password link on LoginActivity.
     */
    private ForgetPassword openForgetPassword() throws Exception {
        AppDriver.standIn();
        driver.launch();
        driver.waitFor(LoginActivity.class).findViewById(R.id.txtforgotpassword).performClick();
        return driver.waitFor(ForgetPassword.class);
    }

    /**
     * Gets the valid OTP for the user's mobile through AppDriver.control. The wrong-OTP test
     * builds its own path instead, because it needs to enter bad codes.
     */
    private ResetPassword openResetPassword(String[] user) throws Exception {
        ForgetPassword forget = openForgetPassword();
        type(forget, R.id.edtmobilenoo, user[0]);
        forget.findViewById(R.id.btn_submit).performClick();
        OTPActivity otp = driver.waitFor(OTPActivity.class);
        type(otp, R.id.edtotp, AppDriver.control("otp?mobile=" + user[0]));
        otp.findViewById(R.id.btn_submit).performClick();
        return driver.waitFor(ResetPassword.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The app's message dialog (dialog_request_sent_success), once it shows. */
    private AlertDialog waitForMessageDialog() {
        // Any showing AlertDialog is not enough: the check waits, for up to 10000 ms, until the
        // latest dialog also has ok_btn_payment.
        assertTrue(driver.runUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.ok_btn_payment) != null;
        }, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the dialog's txt_message as a plain String, so the comparison is exact.
     */
    private static String text(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
    }
}
