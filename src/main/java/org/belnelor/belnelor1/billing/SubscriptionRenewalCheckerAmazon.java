package org.belnelor.belnelor1.billing;

import android.content.Context;

import com.amazon.device.iap.AmazonIapClient;

/**
 * Asks Amazon in-app purchasing whether the subscription is still active. If the device cannot use
 * it, the listener is told so that the caller can check with PayPal instead.
 */
public class SubscriptionRenewalCheckerAmazon extends SubscriptionRenewalCheckerAbs {

    private final SubscriptionCreatorAmazon.OnAmazonNotAvailableListener notAvailableListener;

    public SubscriptionRenewalCheckerAmazon(Context context,
            SubscriptionCreatorAmazon.OnAmazonNotAvailableListener notAvailableListener) {
        super(context);
        this.notAvailableListener = notAvailableListener;
    }

    @Override
    protected void check(final SubscriptionType type) {
        final AmazonIapClient client = new AmazonIapClient(context);
        client.checkSupported(new AmazonIapClient.OnSupportedListener() {
            @Override
            public void onSupported(boolean supported) {
                if (!supported) {
                    notAvailableListener.amazonNotAvailable();
                    return;
                }
                client.getActiveSubscription(type.getSku(), new AmazonIapClient.OnResultListener() {
                    @Override
                    public void onResult(String receiptId) {
                        if (receiptId != null) {
                            renewed(type, receiptId);
                        }
                    }
                });
            }
        });
    }
}
