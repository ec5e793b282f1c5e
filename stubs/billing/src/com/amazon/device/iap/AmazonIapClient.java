/*
 * Stand-in for the Amazon in-app purchasing client, written for this project from its callers
 * (billing/SubscriptionCreatorAmazon and billing/SubscriptionRenewalCheckerAmazon). It answers
 * unpaid: a purchase ends not purchased and no subscription is active. Only test code may set
 * paid.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AmazonIapClient {

    /** When true the store answers paid. Defaults to false; set only from tests. */
    public static boolean paid = false;

    /** The package of the Amazon Appstore, which in-app purchasing needs on the device. */
    private static final String APPSTORE_PACKAGE = "com.amazon.venezia";

    /** Whether in-app purchasing can be used on this device. */
    public interface OnSupportedListener {
        void onSupported(boolean supported);
    }

    /** Answer of a purchase or a query: the receipt id, or null for not purchased / not active. */
    public interface OnResultListener {
        void onResult(String receiptId);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AmazonIapClient(Context context) {
        this.context = context;
    }

    /** Supported when the Amazon Appstore is installed; answers on the main thread. */
    public void checkSupported(final OnSupportedListener listener) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        final boolean supported = installed;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSupported(supported);
            }
        });
    }

    /** Runs the store's purchase of the subscription sku; answers on the main thread. */
    public void purchase(String sku, OnResultListener listener) {
        answer(sku, listener);
    }

    /** Asks whether the subscription for the sku is active; answers on the main thread. */
    public void getActiveSubscription(String sku, OnResultListener listener) {
        answer(sku, listener);
    }

    private void answer(String sku, final OnResultListener listener) {
        final String receiptId = paid ? "STANDIN-RECEIPT-" + sku : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(receiptId);
            }
        });
    }
}
