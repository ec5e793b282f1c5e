package org.belnelor.belnelor1.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.belnelor.belnelor1.activity.SubscriptionActivity;
import org.belnelor.belnelor1.util.Debugger;

/**
 * Checks with one store whether the subscription bought on this device has renewed. It runs only
 * for a saved subscription type once the date to query (SubscriptionActivity) has come; a renewed
 * subscription renews the parent account through SubscriptionActivity.onSubscriptionCreated.
 */
public abstract class SubscriptionRenewalCheckerAbs {

    private static final String TAG = "SubscriptionRenewalChecker";
    private static final boolean DEBUG = true;

    protected final Context context;

    public SubscriptionRenewalCheckerAbs(Context context) {
        this.context = context;
    }

    public void execute() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int i = pref.getInt(SubscriptionActivity.KEY_SUBSCRIPTION_TYPE, SubscriptionType.NONE.ordinal());
        SubscriptionType type = SubscriptionType.values()[i];
        long dateToQuery = SubscriptionActivity.getDateToQuerySubscription(context);
        if (DEBUG) Debugger.d(TAG, "type: " + type + " dateToQuery: " + dateToQuery);
        if (type == SubscriptionType.NONE || dateToQuery < 0 || System.currentTimeMillis() < dateToQuery) {
            return;
        }
        check(type);
    }

    /** Asks the store about the subscription of the type; calls renewed if it is still active. */
    protected abstract void check(SubscriptionType type);

    protected void renewed(SubscriptionType type, String orderId) {
        if (DEBUG) Debugger.d(TAG, "renewed " + type + " orderId: " + orderId);
        // The stores report no price.
        SubscriptionActivity.onSubscriptionCreated(context, type, orderId, type.getSku(), 0d, null, null,
                SubscriptionAction.RENEWAL);
    }
}
