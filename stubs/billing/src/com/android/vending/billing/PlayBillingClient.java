/*
 * Stand-in for the Google Play in-app billing client, written for this project from its callers
 * (billing/SubscriptionCreatorGPlay and billing/SubscriptionRenewalCheckerGPlay). It answers
 * unpaid: a purchase ends not purchased and no subscription is active. Only test code may set
 * paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PlayBillingClient {

    /** When true the store answers paid. Defaults to false; set only from tests. */
    public static boolean paid = false;

    /** Answer of a purchase or a query: the order id, or null for not purchased / not active. */
    public interface OnResultListener {
        void onResult(String orderId);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public PlayBillingClient(Context context) {
    }

    /** Runs the store's subscription purchase for the sku; answers on the main thread. */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, OnResultListener listener) {
        answer(sku, listener);
    }

    /** Asks whether the subscription for the sku is active; answers on the main thread. */
    public void queryActiveSubscription(String sku, OnResultListener listener) {
        answer(sku, listener);
    }

    /** No answers are delivered after this. */
    public void dispose() {
        disposed = true;
    }

    private void answer(final String sku, final OnResultListener listener) {
        final String orderId = paid ? "GPA.STANDIN." + sku : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onResult(orderId);
                }
            }
        });
    }
}
