package org.belnelor.belnelor1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.SplashActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    @Test
    public void startReachesTheChildSignInDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor("sign-in dialog", () -> latestDialog() != null && latestDialog().isShowing());
        String shown = texts(latestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.length() > 0);
        System.out.println(shown);
    }
}
