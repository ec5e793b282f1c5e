package org.belnelor.belnelor1;

import static org.belnelor.belnelor1.SignInJobsTest.dialogFragment;
import static org.belnelor.belnelor1.SignInJobsTest.dialogView;
import static org.belnelor.belnelor1.SignInJobsTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.belnelor.belnelor1.activity.CreateChildAccountActivity;
import org.belnelor.belnelor1.activity.CreateParentAccountActivity;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.model.SubscriptionStatus.StatusType;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The checks and reply readings signing up and signing in rest on. */
public class SignInRulesTest extends AppTestBase {

    @Test
    public void childSignInDialogRefusesIncompleteOrMisplacedEntriesBeforeAskingTheBackend() {
        backendFamily("pat@home.example", "tom", "tompw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = dialogView(main, "childLoginDialog");
        String[][] cases = {
                {"", "", "contactManagerDialog", main.getString(R.string.fields_required)},
                {"", "tompw", "contactManagerDialog", main.getString(R.string.email_required)},
                {"tom", "", "contactManagerDialog", main.getString(R.string.password_required)},
                {"pat@home.example", "tompw", "parentLoginDialogNew", main.getString(R.string.parent_login_to_website_new)},
                {"tom@childmail.example", "tompw", "contactManagerDialog", main.getString(R.string.child_login_to_username)}};
        for (String[] c : cases) {
            fill(login, R.id.etChildEmail, c[0], R.id.etChildPassword, c[1]);
            login.findViewById(R.id.btnLogin).performClick();
            assertTrue(c[0] + "/" + c[1], texts(dialogView(main, c[2])).contains(c[3]));
            dialogFragment(main, c[2]).dismissAllowingStateLoss();
        }
        settle();
        assertNull(dialogFragment(main, "loginStatusDialog"));
        assertTrue(new DB(context).getAllChildAccounts().isEmpty());
    }

    @Test
    public void parentAddressNoticeKeepsItsTextWhenTheScreenIsRecreated() {
        backendFamily("pat@home.example", "tom", "tompw");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View login = dialogView(main.get(), "childLoginDialog");
        fill(login, R.id.etChildEmail, "pat@home.example", R.id.etChildPassword, "tompw");
        login.findViewById(R.id.btnLogin).performClick();
        main.recreate();
        assertTrue(texts(dialogView(main.get(), "parentLoginDialogNew")).contains(context.getString(R.string.parent_login_to_website_new)));
    }

    @Test
    public void parentSignUpRefusesEachMissingOrMismatchedField() {
        CreateParentAccountActivity form = Robolectric.buildActivity(CreateParentAccountActivity.class).setup().get();
        Object[][] cases = {
                {"", "", "Pat", "pw", "pw", R.string.add_parent_account_validation_fail_email},
                {"tom@littlebox.example", "tom@littlebox.example", "Pat", "pw", "pw", R.string.register_child_as_parent},
                {"pat@home.example", "pat@home.example", "Pat", "", "", R.string.add_parent_account_validation_fail_password},
                {"pat@home.example", "pat@home.example", "", "pw", "pw", R.string.add_parent_account_validation_fail_name},
                {"pat@home.example", "pat@other.example", "Pat", "pw", "pw", R.string.add_parent_account_validation_fail_email_confirm}};
        for (Object[] c : cases) {
            fill(form, R.id.editTextAdminEmail, c[0], R.id.editTextAdminEmailConfirm, c[1], R.id.editTextAdminName, c[2],
                    R.id.editTextAdminPassword, c[3], R.id.editTextAdminPasswordConfirm, c[4]);
            form.findViewById(R.id.buttonCreateAccount).performClick();
            assertEquals(form.getString((Integer) c[5]), ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertNull(backend.getParent("pat@home.example"));
        assertNull(backend.getParent("tom@littlebox.example"));
    }

    @Test
    public void childCreationRefusesAnAddressAsUsernameAndShowsTheBackendsRefusal() {
        backendFamily("pat@home.example", "tom", "tompw");
        prefs().edit().putString("parents_username_new", "pat@home.example").putString("parents_password_new", "parentpw").commit();
        CreateChildAccountActivity form = Robolectric.buildActivity(CreateChildAccountActivity.class).setup().get();
        fill(form, R.id.editTextChildUsername, "ann@littlebox.example", R.id.editTextChildPassword, "annpw",
                R.id.editTextChildDisplayName, "Ann");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        assertEquals(form.getString(R.string.child_username_error), ShadowToast.getTextOfLatestToast());

        fill(form, R.id.editTextChildUsername, "tom");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        waitFor("the refusal", () -> "This username is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new DB(context).getAllChildAccounts().isEmpty());
        assertEquals("tompw", backend.getChild("tom").getPassword());
    }

    @Test
    public void authFailedRepliesAreShownWithoutTheirPrefix() {
        assertEquals("The username or password is incorrect.",
                BelneLorSoapResponse.formatAuthFailedMessage("Auth failed: The username or password is incorrect."));
        assertEquals("Tom may sign in only between 08:00 and 20:00.",
                BelneLorSoapResponse.formatAuthFailedMessage("Auth failed:   Tom may sign in only between 08:00 and 20:00."));
        assertEquals("Something else", BelneLorSoapResponse.formatAuthFailedMessage("Something else"));
    }

    @Test
    public void subscriptionStatusTextsMapToTheirTypes() {
        String[][] cases = {{"trial", "TRIAL"}, {"trial expire", "TRIAL_EXPIRED"}, {"active", "ACTIVE"},
                {"active-expired", "ACTIVE_EXPIRED"}, {"deleted", "DELETED"}, {"Active", "NONE"}, {"", "NONE"}};
        for (String[] c : cases) {
            SoapObject status = new SoapObject("urn:test", "SubscriptionStatus")
                    .addProperty("FLD_ADMIN_ID", "7").addProperty("FLD_ADMIN_STATUS", c[0]);
            SoapObject reply = new SoapObject("urn:test", "getSubscriptionStatusResponse").addProperty("return", status);
            assertEquals(c[0], StatusType.valueOf(c[1]),
                    new BelneLorSoapResponse(context, reply).getSubscriptionStatusResponse().getStatusType());
        }
        assertNull(new BelneLorSoapResponse(context, null).getSubscriptionStatusResponse());
    }
}
