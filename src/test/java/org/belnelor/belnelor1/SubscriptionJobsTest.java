package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.amazon.device.iap.AmazonIapClient;
import com.android.vending.billing.PlayBillingClient;

import java.util.List;

import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.PayPalWebViewActivity;
import org.belnelor.belnelor1.activity.SubscriptionActivity;
import org.belnelor.belnelor1.billing.SubscriptionType;
import org.belnelor.belnelor1.model.SubscriptionStatus;
import org.belnelor.belnelor1.util.Globals;
import org.junit.After;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The subscription screen, the stores and the renewal check. */
public class SubscriptionJobsTest extends AppTestBase {

    private static final String PARENT = "pat@home.example";

    @After
    public void storesUnpaidAgain() {
        PlayBillingClient.paid = false;
        AmazonIapClient.paid = false;
    }

    // J20
    @Test
    public void subscriptionScreenShowsTheStatusAndAPaidStoreRenewsTheAccount() {
        signedInChild(PARENT, "kid", "pw1");
        installedBy("com.android.vending");
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.textViewCurrentStatusValue);

        waitFor("the status (42)", () -> status.getText().length() > 0);
        assertEquals(context.getString(R.string.trial_account_expired), status.getText().toString());
        assertEquals(backend.getParent(PARENT).getExpireDate(), ((TextView) screen.findViewById(R.id.textViewExpiresValue)).getText().toString());

        screen.findViewById(R.id.buttonMonthlySubscribe).performClick();
        waitFor("the store's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.subscription_created_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("trial expire", backend.getParent(PARENT).getStatus());

        PlayBillingClient.paid = true;
        screen.findViewById(R.id.buttonAnnualSubscribe).performClick();
        waitFor("the renewal (35) and the new status (42)", () -> context.getString(R.string.active_account).equals(status.getText().toString()));
        assertEquals(context.getString(R.string.subscription_created_success), ShadowToast.getTextOfLatestToast());
        assertEquals("active", backend.getParent(PARENT).getStatus());
        assertEquals(context.getString(R.string.annual_subscription), ((TextView) screen.findViewById(R.id.textViewSubTypeValue)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.llAnnualSubscribe).getVisibility());
    }

    @Test
    public void amazonAndPayPalAnswerUnpaidAndSaySo() {
        signedInChild(PARENT, "kid", "pw1");

        // Amazon: installed from the Appstore, which is on the device
        installedBy("com.amazon.venezia");
        PackageInfo appstore = new PackageInfo();
        appstore.packageName = "com.amazon.venezia";
        appstore.applicationInfo = new ApplicationInfo();
        appstore.applicationInfo.packageName = appstore.packageName;
        shadowOf(context.getPackageManager()).installPackage(appstore);
        SubscriptionActivity amazon = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        amazon.findViewById(R.id.buttonMonthlySubscribe).performClick();
        waitFor("Amazon's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.subscription_created_fail), ShadowToast.getTextOfLatestToast());

        // PayPal: any other install; the checkout page's "continue" calls the page bridge
        ShadowToast.reset();
        installedBy(null);
        SubscriptionActivity other = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        other.findViewById(R.id.buttonMonthlySubscribe).performClick();
        Intent checkout = shadowOf(other).getNextStartedActivity();
        PayPalWebViewActivity payPal = Robolectric.buildActivity(PayPalWebViewActivity.class, checkout).setup().get();
        WebView page = payPal.findViewById(R.id.webview);
        waitFor("the checkout page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(context.getString(R.string.paypal_checkout_url)));
        ShadowToast.reset();
        ((PayPalWebViewActivity.RedirectJsInterface) shadowOf(page).getJavascriptInterface("Android")).redirect();
        waitFor("PayPal's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.subscription_created_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(payPal).getNextStartedActivity().getComponent().getClassName());

        assertEquals(List.of("SetExpressCheckout", "GetExpressCheckoutDetails"), backend.getState().getPayPalCalls());
        assertEquals("trial expire", backend.getParent(PARENT).getStatus());
    }

    // J46: the renewal check of Load
    @Test
    public void renewalCheckDuringLoadRenewsOnlyWhatTheStoreRenewed() {
        signedInChild(PARENT, "kid", "pw1");
        Globals.saveLoginAllowStatus(context, false);
        installedBy("com.android.vending");
        // bought monthly on this device a month ago: the renewal check is due
        SubscriptionActivity.saveSubscriptionType(context, SubscriptionType.MONTHLY_NO_TRIAL);
        long due = System.currentTimeMillis() - 1000;
        SubscriptionActivity.setDateToQuerySubscription(context, due);

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("trial expire", backend.getParent(PARENT).getStatus());
        assertEquals(due, SubscriptionActivity.getDateToQuerySubscription(context));

        PlayBillingClient.paid = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the renewal (35)", () -> "active".equals(backend.getParent(PARENT).getStatus()));
        assertTrue(SubscriptionActivity.getDateToQuerySubscription(context) > System.currentTimeMillis());
    }

    @Test
    public void statusStringsOfTheBackendGetTheirLabels() {
        Object[][] cases = {
                {"trial", R.string.trial_account}, {"trial expire", R.string.trial_account_expired},
                {"active", R.string.active_account}, {"active-expired", R.string.expired_account},
                {"deleted", R.string.deleted_account}};
        for (Object[] c : cases) {
            SoapObject reply = new SoapObject("", "SubscriptionStatus").addProperty("FLD_ADMIN_STATUS", c[0]);
            assertEquals(context.getString((Integer) c[1]), new SubscriptionStatus(reply).getDisplayStatusType(context));
        }
        SoapObject unknown = new SoapObject("", "SubscriptionStatus").addProperty("FLD_ADMIN_STATUS", "Active");
        assertEquals(SubscriptionStatus.StatusType.NONE, new SubscriptionStatus(unknown).getStatusType());
        assertEquals("", new SubscriptionStatus(unknown).getDisplayStatusType(context));
    }

    private void installedBy(String installer) {
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), installer);
    }
}
