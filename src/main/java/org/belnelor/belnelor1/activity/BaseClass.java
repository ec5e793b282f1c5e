/*
 * Base activity that reports analytics. onCreate fetches the application's default tracker.
 * onStart reports the activity start and sends a screen view named "Image~" plus the concrete
 * class's simple name, and onStop reports the stop.
 */
package org.belnelor.belnelor1.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.belnelor.belnelor1.application.BelneLorApplication;

public class BaseClass extends AppCompatActivity {
    /**
     * Analytics
     */
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application to be BelneLorApplication, and onStart relies on this
        // field being set here first.
        tracker = ((BelneLorApplication) getApplication()).getDefaultTracker();


    }

    @Override
    protected void onStart() {
        super.onStart();
        BelneLorApplication.sAnalytics.reportActivityStart(this);

        // Set screen name.
        tracker.setScreenName("Image~" + getClass().getSimpleName());

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    @Override
    protected void onStop() {
        super.onStop();
        BelneLorApplication.sAnalytics.reportActivityStop(this);
    }


}
