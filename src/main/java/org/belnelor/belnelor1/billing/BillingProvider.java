package org.belnelor.belnelor1.billing;

import android.content.Context;

import org.belnelor.belnelor1.util.Debugger;

/**
 * Decides which store bills this install: the store that installed the app (Amazon Appstore or
 * Google Play); any other install pays through PayPal.
 */
public class BillingProvider {

    private static final String TAG = "BillingProvider";
    private static final boolean DEBUG = false;

    private static final String INSTALLER_AMAZON = "com.amazon.venezia";
    private static final String INSTALLER_GOOGLE_PLAY = "com.android.vending";

    public enum Type {
        AMAZON, GOOGLE_PLAY, PAYPAL
    }

    @SuppressWarnings("deprecation")
    public static Type getType(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (DEBUG) Debugger.d(TAG, "installer: " + installer);
        if (INSTALLER_AMAZON.equals(installer)) {
            return Type.AMAZON;
        }
        if (INSTALLER_GOOGLE_PLAY.equals(installer)) {
            return Type.GOOGLE_PLAY;
        }
        return Type.PAYPAL;
    }
}
