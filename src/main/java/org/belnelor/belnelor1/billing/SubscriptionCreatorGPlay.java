package org.belnelor.belnelor1.billing;

import android.app.Activity;

import com.android.vending.billing.PlayBillingClient;

/** Buys a subscription through Google Play in-app billing. */
public class SubscriptionCreatorGPlay extends SubscriptionCreatorAbs {

    private PlayBillingClient client;

    public SubscriptionCreatorGPlay(Activity activity) {
        super(activity);
    }

    @Override
    public void setup() {
        client = new PlayBillingClient(activity);
    }

    @Override
    public void createSubscription(final SubscriptionType type) {
        client.launchSubscriptionPurchaseFlow(activity, type.getSku(), new PlayBillingClient.OnResultListener() {
            @Override
            public void onResult(String orderId) {
                purchaseFinished(type, orderId);
            }
        });
    }

    @Override
    public void destroy() {
        client.dispose();
    }
}
