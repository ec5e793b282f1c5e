package org.belnelor.belnelor1.billing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.SubscriptionActivity;
import org.belnelor.belnelor1.util.Debugger;

/**
 * Runs the purchase of a subscription with one store for SubscriptionActivity, which passes its
 * lifecycle and activity results on.
 */
public abstract class SubscriptionCreatorAbs {

    private static final String TAG = "SubscriptionCreatorAbs";
    private static final boolean DEBUG = true;

    protected final Activity activity;

    public SubscriptionCreatorAbs(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
    }

    public void resume() {
    }

    public abstract void createSubscription(SubscriptionType type);

    /** Returns false when the result is not one this creator asked for. */
    public boolean activityResultHandler(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void destroy() {
    }

    /**
     * The store's answer to a purchase: orderId null means not purchased. A purchase renews the
     * parent account through SubscriptionActivity.onSubscriptionCreated.
     */
    protected void purchaseFinished(SubscriptionType type, String orderId) {
        if (DEBUG) Debugger.d(TAG, "purchaseFinished " + type + " orderId: " + orderId);
        if (orderId == null) {
            Toast.makeText(activity, R.string.subscription_created_fail, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(activity, R.string.subscription_created_success, Toast.LENGTH_LONG).show();
        // The store clients report no price.
        SubscriptionActivity.onSubscriptionCreated(activity, type, orderId, type.getSku(), 0d, null, null,
                SubscriptionAction.NEW);
    }
}
