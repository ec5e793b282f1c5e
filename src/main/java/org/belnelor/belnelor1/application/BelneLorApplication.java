package org.belnelor.belnelor1.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.belnelor.belnelor1.R;

public class BelneLorApplication extends Application {

    public static GoogleAnalytics sAnalytics;
    public static BelneLorApplication sInstance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * The default tracker of the app, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = sAnalytics.newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }
}
