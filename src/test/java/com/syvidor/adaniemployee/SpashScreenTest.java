package com.syvidor.adaniemployee;

import com.syvidor.adaniemployee.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: launch and route.
 */
@RunWith(RobolectricTestRunner.class)
public class SpashScreenTest {

    @Test
    public void withNoUserAndNoBackendTheSplashEndsOnLogin() throws Exception {
        // A proxy port that nothing listens on: every request of the app fails to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.waitFor(LoginActivity.class);
    }
}
