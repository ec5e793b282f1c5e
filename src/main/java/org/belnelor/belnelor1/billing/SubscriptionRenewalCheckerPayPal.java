package org.belnelor.belnelor1.billing;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.belnelor.belnelor1.task.Post;
import org.belnelor.belnelor1.util.Debugger;

/**
 * Asks PayPal (GetRecurringPaymentsProfileDetails over NVP) whether the recurring payments
 * profile saved by PayPalWebViewActivity is still active.
 */
public class SubscriptionRenewalCheckerPayPal extends SubscriptionRenewalCheckerAbs {

    private static final String TAG = "SubscriptionRenewalCheckerPayPal";
    private static final boolean DEBUG = true;

    public SubscriptionRenewalCheckerPayPal(Context context) {
        super(context);
    }

    @Override
    protected void check(final SubscriptionType type) {
        final String profileId = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("paypal_profile_id", "");
        if (TextUtils.isEmpty(profileId)) {
            return;
        }
        List<NameValuePair> params = SubscriptionCreatorPayPal.newRequest("GetRecurringPaymentsProfileDetails");
        params.add(new BasicNameValuePair("PROFILEID", profileId));
        SubscriptionCreatorPayPal.post(params, new Post.OnResultReceivedListener() {
            @Override
            public void onResultReceived(String result) {
                Map<String, String> reply = parseNvp(result);
                if (DEBUG) Debugger.d(TAG, "reply: " + reply);
                String ack = reply.get("ACK");
                if (("Success".equals(ack) || "SuccessWithWarning".equals(ack))
                        && "Active".equals(reply.get("STATUS"))) {
                    renewed(type, profileId);
                }
            }
        });
    }

    /** Splits an NVP reply (key=value&key=value, URL-encoded) into its decoded pairs. */
    static Map<String, String> parseNvp(String reply) {
        Map<String, String> pairs = new HashMap<String, String>();
        for (String pair : reply.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                pairs.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return pairs;
    }
}
