package org.belnelor.belnelor1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start command (see README): with the backend stand-in running, launches SplashActivity,
 * follows the activities it starts and prints the screen reached. Not a test: its name is outside
 * Surefire's default patterns, so it runs only when asked for with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

    /** Starts the launcher, follows where it leads and describes the screen reached. */
    static String startAndDescribe() {
        Activity activity = Robolectric.buildActivity(org.belnelor.belnelor1.activity.SplashActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        final Activity reached = activity;
        settle();
        StringBuilder sb = new StringBuilder();
        sb.append("Screen: ").append(reached.getClass().getSimpleName()).append('\n');
        sb.append("Title: ").append(reached.getTitle()).append('\n');
        sb.append("Texts:\n").append(texts(reached.getWindow().getDecorView()));
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("Dialog:\n").append(texts(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() {
        System.out.println(startAndDescribe());
    }
}
