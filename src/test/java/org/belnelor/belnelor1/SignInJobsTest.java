package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.activity.ChildLoginActivity;
import org.belnelor.belnelor1.activity.CreateChildAccountActivity;
import org.belnelor.belnelor1.activity.CreateParentAccountActivity;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.MenuActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.SubsciptionDialog;
import org.belnelor.belnelor1.fragment.ManageSafetySettingsFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing up and signing in (J1-J7, J21), each through the app's own screens against the backend stand-in. */
public class SignInJobsTest extends AppTestBase {

    @Test
    public void j5_createParentAccountFromTheSignInDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialogView(main, "childLoginDialog").findViewById(R.id.tvSignUp).performClick();
        Intent signUp = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateParentAccountActivity.class.getName(), signUp.getComponent().getClassName());

        CreateParentAccountActivity form = Robolectric.buildActivity(CreateParentAccountActivity.class, signUp).setup().get();
        fill(form, R.id.editTextAdminEmail, "pat@home.example", R.id.editTextAdminEmailConfirm, "pat@home.example",
                R.id.editTextAdminName, "Pat", R.id.editTextAdminPassword, "secret", R.id.editTextAdminPasswordConfirm, "secreT");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        assertEquals(form.getString(R.string.add_parent_account_validation_fail_password_confirm), ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(backend.getParent("pat@home.example"));

        fill(form, R.id.editTextAdminPasswordConfirm, "secret");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        waitFor("the child-creation screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        State.Parent parent = backend.getParent("pat@home.example");
        assertEquals("secret", parent.getPassword());
        assertEquals("Pat", parent.getName());
        assertEquals("pat@home.example", prefs().getString("parents_username_new", ""));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(CreateChildAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(CreateChildAccountActivity.TAG_JUST_REGISTERED, false));
        assertTrue(form.isFinishing());
    }

    @Test
    public void j6_createChildAccountOpensItsSafetySettings() {
        backend.addParent("pat@home.example", "parentpw", "Pat");
        prefs().edit().putString("parents_username_new", "pat@home.example").putString("parents_password_new", "parentpw").commit();
        CreateChildAccountActivity form = Robolectric.buildActivity(CreateChildAccountActivity.class,
                new Intent(context, CreateChildAccountActivity.class).putExtra(CreateChildAccountActivity.TAG_JUST_REGISTERED, true))
                .setup().get();
        fill(form, R.id.editTextChildUsername, "tom", R.id.editTextChildPassword, "tompw", R.id.editTextChildDisplayName, "Tommy");
        form.findViewById(R.id.radioButtonBoy).performClick();
        form.findViewById(R.id.radioButtonKMail).performClick();
        form.findViewById(R.id.buttonCreateAccount).performClick();
        waitFor("the parental panel", () -> shadowOf(form).peekNextStartedActivity() != null);

        State.Child child = backend.getChild("tom");
        assertEquals("tom@littlebox.example", child.getEmail());
        assertEquals("tompw", child.getPassword());
        assertEquals("Tommy", child.getDisplayName());
        assertEquals("B", child.getGender());
        assertEquals(1, child.getDevices().size());
        ChildAccount local = new DB(context).getActiveChildAccounts().get(0);
        assertEquals("tom", local.getUsername());
        assertEquals("tom@littlebox.example", local.getEmail());
        assertEquals(UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG,
                BitmapFactory.decodeResource(form.getResources(), R.drawable.ic_avatar_m_2), true), local.getBase64Photo());
        assertEquals(form.getString(R.string.create_child_done), ShadowToast.getTextOfLatestToast());

        Intent panel = shadowOf(form).getNextStartedActivity();
        assertEquals(ManageChildAccountActivity.class.getName(), panel.getComponent().getClassName());
        ActivityController<ManageChildAccountActivity> screen = Robolectric.buildActivity(ManageChildAccountActivity.class, panel).setup();
        ManageChildAccountActivity manage = screen.get();
        settle();
        assertTrue(manage.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ManageSafetySettingsFragment && f.isVisible()));

        // back to the list, away and back again: the settings open only once
        manage.onBackPressed();
        manage.onBackPressed();
        screen.pause().stop().restart().start().resume();
        settle();
        assertFalse(manage.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ManageSafetySettingsFragment && f.isVisible()));
    }

    @Test
    public void j1_childSignsInForTheFirstTime() {
        backendFamily("pat@home.example", "tom", "tompw");
        backend.setPaid("pat@home.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = dialogView(main, "childLoginDialog");

        fill(login, R.id.etChildEmail, "tom", R.id.etChildPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the auth-failed message", () -> dialogFragment(main, "loginStatusDialog") != null);
        assertTrue(texts(dialogView(main, "loginStatusDialog")).contains("The username or password is incorrect."));
        assertTrue(new DB(context).getAllChildAccounts().isEmpty());

        fill(login, R.id.etChildPassword, "tompw");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the inbox", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent inbox = shadowOf(main).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), inbox.getComponent().getClassName());
        ChildAccount local = new DB(context).getActiveChildAccounts().get(0);
        assertEquals("tom", local.getUsername());
        assertEquals("TOM", local.getDisplayName());
        assertEquals("tom", prefs().getString("child_username_new", ""));
        assertEquals("tompw", prefs().getString("child_password_new", ""));
        assertEquals("ACTIVE", prefs().getString("current_account_status_new", ""));
    }

    @Test
    public void j21_unpaidAccountMeetsTheSubscriptionDialog() {
        backendFamily("pat@home.example", "tom", "tompw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = dialogView(main, "childLoginDialog");
        fill(login, R.id.etChildEmail, "tom", R.id.etChildPassword, "tompw");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the subscription dialog", () -> dialogFragment(main, "childLoginDialog") instanceof SubsciptionDialog);

        View expired = dialogView(main, "childLoginDialog");
        assertTrue(texts(expired).contains(main.getString(R.string.lbl_subscription_expired)));
        assertEquals("TRIAL_EXPIRED", prefs().getString("current_account_status_new", ""));
        assertTrue(new DB(context).getAllChildAccounts().isEmpty());
        assertNull(shadowOf(main).peekNextStartedActivity());
        expired.findViewById(R.id.btnOk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j2_returningChildUnlocksWithThePassword() {
        signedInChild("pat@home.example", "tom", "tompw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View unlock = dialogView(main, "childLoginPasswordDialog");
        assertTrue(texts(unlock).contains("tom"));

        fill(unlock, R.id.etChildPassword, "nope");
        unlock.findViewById(R.id.btnLogin).performClick();
        settle();
        assertTrue(texts(dialogView(main, "loginStatusDialog")).contains(main.getString(R.string.invalid_pass)));
        assertNull(shadowOf(main).peekNextStartedActivity());

        fill(unlock, R.id.etChildPassword, "tompw");
        unlock.findViewById(R.id.btnLogin).performClick();
        Intent inbox = shadowOf(main).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void j3_signInWhenTheAccountRequiresAPassword() {
        ChildAccount account = signedInChild("pat@home.example", "tom", "tompw");
        account.setPasswordRequired(true);
        account.updateInDB(context);
        Globals.saveLoginAllowStatus(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(ChildLoginActivity.class.getName(), signIn.getComponent().getClassName());

        ChildLoginActivity screen = Robolectric.buildActivity(ChildLoginActivity.class, signIn).setup().get();
        assertEquals("tom", ((EditText) screen.findViewById(R.id.editTextBelneLor)).getText().toString());
        fill(screen, R.id.editTextPassword, "nope");
        screen.findViewById(R.id.ivlGoGetEmail).performClick();
        waitFor("the login-failed message", () -> dialogFragment(screen, "contactManagerDialog") != null);
        assertTrue(texts(dialogView(screen, "contactManagerDialog")).contains(screen.getString(R.string.login_failed)));

        screen.findViewById(R.id.ivlSetPicture).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        settle();
        View grid = dialogView(screen, "avatarSelectionDialog").findViewById(R.id.gridViewAvatarSelect);
        ((android.widget.GridView) grid).performItemClick(null, 0, 0);
        fill(screen, R.id.editTextPassword, "tompw");
        screen.findViewById(R.id.ivlGoGetEmail).performClick();
        waitFor("the inbox", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(TabsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(screen.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        String chosen = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG,
                BitmapFactory.decodeResource(screen.getResources(), R.drawable.ic_avatar_m_1), true);
        waitFor("the uploaded picture", () -> chosen.equals(backend.getChild("tom").getPhoto()));
        settle();
        assertEquals(chosen, backend.getChild("tom").getPhoto());
        assertEquals(chosen, new DB(context).getActiveChildAccounts().get(0).getBase64Photo());
    }

    @Test
    public void j4_loadFillsFoldersContactsSettingsAndNamesThenOpensTheInbox() {
        ChildAccount account = signedInChild("pat@home.example", "tom", "tompw");
        account.setDisplayName("old name");
        account.updateInDB(context);
        prefs().edit().remove("parents_username_new").commit();
        Globals.saveLoginAllowStatus(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent inbox = shadowOf(main).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(main.isFinishing());

        waitFor("the loaded account", () -> AppFields.getFolderLst() != null
                && "TOM".equals(new DB(context).getActiveChildAccounts().get(0).getDisplayName())
                && "Y".equals(new DB(context).getActiveChildAccounts().get(0).getCanEditContacts())
                && !new ContactDB(context).getContactsForChildAccount(account).isEmpty()
                && prefs().contains("parents_username_new"));
        assertEquals(2, AppFields.getFolderLst().size());
        assertTrue(new ContactDB(context).getContactsForChildAccount(account).containsKey("pat@home.example"));
        assertEquals("pat@home.example", prefs().getString("parents_username_new", ""));
        Activity tabs = Robolectric.buildActivity(TabsActivity.class, inbox).setup().get();
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void loadOutsideTheAllowedHoursShowsTheRestrictionAlsoAfterRecreation() {
        signedInChild("pat@home.example", "tom", "tompw");
        backend.setAllowedHours("tom", 0, 0);
        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        new Load(tabs.get(), false); // as the inbox does when it loads the account again
        waitFor("the restriction", () -> dialogFragment(tabs.get(), "contactManagerDialog") != null);
        tabs.recreate();
        assertTrue(texts(dialogView(tabs.get(), "contactManagerDialog")).contains("TOM may sign in only between 00:00 and 00:00."));
    }

    @Test
    public void j7_logoutRemovesTheChildAndShowsTheSignInDialogAgain() {
        signedInChild("pat@home.example", "tom", "tompw");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        dialogView(main, "childLoginPasswordDialog").findViewById(R.id.btnLogout).performClick();
        settle();
        assertTrue(new DB(context).getAllChildAccounts().isEmpty());
        assertEquals("", prefs().getString("child_username_new", "x"));
        assertTrue(texts(dialogView(main, "childLoginDialog")).contains(main.getString(R.string.lbl_child_login_title)));
        first.pause().stop().destroy();

        // two children of one parent sign in one after the other, and each logs out from the child menu
        backend.setPaid("pat@home.example");
        Intent back = null;
        for (String child : new String[]{"tom", "ann"}) {
            // the parent adds ann after tom's sign-in, whose Load made the one child-accounts refresh
            if (child.equals("ann")) {
                backend.addChild("pat@home.example", "ann", "annpw", "ANN", "G", "13");
            }
            ActivityController<MainActivity> signIn = Robolectric.buildActivity(MainActivity.class, back).setup();
            View login = dialogView(signIn.get(), "childLoginDialog");
            fill(login, R.id.etChildEmail, child, R.id.etChildPassword, child + "pw");
            login.findViewById(R.id.btnLogin).performClick();
            waitFor("the inbox", () -> shadowOf(signIn.get()).peekNextStartedActivity() != null);
            settle();
            signIn.pause().stop().destroy();
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            menu.findViewById(R.id.rvLogout).performClick();
            assertTrue(new DB(context).getAllChildAccounts().isEmpty());
            assertEquals("", prefs().getString("child_password_new", "x"));
            assertTrue(menu.isFinishing());
            back = shadowOf(menu).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        }
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertNotNull(dialogView(again, "childLoginDialog").findViewById(R.id.etChildEmail));
    }

    // ---- helpers ----

    static DialogFragment dialogFragment(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View dialogView(FragmentActivity activity, String tag) {
        settle();
        DialogFragment f = dialogFragment(activity, tag);
        assertNotNull("no dialog " + tag, f);
        assertTrue(tag + " not showing", f.getDialog().isShowing());
        return f.getDialog().getWindow().getDecorView();
    }

    /** Types into EditTexts by id: id, text, id, text, ... */
    static void fill(Object where, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = (Integer) idsAndTexts[i];
            View v = where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
            ((EditText) v).setText((String) idsAndTexts[i + 1]);
        }
    }
}
