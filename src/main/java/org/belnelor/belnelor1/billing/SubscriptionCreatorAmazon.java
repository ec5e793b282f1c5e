package org.belnelor.belnelor1.billing;

import android.app.Activity;

import com.amazon.device.iap.AmazonIapClient;

import org.belnelor.belnelor1.util.Debugger;

/**
 * Buys a subscription through Amazon in-app purchasing. If the device cannot use it, the listener
 * is told so that the caller can use PayPal instead.
 */
public class SubscriptionCreatorAmazon extends SubscriptionCreatorAbs {

    private static final String TAG = "SubscriptionCreatorAmazon";
    private static final boolean DEBUG = true;

    public interface OnAmazonNotAvailableListener {
        void amazonNotAvailable();
    }

    private final OnAmazonNotAvailableListener notAvailableListener;
    private AmazonIapClient client;

    public SubscriptionCreatorAmazon(Activity activity, OnAmazonNotAvailableListener notAvailableListener) {
        super(activity);
        this.notAvailableListener = notAvailableListener;
    }

    @Override
    public void setup() {
        client = new AmazonIapClient(activity);
        client.checkSupported(new AmazonIapClient.OnSupportedListener() {
            @Override
            public void onSupported(boolean supported) {
                if (DEBUG) Debugger.d(TAG, "supported: " + supported);
                if (!supported) {
                    notAvailableListener.amazonNotAvailable();
                }
            }
        });
    }

    @Override
    public void createSubscription(final SubscriptionType type) {
        client.purchase(type.getSku(), new AmazonIapClient.OnResultListener() {
            @Override
            public void onResult(String receiptId) {
                purchaseFinished(type, receiptId);
            }
        });
    }
}
