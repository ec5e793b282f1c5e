package org.belnelor.belnelor1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startOnANewDeviceShowsTheChildSignInDialog() {
        String screen = StartApp.startAndDescribe();
        assertTrue(screen, screen.startsWith("Screen: MainActivity"));
        assertTrue(screen, screen.contains("Dialog:\n" + context.getString(R.string.lbl_child_login_title)));
    }
}
