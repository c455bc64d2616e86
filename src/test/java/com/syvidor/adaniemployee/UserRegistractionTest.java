/*
 * Robolectric tests that run the registration flow end to end: the login screen's register link,
 * the six-field form, the OTP dialog, and the success toast that closes the form. Each test calls
 * openForm, fills the form through submit with unique values from details, and polls with
 * driver.runUntil until the app reaches the expected state. The expected OTP is read with
 * AppDriver.control, using the mobile number as the key. In the first test the OTP is also sent as
 * an SMS broadcast, so the app has to fill the dialog's field on its own.
 */
package com.syvidor.adaniemployee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.adaniemployee.activity.LoginActivity;
import com.syvidor.adaniemployee.activity.UserRegistraction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: register (Login → UserRegistraction → OTP dialog → registered).
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegistractionTest {

    /**
     * JUnit runs this after every test, even one that fails.
     */
    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    /**
     * Static, so it is shared by every test in the JVM; details adds it to a time-based part so
     * each call gives different values.
     */
    private static final AtomicInteger seq = new AtomicInteger();
    /**
     * The order matches the indexes of details: 0 name, 1 mobile, 2 email, 3 employee code, 4
     * password, 5 confirmation. The tests use these positions, for example d[1] for the mobile and
     * d[4] for the password.
     */
    private static final int[] FIELDS = {R.id.edtfullname, R.id.edtmobileno, R.id.edtemailid, R.id.edtempcode,
            R.id.edtpassword, R.id.edtconfirmpassword};
    private final AppDriver driver = new AppDriver();

    @Test
    public void aNewUserRegistersWithTheOtpFromTheSmsAndCanLogIn() throws Exception {
        UserRegistraction form = openForm();
        String[] d = details();
        submit(form, d);
        Dialog dialog = waitForOtpDialog();
        EditText otpField = dialog.findViewById(R.id.edt_otp);
        // The test never types this value; the next assertion passes only once the app has copied
        // the code from the SMS into otpField.
        String otp = AppDriver.control("otp?mobile=" + d[1]);
        deliverSms("Your OTP for registration is " + otp);
        assertTrue(driver.runUntil(() -> otpField.getText().toString().equals(otp), 5000));
        dialog.findViewById(R.id.submit_button_alert_dialog).performClick();
        assertTrue(driver.runUntil(form::isFinishing, 10000));
        assertEquals("User has been registered successfully.", ShadowToast.getTextOfLatestToast());
        // Logs in with the new mobile and password, which shows that the account exists.
        driver.logIn(new String[] {d[1], d[4]});
    }

    @Test
    public void theOtpDialogChecksTheCodeAndResendsANewOneWhenTheTimerEnds() throws Exception {
        UserRegistraction form = openForm();
        String[] d = details();
        submit(form, d);
        Dialog dialog = waitForOtpDialog();
        EditText otpField = dialog.findViewById(R.id.edt_otp);
        View submit = dialog.findViewById(R.id.submit_button_alert_dialog);
        submit.performClick();
        assertEquals("Please enter OTP no.", ShadowToast.getTextOfLatestToast());
        // The backend issues four-digit codes, so appending "1" always gives a different,
        // five-digit string, and the code is rejected.
        otpField.setText(AppDriver.control("otp?mobile=" + d[1]) + "1");
        submit.performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        TextView resend = dialog.findViewById(R.id.otp_text_alertDialog);
        TextView timer = dialog.findViewById(R.id.txttimer);
        assertTrue(resend.getVisibility() != View.VISIBLE);
        // Moves the paused main looper's clock 61 seconds ahead and runs every callback due in
        // that time, so the countdown ends without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        assertTrue(driver.runUntil(() -> timer.getText().length() > 0, 10000));   // the timer starts again
        // Reads the OTP again after the resend, so the value typed matches the code stored by the
        // latest request for this mobile.
        otpField.setText(AppDriver.control("otp?mobile=" + d[1]));
        submit.performClick();
        assertTrue(driver.runUntil(form::isFinishing, 10000));
        assertEquals("User has been registered successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsedMobileEmpCodeOrEmailIsRefused() throws Exception {
        String[] taken = details();
        // Registers a user directly with these details. PortId "1" must be a seeded port;
        // otherwise the backend rejects the call as malformed.
        AppDriver.post("https://cabs-api.example/api/EmployeeAPI/UserRegister", "APIUserName", taken[0],
                "APIPassword", taken[4], "MobileNo", taken[1], "EmailId", taken[2], "EmpCode", taken[3], "PortId", "1");
        UserRegistraction form = openForm();
        // Each case gives the index in details that reuses a taken value, and the toast expected
        // for it.
        String[][] cases = {{"1", "Mobile No already exist."}, {"3", "Emp code already exist."}, {"2", "EmailID already exist."}};
        for (String[] c : cases) {
            String[] d = details();
            // Only one field is copied from the taken user and the others stay fresh, so the
            // refusal can only be about that field.
            d[Integer.parseInt(c[0])] = taken[Integer.parseInt(c[0])];
            // Clears old toasts so the wait below cannot pass on the previous iteration's message.
            ShadowToast.reset();
            submit(form, d);
            assertTrue(c[1], driver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNull(otpDialog());
        }
        assertSame(form, driver.current());
    }

    @Test
    public void invalidDetailsKeepTheUserOnTheFormWithoutAnyCall() throws Exception {
        UserRegistraction form = openForm();
        // The latest dialog after the form loads. If it is still the same object after each
        // submit, no new dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        Object[][] cases = {   // field index, value, field that shows the error, error
                {2, "someone@gmail.com", R.id.edtemailid, "Invalid Email ID"},
                {2, "someone.corpmail.example", R.id.edtemailid, "Invalid Email Format"},
                {1, "98765", R.id.edtmobileno, "Invalid Mobile No"},
                {5, "other", R.id.edtconfirmpassword, "Password not match"},
                {3, "", R.id.edtempcode, "Enter Emp Code"}};
        for (Object[] c : cases) {
            String[] d = details();
            d[(Integer) c[0]] = (String) c[1];
            submit(form, d);
            // getError returns a CharSequence, or null, which String.valueOf turns into "null", so
            // a missing error fails the comparison with a clear message.
            assertEquals(c[3], String.valueOf(((EditText) form.findViewById((Integer) c[2])).getError()));
            assertSame("no request, no OTP dialog", before, ShadowDialog.getLatestDialog());
        }
        assertSame(form, driver.current());
    }

    private UserRegistraction openForm() throws Exception {
        AppDriver.standIn();
        driver.launch();
        driver.waitFor(LoginActivity.class).findViewById(R.id.txtregister).performClick();
        UserRegistraction form = driver.waitFor(UserRegistraction.class);
        // The newest dialog right after the form opens is taken to be its loading dialog. If there
        // is none, the wait below ends at once, and its result is ignored, so a timeout does not
        // fail here.
        Dialog loading = ShadowDialog.getLatestDialog();
        driver.runUntil(() -> loading == null || !loading.isShowing(), 10000);   // the ports are loaded
        return form;
    }

    /** Fresh details: name, mobile, email, employee code, password, confirmation. */
    private static String[] details() {
        // Example: seq gives 3 and nanoTime % 100000 is 4567, so n = 3 + 456700 = 456703 and the
        // mobile is "9700456703". The %08d format keeps it at ten digits.
        int n = seq.incrementAndGet() + (int) (System.nanoTime() % 100000) * 100;
        return new String[] {"Reg " + n, String.format("97%08d", n), "reg" + n + "@corpmail.example", "R" + n,
                "pass" + n, "pass" + n};
    }

    private static void submit(Activity form, String[] d) {
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = form.findViewById(FIELDS[i]);
            field.setText(d[i]);
            // Clears any error left by the last iteration, so the check after submit reads only
            // the error set by this submit.
            field.setError(null);
        }
        form.findViewById(R.id.btn_submit).performClick();
    }

    private static Dialog otpDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that contains edt_otp counts, so a loading or other dialog is
        // never taken for the OTP dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.edt_otp) != null ? dialog : null;
    }

    private Dialog waitForOtpDialog() {
        assertTrue("OTP dialog", driver.runUntil(() -> otpDialog() != null, 10000));
        return otpDialog();
    }

    /** An incoming SMS as the radio delivers it: a GSM SMS-DELIVER PDU (UCS-2 text) in SMS_RECEIVED. */
    private static void deliverSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                        // no SMSC address
        pdu.write(0x04);                        // SMS-DELIVER, no more messages
        String from = "9000000999";
        pdu.write(from.length());               // originating address: digits, type, swapped BCD
        pdu.write(0x81);
        // Swaps each pair of digits into one byte, the second digit in the high nibble: "90"
        // becomes 0x09. The number must have an even length, or charAt(i + 1) goes past the end.
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write(Character.digit(from.charAt(i + 1), 10) << 4 | Character.digit(from.charAt(i), 10));
        }
        pdu.write(0x00);                        // protocol id
        pdu.write(0x08);                        // data coding: UCS-2
        pdu.writeBytes(new byte[] {0x52, 0x40, 0x11, 0x21, 0x43, 0x65, 0x00});   // time stamp
        // UCS-2 uses two bytes per character, and the length byte counts octets. The test message
        // has 33 characters, so 66 bytes; write keeps only the low 8 bits, so text must stay
        // short.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds an array of byte arrays, one per message part, and format names the
        // PDU kind for decoding.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        AppDriver.app().sendBroadcast(intent);
    }
}
