package com.syvidor.adaniemployee;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (README: the start command): the stand-in backend first, then the manifest's
 * launcher activity; runs until the screen settles, prints the activity reached and its texts, and
 * saves a screenshot under target/. Not a test: surefire's default names don't match it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        AppDriver.standIn();
        AppDriver driver = new AppDriver();
        driver.launch();
        // The activity reached is what gets printed and names the screenshot file, so a different
        // activity on screen gives a different file name.
        Activity activity = driver.settle(8000, 60000);
        View screen = activity.getWindow().getDecorView();
        // A dialog showing over the activity has its own window, so the text dump and the capture
        // take the dialog's decor view instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory. If target/ does not exist,
        // FileOutputStream throws.
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        // The size comes from the laid-out view. If width or height is 0, createBitmap throws
        // rather than saving an empty image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
