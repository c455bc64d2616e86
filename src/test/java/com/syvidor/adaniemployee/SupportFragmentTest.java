/*
 * Checks the support section after a fresh log-in. Its contact spinner must list the two port
 * contacts and dial the one picked. The send button must refuse an empty comment and clear the box
 * after a sent one. Its Help action must open a three-page pager whose dot indicator moves with
 * the page. The indicator is checked by drawing it to a bitmap and averaging the x of pixels in
 * the primary colour, which needs Robolectric's native graphics mode to paint real pixels.
 */
package com.syvidor.adaniemployee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvidor.adaniemployee.activity.HelpPagerActivity;
import com.syvidor.adaniemployee.activity.HomeSlider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J11: support (contacts, call, comment) and the help pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportFragmentTest {

    @After
    public void leaveTheApp() {
        AppDriver.endAll();
    }

    @Test
    public void supportListsThePortContactsDialsOneAndSendsAComment() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = openSupport(driver);
        Spinner contacts = (Spinner) home.findViewById(R.id.spncontactno);
        // The spinner has no adapter until its contacts are in, so the adapter is polled for up to
        // 10 s.
        assertTrue(driver.runUntil(() -> contacts.getAdapter() != null, 10000));
        assertEquals(2, contacts.getAdapter().getCount());
        // Each item reads as port name, a dash, the number, then the contact's role in brackets.
        assertEquals("Mundra - 9000000301(Transport Desk)", contacts.getAdapter().getItem(0));
        assertEquals("Mundra - 9000000302(Security Control Room)", contacts.getAdapter().getItem(1));

        // The company-wide helpline has no port name and no row; the row picked dials its own number,
        // without the call permission, which the dialer does not need.
        contacts.setSelection(1);
        AppDriver.assertDials(home, "9000000302");

        EditText comment = (EditText) home.findViewById(R.id.edtwritewithus);
        // The first send, with the box empty, must give the toast instead of sending.
        home.findViewById(R.id.btn_send).performClick();
        driver.waitForToast("Please enter comments");
        comment.setText("The evening cab was late.");
        home.findViewById(R.id.btn_send).performClick();
        driver.waitForDialog("Your Request sent successfully.").findViewById(R.id.ok_btn_payment).performClick();
        // Once the success dialog's OK is tapped, the comment box is empty again.
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void theHelpItemOpensThreePagesWhoseIndicatorFollows() throws Exception {
        AppDriver driver = new AppDriver();
        HomeSlider home = openSupport(driver);
        assertTrue("the action bar shows Help", driver.runUntil(
                () -> find(home.getWindow().getDecorView(), "Help") != null, 5000));
        find(home.getWindow().getDecorView(), "Help").performClick();
        HelpPagerActivity pager = driver.waitFor(HelpPagerActivity.class);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewpager);
        View indicator = pager.findViewById(R.id.indicator);
        assertEquals(3, pages.getAdapter().getCount());
        float first = filledDotX(indicator);
        // The first of three dots sits left of centre, so the mean x of its pixels falls below
        // half the width minus 1 px.
        assertTrue(first < indicator.getWidth() / 2f - 1);

        pages.setCurrentItem(1);
        // Item 1 of items 0 to 2 is the middle dot, centred at half the width; for a 90 px wide
        // indicator that is 45, and 1.5 px allows for rounding.
        assertEquals(indicator.getWidth() / 2f, filledDotX(indicator), 1.5f);
        pager.findViewById(R.id.imgback).performClick();
        assertTrue(pager.isFinishing());
    }

    private static HomeSlider openSupport(AppDriver driver) throws Exception {
        HomeSlider home = driver.logIn(AppDriver.newUser());
        home.findViewById(R.id.txtsupport).performClick();
        // btn_send exists only once the support section's view is in place; searching from home
        // covers the fragment's views.
        assertTrue(driver.runUntil(() -> home.findViewById(R.id.btn_send) != null, 5000));
        return home;
    }

    /** The visible text view that shows the text, or null. */
    private static View find(View view, String text) {
        // A view that is not visible hides its whole subtree, so that branch is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, so styled text matches on its
        // characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search: the first match in child order is returned.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the indicator and gives the mean x of its pixels in the filled dot's colour. */
    private static float filledDotX(View indicator) {
        // createBitmap throws for a zero width or height, so the indicator must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Pixels must equal this colour exactly, so anti-aliased edge pixels of other shades are
        // left out of the mean.
        int fill = indicator.getResources().getColor(R.color.colorPrimary);
        float sum = 0;
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Only the middle row is sampled, which finds the dots when they sit vertically
            // centred.
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == fill) {
                sum += x;
                count++;
            }
        }
        // Ensures the division below never divides by a zero count.
        assertTrue("a filled dot is drawn", count > 0);
        return sum / count;
    }
}
