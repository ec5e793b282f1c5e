package org.belnelor.belnelor1.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.PayPalWebViewActivity;
import org.belnelor.belnelor1.activity.SubscriptionActivity;
import org.belnelor.belnelor1.application.BelneLorApplication;
import org.belnelor.belnelor1.task.Post;
import org.belnelor.belnelor1.util.Debugger;

/**
 * Buys a subscription as a PayPal recurring payments profile through PayPal's NVP interface
 * (R.string.paypal_nvp_url). PayPalWebViewActivity runs the steps: setupPaymentAuth, the web
 * checkout, getExpressCheckoutDetails, createPaymentProfile and paymentSucceeded.
 */
public class SubscriptionCreatorPayPal extends SubscriptionCreatorAbs {

    private static final String TAG = "SubscriptionCreatorPayPal";
    private static final boolean DEBUG = true;

    private static final String NVP_VERSION = "93.0";
    private static final String CURRENCY = "USD";
    // The prices are not given anywhere in the code; these are settings of this build.
    private static final String MONTHLY_AMOUNT = "4.99";
    private static final String ANNUAL_AMOUNT = "49.99";

    /** The plan being bought in the current checkout. */
    private static SubscriptionType subscriptionType = SubscriptionType.MONTHLY_NO_TRIAL;

    public SubscriptionCreatorPayPal(Activity activity) {
        super(activity);
    }

    @Override
    public void createSubscription(SubscriptionType type) {
        subscriptionType = type;
        activity.startActivity(new Intent(activity, PayPalWebViewActivity.class));
    }

    /** SetExpressCheckout for a billing agreement; the reply carries the checkout TOKEN. */
    public static void setupPaymentAuth(Post.OnResultReceivedListener listener) {
        List<NameValuePair> params = newRequest("SetExpressCheckout");
        params.add(new BasicNameValuePair("PAYMENTREQUEST_0_AMT", "0"));
        params.add(new BasicNameValuePair("L_BILLINGTYPE0", "RecurringPayments"));
        params.add(new BasicNameValuePair("L_BILLINGAGREEMENTDESCRIPTION0", getDescription()));
        post(params, listener);
    }

    /** GetExpressCheckoutDetails; the reply carries ACK and PAYERID. */
    public static void getExpressCheckoutDetails(String token, Post.OnResultReceivedListener listener) {
        List<NameValuePair> params = newRequest("GetExpressCheckoutDetails");
        params.add(new BasicNameValuePair("TOKEN", token));
        post(params, listener);
    }

    /** CreateRecurringPaymentsProfile; the reply carries ACK, PROFILEID and PROFILESTATUS. */
    public static void createPaymentProfile(String token, String payerId, Post.OnResultReceivedListener listener) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<NameValuePair> params = newRequest("CreateRecurringPaymentsProfile");
        params.add(new BasicNameValuePair("TOKEN", token));
        params.add(new BasicNameValuePair("PAYERID", payerId));
        params.add(new BasicNameValuePair("PROFILESTARTDATE", format.format(new Date())));
        params.add(new BasicNameValuePair("DESC", getDescription()));
        params.add(new BasicNameValuePair("BILLINGPERIOD", subscriptionType.isAnnual() ? "Year" : "Month"));
        params.add(new BasicNameValuePair("BILLINGFREQUENCY", "1"));
        params.add(new BasicNameValuePair("AMT", getAmount(subscriptionType)));
        params.add(new BasicNameValuePair("CURRENCYCODE", CURRENCY));
        post(params, listener);
    }

    /** The recurring profile is active: the parent account is renewed for the plan. */
    public static void paymentSucceeded(Context context, String profileId) {
        if (DEBUG) Debugger.d(TAG, "paymentSucceeded profileId: " + profileId);
        String amount = getAmount(subscriptionType);
        SubscriptionActivity.onSubscriptionCreated(context, subscriptionType, profileId, subscriptionType.getSku(),
                Double.parseDouble(amount), CURRENCY, amount, SubscriptionAction.NEW);
    }

    static String getAmount(SubscriptionType type) {
        return type.isAnnual() ? ANNUAL_AMOUNT : MONTHLY_AMOUNT;
    }

    static List<NameValuePair> newRequest(String method) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("METHOD", method));
        params.add(new BasicNameValuePair("VERSION", NVP_VERSION));
        return params;
    }

    static void post(List<NameValuePair> params, Post.OnResultReceivedListener listener) {
        if (DEBUG) Debugger.d(TAG, "post " + params);
        new Post().execute(BelneLorApplication.sInstance.getString(R.string.paypal_nvp_url), params, listener);
    }

    private static String getDescription() {
        return BelneLorApplication.sInstance.getString(subscriptionType.isAnnual()
                ? R.string.annual_subscription : R.string.monthly_subscription);
    }
}
