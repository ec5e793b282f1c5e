package org.belnelor.belnelor1.billing;

import java.util.Locale;

/**
 * The plan bought. The ordinal is stored in the preferences (SubscriptionActivity
 * KEY_SUBSCRIPTION_TYPE), so the order of the constants must not change.
 */
public enum SubscriptionType {
    ANNUAL_FREE_TRIAL,
    ANNUAL_NO_TRIAL,
    MONTHLY_FREE_TRIAL,
    MONTHLY_NO_TRIAL,
    NONE;

    /** The product id of the plan in the stores. */
    public String getSku() {
        return name().toLowerCase(Locale.US);
    }

    public boolean isAnnual() {
        return this == ANNUAL_FREE_TRIAL || this == ANNUAL_NO_TRIAL;
    }
}
