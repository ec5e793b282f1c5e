package org.belnelor.belnelor1.billing;

/**
 * What a reported purchase event is: a new subscription bought in the app, or the renewal of one
 * found by a renewal checker.
 */
public enum SubscriptionAction {
    NEW,
    RENEWAL
}
