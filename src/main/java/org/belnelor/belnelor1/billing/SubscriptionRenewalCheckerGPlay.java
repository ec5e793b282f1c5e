package org.belnelor.belnelor1.billing;

import android.content.Context;

import com.android.vending.billing.PlayBillingClient;

/** Asks Google Play whether the subscription is still active. */
public class SubscriptionRenewalCheckerGPlay extends SubscriptionRenewalCheckerAbs {

    public SubscriptionRenewalCheckerGPlay(Context context) {
        super(context);
    }

    @Override
    protected void check(final SubscriptionType type) {
        final PlayBillingClient client = new PlayBillingClient(context);
        client.queryActiveSubscription(type.getSku(), new PlayBillingClient.OnResultListener() {
            @Override
            public void onResult(String orderId) {
                client.dispose();
                if (orderId != null) {
                    renewed(type, orderId);
                }
            }
        });
    }
}
