/*
 * Creates a PayPal subscription inside a WebView. setupPaymentAuth returns a token, and the token
 * is used to load the checkout page. The page calls back through the "Android" JavaScript object:
 * cancel closes the screen, while redirect fetches the checkout details and then creates a
 * recurring payment profile. A profile id from that last step is stored in preferences and
 * reported to SubscriptionCreatorPayPal. done() then reports the outcome and opens
 * SubscriptionActivity. Every PayPal reply is a key=value&... string read with
 * getValueFromResponseKey.
 */
package org.belnelor.belnelor1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.billing.SubscriptionCreatorPayPal;
import org.belnelor.belnelor1.task.Post;

public class PayPalWebViewActivity extends Activity {

    public static final boolean DEBUG = false;
    public static final String TAG = "PayPalWebViewActivity";

    private WebView webview;
    private String token, payerId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_webview);

        webview = (WebView)findViewById(R.id.webview);
        // JavaScript must be enabled for the checkout page to call the interface registered under
        // the name "Android".
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new RedirectJsInterface(), "Android");
        webview.setWebViewClient(new MyWebViewClient());

        Toast.makeText(this, R.string.paypal_loading, Toast.LENGTH_LONG).show();

        SubscriptionCreatorPayPal.setupPaymentAuth(new Post.OnResultReceivedListener() {
            @Override
            public void onResultReceived(String result) {

                token = getValueFromResponseKey("TOKEN=", result);
                try {
                    // UTF-8 is always supported on Java, so the catch is not reached in practice.
                    // A decode failure would leave the raw token in place.
                    token = URLDecoder.decode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                webview.loadUrl(getString(R.string.paypal_checkout_url) + token);
            }
        });
    }

    /**
     * WebView runs these methods on its own background thread, not the UI thread. For that reason
     * done() switches threads before touching the UI.
     */
    public class RedirectJsInterface {

        @JavascriptInterface
        public void cancel() {
            finish();
        }

        @JavascriptInterface
        public void redirect() {

            SubscriptionCreatorPayPal.getExpressCheckoutDetails(token, new Post.OnResultReceivedListener() {
                @Override
                public void onResultReceived(String result) {
                    String ack = getValueFromResponseKey("ACK=", result);
                    // Only the exact value "Failure" counts as failure. Any other value, including
                    // a reply without ACK, is treated as success.
                    if (ack.equals("Failure")) {
                        // handle error
                        done(false);
                    } else {
                        // success
                        payerId = getValueFromResponseKey("PAYERID=", result);

                        SubscriptionCreatorPayPal.createPaymentProfile(token, payerId, new Post.OnResultReceivedListener() {
                            @Override
                            public void onResultReceived(String result) {
                                String status = getValueFromResponseKey("PROFILESTATUS=", result);
                                String ack = getValueFromResponseKey("ACK=", result);

                                // The profile fails only when both checks fail. For example, ack
                                // "SuccessWithWarning" with status "ActiveProfile" still counts as
                                // success.
                                if (!ack.equals("Success") && !status.equals("ActiveProfile")) {
                                    done(false);
                                } else {
                                    final String profileId = getValueFromResponseKey("PROFILEID=", result);

                                    String profileIdDecoded = profileId;
                                    try {
                                        profileIdDecoded = URLDecoder.decode(profileIdDecoded, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // commit writes the profile id synchronously, so it is on disk
                                    // before paymentSucceeded and done run.
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PayPalWebViewActivity.this).edit();
                                    editor.putString("paypal_profile_id", profileIdDecoded);
                                    editor.commit();

                                    SubscriptionCreatorPayPal.paymentSucceeded(PayPalWebViewActivity.this, profileIdDecoded);

                                    done(true);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void done(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(PayPalWebViewActivity.this, R.string.subscription_created_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayPalWebViewActivity.this, R.string.subscription_created_fail, Toast.LENGTH_LONG).show();
                }
                // This activity is not finished. The extra tells SubscriptionActivity that it was
                // reached from account creation.
                Intent done = new Intent(PayPalWebViewActivity.this, SubscriptionActivity.class);
                done.putExtra("from_create_parent", true);
                startActivity(done);
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Gets the value from a PayPal key value string.
     *
     * @param key The key that you wish you have the value for.
     * @param response The response string given from PayPal.
     * @return the value following the key, up to the next "&"
     */
    public static String getValueFromResponseKey(String key, String response) {
        // For example, with key "ACK=" and response "TOKEN=ab&ACK=Success&X=1", the text is cut at
        // index 10 to "ACK=Success&X=1", then at the next "&" to "ACK=Success". Removing the key
        // gives "Success". If the key is missing, the whole response is cut at its first "&" and
        // returned without the key removed, e.g. "TOKEN=ab".
        int startIndex = response.indexOf(key);
        if (startIndex != -1) {
            response = response.substring(startIndex);
        }

        int endIndex = response.indexOf("&");
        if (endIndex != -1) {
            response = response.substring(0, endIndex);
        }

        String result = response.replace(key, "");

        return result;
    }
}
