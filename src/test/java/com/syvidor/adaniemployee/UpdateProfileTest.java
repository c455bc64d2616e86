/*
 * Covers the profile screen and the two screens it opens. The first test edits name and email,
 * supplies a 6x4 red PNG through a registered content URI as the gallery pick, and saves. It then
 * expects a new HomeSlider whose profile shows the new values and loads a 6x4 photo from the
 * stored image URL. The second test goes through the permission rationale, a file that is no
 * picture, and an oversized JPEG that the server rejects. The third checks that a password change
 * refuses a mismatched confirmation and a wrong old password, then changes it, logs out and logs
 * in with the new one.
 */
package com.syvidor.adaniemployee;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvidor.adaniemployee.activity.ChangePassword;
import com.syvidor.adaniemployee.activity.HomeSlider;
import com.syvidor.adaniemployee.activity.LoginActivity;
import com.syvidor.adaniemployee.activity.UpdateProfile;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Random;

import static com.syvidor.adaniemployee.AppDriver.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: profile, its update (name, email, photo) and the password change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateProfileTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void theEditedNameEmailAndPhotoShowOnTheProfile() throws Exception {
        String[] user = AppDriver.newUser();
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(user);
        MySharedPreferences prefs = MySharedPreferences.getInstance(home, "AdaniEMP");
        openProfile(driver, home);
        // Before editing, the profile shows the mobile number and the name and email stored at
        // log-in; the ? fallback makes a missing key fail the check.
        assertTrue(texts(home.findViewById(R.id.home_container)).containsAll(
                List.of(user[0], prefs.getString("USERNAME", "?"), prefs.getString("EMAILID", "?"))));

        home.findViewById(R.id.imgedit).performClick();
        UpdateProfile update = driver.waitFor(UpdateProfile.class);
        String email = "asha" + user[0] + "@corpmail.example";
        ((EditText) update.findViewById(R.id.edtname)).setText("Asha Mehta");
        ((EditText) update.findViewById(R.id.edtemail)).setText(email);

        // A 6x4 picture picked from the gallery.
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // Solid red, saved as lossless PNG; after the round trip only the 6x4 size is checked.
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/picked/7");
        // Opening this URI through the activity's content resolver now reads back the PNG bytes.
        shadowOf(update.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Granted up front, so the permission check on the tap passes.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        update.findViewById(R.id.fabeditpic).performClick();
        // The grant is delivered by calling the callback directly, since no system permission
        // dialog runs here.
        update.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // receiveResult answers the pick intent that the activity started, with the URI as the
        // picked data.
        shadowOf(update).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(uri));

        update.findViewById(R.id.btn_save).performClick();
        driver.waitForDialog("Profile updated successfully").findViewById(R.id.ok_btn_payment).performClick();
        HomeSlider again = driver.waitFor(HomeSlider.class);
        // Tapping OK must lead to a new HomeSlider instance, not back to the old one.
        assertTrue(again != home);
        // The stored image URL is made from the user id and ends in .jpg.
        assertEquals("https://profileapi.example/photos/" + AppDriver.userId() + ".jpg", prefs.getString("IMAGEURL", ""));
        openProfile(driver, again);
        assertTrue(texts(again.findViewById(R.id.home_container)).containsAll(List.of("Asha Mehta", email)));
        ImageView photo = (ImageView) again.findViewById(R.id.profile_image);
        // Polls for up to 10 s for a drawable sized 6x4, the size of the picture sent.
        assertTrue("the uploaded photo loads", driver.runUntil(() -> {
            Drawable d = photo.getDrawable();
            return d != null && d.getIntrinsicWidth() == 6 && d.getIntrinsicHeight() == 4;
        }, 10000));
    }

    @Test
    public void aDeniedPhotoPermissionIsAskedAgainAndPhotosThatCantBeUsedAreRefused() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(AppDriver.newUser());
        openProfile(driver, home);
        home.findViewById(R.id.imgedit).performClick();
        UpdateProfile update = driver.waitFor(UpdateProfile.class);

        // Denied once, so the system wants the reason shown: the permission is asked for again.
        shadowOf(update.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        update.findViewById(R.id.fabeditpic).performClick();
        // With the rationale flag set, the tap must both show this toast and request the
        // permission again.
        assertEquals("Allow storage access to pick a photo.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(update).getLastRequestedPermission().requestedPermissions);

        // Granted now; the picked file is no picture and is refused, and the screen stays.
        update.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Uri uri = Uri.parse("content://com.example.gallery/picked/8");
        // Bytes that do not decode as any image.
        shadowOf(update.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("no picture".getBytes()));
        shadowOf(update).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(uri));
        // The refusal comes as soon as the result is received, and the activity stays open.
        assertEquals("The picked file is not a picture.", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        // A photo too big for the server, whose error page is no JSON: the server error shows.
        Bitmap big = Bitmap.createBitmap(3600, 3600, Bitmap.Config.ARGB_8888);
        // Random(7) gives the same noise on every run; 3600 x 3600 is 12,960,000 noisy pixels,
        // which JPEG at quality 100 cannot shrink much.
        big.setPixels(new Random(7).ints(3600 * 3600).toArray(), 0, 3600, 0, 0, 3600, 3600);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Uri large = Uri.parse("content://com.example.gallery/picked/9");
        shadowOf(update.getContentResolver()).registerInputStream(large, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(update).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(large));
        // This pick raises nothing by itself; the error appears only on save, once the server has
        // answered.
        update.findViewById(R.id.btn_save).performClick();
        driver.waitForToast("Server error, please try again later");
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldOneAndThenLogsOut() throws Exception {
        String[] user = AppDriver.newUser();
        AppDriver driver = new AppDriver();
        HomeSlider home = driver.logIn(user);
        openProfile(driver, home);

        home.findViewById(R.id.tvchangepassword).performClick();
        ChangePassword change = driver.waitFor(ChangePassword.class);
        // The confirmation must match.
        fill(change, user[1], "fresh-pass", "fresh-pasx");
        // The mismatch is flagged on the confirm field itself.
        assertEquals("Password not match", ((EditText) change.findViewById(R.id.edtconfirmpassword)).getError().toString());
        fill(change, user[1] + "x", "fresh-pass", "fresh-pass");
        // A wrong old password passes the local checks and is refused by the server through a
        // dialog.
        driver.waitForDialog("Your old password Wrong").findViewById(R.id.ok_btn_payment).performClick();
        // Dismissing that dialog finishes the screen, so the retry below needs a fresh
        // ChangePassword.
        assertTrue(change.isFinishing());

        home.findViewById(R.id.tvchangepassword).performClick();
        ChangePassword retry = driver.waitFor(ChangePassword.class);
        assertTrue(retry != change);
        fill(retry, user[1], "fresh-pass", "fresh-pass");
        driver.waitForDialog("Your password changed  successfully").findViewById(R.id.ok_btn_payment).performClick();
        driver.waitFor(LoginActivity.class);
        // After the successful change, userId is empty, because the change logged the user out.
        assertEquals("", AppDriver.userId());

        // A log-in with the new password, through a fresh driver, is the final check that the
        // change took effect.
        new AppDriver().logIn(new String[]{user[0], "fresh-pass"});
    }

    private static void openProfile(AppDriver driver, HomeSlider home) {
        home.findViewById(R.id.txtprofile).performClick();
        // imgedit exists only once the profile section's view is in place.
        assertTrue(driver.runUntil(() -> home.findViewById(R.id.imgedit) != null, 5000));
    }

    private static void fill(ChangePassword change, String old, String fresh, String confirm) {
        ((EditText) change.findViewById(R.id.edtoldpassword)).setText(old);
        ((EditText) change.findViewById(R.id.edtpassword)).setText(fresh);
        ((EditText) change.findViewById(R.id.edtconfirmpassword)).setText(confirm);
        // Each call overwrites all three fields before tapping submit, so earlier text never
        // carries over.
        change.findViewById(R.id.btn_submit).performClick();
    }
}
