package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.util.Map;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.PatternRecoveryActivity;
import org.belnelor.belnelor1.activity.SettingsActivity;
import org.belnelor.belnelor1.adapter.ManageChildListAdapter;
import org.belnelor.belnelor1.fragment.ChooseAccountFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The parental control panel (J8-J15, J22-J25) through the app's own screens against the backend stand-in. */
public class ParentPanelJobsTest extends AppTestBase {

    private static final String PARENT = "pat@home.example";
    private static final int[] TOGGLES = {R.id.toggleButtonInContactLstOnly, R.id.toggleButtonInSendParentCopy,
            R.id.toggleButtonInRemoveImages, R.id.toggleButtonInRemoveLinks, R.id.toggleButtonAllowAttachments,
            R.id.toggleButtonInFilterBadWords, R.id.toggleButtonOutContactLstOnly, R.id.toggleButtonOutSendParentCopy,
            R.id.toggleButtonOutAddTag, R.id.toggleButtonAllowChildEditContacts};

    @Test
    public void j8_mainMenuOpensThePanelBehindThePattern() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        backend.addChild(PARENT, "amy", "amypw", "Amy", "G", "13");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Activity lock = lockScreen(main, LockPatternActivity.ACTION_CREATE_PATTERN);
        draw(lock, "1235");
        draw(lock, "1235");
        deliver(main, lock);
        assertEquals("1235", prefs().getString("parent_saved_lockpattern_new", ""));
        ManageChildAccountActivity panel = Robolectric.buildActivity(ManageChildAccountActivity.class,
                started(main, ManageChildAccountActivity.class)).setup().get();
        assertEquals(panel.getString(R.string.parental_control_panel), panel.getSupportActionBar().getTitle());
        waitFor("the parent's name", () -> texts(list(panel).getView()).contains("Pat Parent"));
        String shown = texts(list(panel).getView());
        assertTrue(shown, shown.contains("TOM"));
        assertFalse(shown, shown.contains("Amy"));
        assertEquals("Pat Parent", prefs().getString("parents_name_new", ""));

        lock = lockScreen(main, LockPatternActivity.ACTION_COMPARE_PATTERN);
        draw(lock, "1236");
        assertEquals(LockPatternActivity.RESULT_FAILED, deliver(main, lock));
        assertNull(shadowOf(main).getNextStartedActivity());
        // with no child on the device, the sign-in dialog leads there too
        new DB(context).deleteChildAccountByUsername(tom);
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        lock = lockScreen(fresh, LockPatternActivity.ACTION_COMPARE_PATTERN);
        draw(lock, "1235");
        deliver(fresh, lock);
        started(fresh, ManageChildAccountActivity.class);
    }

    @Test
    public void j9_parentSetsResetsAndRemovesTheSwipeLock() {
        signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openParentOptions();
        panel.findViewById(R.id.btnSwipeLock).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Activity lock = lockScreen(panel, LockPatternActivity.ACTION_CREATE_PATTERN);
        draw(lock, "147");
        draw(lock, "147");
        deliver(panel, lock);
        assertEquals("Lock Pattern has been set", ShadowToast.getTextOfLatestToast());
        assertEquals("147", prefs().getString("parent_saved_lockpattern_new", ""));
        assertTrue(prefs().getBoolean("lockPatternSet_new", false));

        panel.findViewById(R.id.btnSwipeLock).performClick();
        assertEquals(panel.getString(R.string.lock_pattern_reset_prompt), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        lock = lockScreen(panel, LockPatternActivity.ACTION_CREATE_PATTERN);
        draw(lock, "369");
        draw(lock, "369");
        deliver(panel, lock);
        assertEquals("369", prefs().getString("parent_saved_lockpattern_new", ""));

        panel.findViewById(R.id.btnSwipeLock).performClick();
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs().getBoolean("lockPatternSet_new", true));
        // with the lock removed, the main screen asks for a new pattern instead of the old one
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lockScreen(main, LockPatternActivity.ACTION_CREATE_PATTERN);
    }

    @Test
    public void j10_forgotPatternLeadsToParentLoginAndPasswordReminder() {
        signedInChild(PARENT, "tom", "tompw");
        prefs().edit().putBoolean("lockPatternSet_new", true).putString("parent_saved_lockpattern_new", "159").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity lock = lockScreen(main, LockPatternActivity.ACTION_COMPARE_PATTERN);
        button(lock.findViewById(android.R.id.content), "Forgot pattern").performClick();
        assertTrue(lock.isFinishing());
        PatternRecoveryActivity recovery = Robolectric.buildActivity(PatternRecoveryActivity.class,
                started(lock, PatternRecoveryActivity.class)).setup().get();

        AlertDialog login = parentLogin(recovery);
        assertEquals(View.GONE, login.findViewById(R.id.editTextParentsEmail).getVisibility());
        ((EditText) login.findViewById(R.id.editTextParentsPassword)).setText("wrong");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the failure", () -> recovery.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(recovery).getNextStartedActivity());

        parentLogin(recovery).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the reminder", () -> "Your password has been sent to pat@home.example.".equals(ShadowToast.getTextOfLatestToast()));
        State.Mail reminder = backend.getState().getExternalMail().get(0);
        assertEquals(PARENT, reminder.getTo());
        assertTrue(reminder.getBody().contains("parentpw"));

        login = parentLogin(recovery);
        ((EditText) login.findViewById(R.id.editTextParentsPassword)).setText("parentpw");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the panel", () -> shadowOf(recovery).peekNextStartedActivity() != null);
        assertEquals(recovery.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        started(recovery, ManageChildAccountActivity.class);

        // typed address unknown to the backend: its answer is shown
        prefs().edit().remove("parents_username_new").commit();
        PatternRecoveryActivity other = Robolectric.buildActivity(PatternRecoveryActivity.class).setup().get();
        login = parentLogin(other);
        ((EditText) login.findViewById(R.id.editTextParentsEmail)).setText("nobody@home.example");
        login.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the backend's answer",
                () -> "No account is registered with that e-mail address.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j11_safetySettingsLoadFromAndSaveToTheBackend() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openChildOptions(tom);
        panel.findViewById(R.id.btnManageSettings).performClick();
        idle();
        assertTrue(texts(panel.findViewById(R.id.fragmentLeft)).contains("Safety settings for TOM"));
        waitFor("the settings", () -> toggles(panel).equals("NNNNYYNNNY"));

        toggle(panel, R.id.toggleButtonInContactLstOnly).performClick();
        toggle(panel, R.id.toggleButtonAllowAttachments).performClick();
        toggle(panel, R.id.toggleButtonAllowChildEditContacts).performClick();
        ((EditText) panel.findViewById(R.id.editTextAddParentEmails)).setText("gran@home.example");
        panel.onBackPressed();
        waitFor("the settings saved", () -> "Y".equals(backend.getChild("tom").getSettings().get("FLD_RECEIVE_MAIL_CONTACT_LIST")));
        Map<String, String> saved = backend.getChild("tom").getSettings();
        assertEquals("", saved.get("FLD_ALLOW_ATTACHEMENT"));
        assertEquals("N", saved.get("FLD_CONTACT_LIST_EDIT"));
        assertEquals("Y", saved.get("FLD_BAD_WORDS"));
        assertEquals("gran@home.example", saved.get("FLD_NOTIFICATIONS"));

        panel.findViewById(R.id.btnManageSettings).performClick();
        idle();
        waitFor("the saved settings", () -> toggles(panel).equals("YNNNNYNNNN"));
        assertEquals("gran@home.example", ((EditText) panel.findViewById(R.id.editTextAddParentEmails)).getText().toString());
    }

    @Test
    public void j12_requirePasswordOnAndOff() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openChildOptions(tom);
        panel.findViewById(R.id.btnRequirePassword).performClick();
        assertTrue(message().endsWith(panel.getString(R.string.current_setting) + " No"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(localChild("tom").isPasswordRequired());

        panel.findViewById(R.id.btnRequirePassword).performClick();
        assertTrue(message().endsWith(" Yes"));
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(localChild("tom").isPasswordRequired());
    }

    @Test
    public void j13_changeAChildsPassword() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openChildOptions(tom);
        panel.findViewById(R.id.btnChangePW).performClick();
        idle();
        android.app.Dialog ask = ((DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("contactManagerDialog")).getDialog();
        assertTrue(texts(ask.findViewById(R.id.tvDesc)).contains("Enter a new password for tom"));
        ((EditText) ask.findViewById(R.id.etFolderName)).setText("newpw");
        ask.findViewById(R.id.tvOk).performClick();
        waitFor("the new password", () -> "newpw".equals(backend.getChild("tom").getPassword()));
        settle();
        assertEquals("newpw", localChild("tom").getPassword());
        assertEquals("newpw", prefs().getString("child_password_new", ""));

        // the panel goes on working for this child with the new password
        panel.findViewById(R.id.btnManageSettings).performClick();
        idle();
        waitFor("the settings", () -> toggles(panel).equals("NNNNYYNNNY"));
    }

    @Test
    public void j14_childsAvatarIsSavedToTheBackend() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openChildOptions(tom);
        panel.findViewById(R.id.btnAvatar).performClick();
        pickFirstAvatar(panel);
        waitFor("the upload", () -> !backend.getChild("tom").getPhoto().isEmpty());
        waitFor("the toast", () -> panel.getString(R.string.image_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(backend.getChild("tom").getPhoto(), localChild("tom").getBase64Photo());
    }

    @Test
    public void j15_parentsAvatarIsKeptOnTheDevice() {
        signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openParentOptions();
        panel.findViewById(R.id.btnAvatar).performClick();
        pickFirstAvatar(panel);
        assertEquals(panel.getString(R.string.image_updated), ShadowToast.getTextOfLatestToast());
        // the service has no parent-photo operation: the picture lives in the prefs the panel shows
        assertTrue(prefs().getString("parents_photo_new", "").length() > 30);
    }

    @Test
    public void j22_j23_resetTutorialsAndMailCustomerSupport() {
        signedInChild(PARENT, "tom", "tompw");
        prefs().edit().putBoolean("inboxTutorialShown", true).putBoolean("addContactTutorialShowntom", true).commit();
        ManageChildAccountActivity panel = openParentOptions();
        panel.findViewById(R.id.btnResetTutorials).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(panel.getString(R.string.reset_tutorials_done), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("inboxTutorialShown", true));
        assertFalse(prefs().getBoolean("addContactTutorialShowntom", true));

        panel.findViewById(R.id.btnCustomerSupport).performClick();
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals(panel.getString(R.string.support_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(PARENT));
    }

    @Test
    public void j24_settingsScreenHidesAChildOnThisDevice() {
        signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openParentOptions();
        panel.findViewById(R.id.btnSettings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(panel, SettingsActivity.class)).setup().get();
        View rows = settings.findViewById(R.id.llSettingsItems);
        assertTrue(texts(rows).contains("TOM"));
        ToggleButton shown = rows.findViewById(R.id.toggleButtonItemSettings);
        assertTrue(shown.isChecked());
        shown.performClick();
        assertTrue(new DB(context).getActiveChildAccounts().isEmpty());
        assertTrue(localChild("tom").isHidden());
    }

    @Test
    public void j25_deviceInfoShowsThisDevice() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = Robolectric.buildActivity(ManageChildAccountActivity.class).setup().get();
        shadowOf(panel).clickMenuItem(R.id.action_info);
        idle();
        String info = message();
        assertTrue(info, info.contains("App: " + panel.getString(R.string.app_name)));
        assertTrue(info, info.contains("GPS: Yes\nCellular: No"));

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
        shadowOf((TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(panel).clickMenuItem(R.id.action_info);
        idle();
        assertTrue(message().contains("GPS: No\nCellular: Yes"));
    }

    @Test
    public void j8_panelAfterCreatingAChildOpensItsSettingsOnce() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        Intent created = new Intent(context, ManageChildAccountActivity.class)
                .putExtra(ManageChildAccountActivity.SET_SAFETY_SETTINGS_PAGE_TAG, tom.getSerial());
        ActivityController<ManageChildAccountActivity> controller = Robolectric.buildActivity(ManageChildAccountActivity.class, created).setup();
        ManageChildAccountActivity panel = controller.get();
        idle();
        assertTrue(texts(panel.findViewById(R.id.fragmentLeft)).contains("Safety settings for TOM"));
        panel.onBackPressed();
        panel.onBackPressed();
        idle();
        // the parent leaves for another screen and comes back to the list
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(panel.getSupportFragmentManager().findFragmentById(R.id.fragmentLeft) instanceof ChooseAccountFragment);
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanePanelKeepsTheChosenAccountBesideTheList() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        ActivityController<ManageChildAccountActivity> controller = Robolectric.buildActivity(ManageChildAccountActivity.class).setup();
        ManageChildAccountActivity panel = controller.get();
        View right = panel.findViewById(R.id.fragmentRight);
        waitFor("the parent's name", () -> texts(list(panel).getView()).contains("Pat Parent"));
        assertTrue(texts(list(panel).getView()).contains("TOM"));
        assertTrue(right.findViewById(R.id.btnManageSubscription).isShown());

        ListView lv = list(panel).getListView();
        int pos = list(panel).getPositionFromAdapter(tom);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
        assertTrue(texts(right).contains("Settings for TOM"));
        // the parent leaves for another screen and comes back, twice: the child's options and highlight stay
        for (int i = 0; i < 2; i++) {
            controller.pause().stop().restart().start().resume();
            idle();
            assertTrue(texts(right).contains("Settings for TOM"));
            assertEquals(pos, ((ManageChildListAdapter) list(panel).getListAdapter()).getSelected());
        }

        panel.onBackPressed();
        idle();
        assertTrue(right.findViewById(R.id.btnManageSubscription).isShown());
        panel.onBackPressed();
        panel.onBackPressed();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void safetySettingsLeftBeforeTheyLoadStayAsStored() {
        ChildAccount tom = signedInChild(PARENT, "tom", "tompw");
        ManageChildAccountActivity panel = openChildOptions(tom);
        panel.findViewById(R.id.btnManageSettings).performClick();
        panel.getSupportFragmentManager().executePendingTransactions();
        panel.onBackPressed();
        settle();
        Map<String, String> stored = backend.getChild("tom").getSettings();
        assertEquals("Y", stored.get("FLD_BAD_WORDS"));
        assertEquals("Y", stored.get("FLD_ALLOW_ATTACHEMENT"));
        assertEquals("Y", stored.get("FLD_CONTACT_LIST_EDIT"));
    }

    // ---- helpers ----

    private ChildAccount localChild(String username) {
        for (ChildAccount a : new DB(context).getAllChildAccounts()) {
            if (a.getUsername().equals(username)) {
                return a;
            }
        }
        throw new AssertionError(username + " not on this device");
    }

    private static ChooseAccountFragment list(ManageChildAccountActivity panel) {
        return (ChooseAccountFragment) panel.getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
    }

    private ManageChildAccountActivity openParentOptions() {
        ManageChildAccountActivity panel = Robolectric.buildActivity(ManageChildAccountActivity.class).setup().get();
        list(panel).getView().findViewById(R.id.relativeLayoutItemChild).performClick();
        idle();
        return panel;
    }

    private static ToggleButton toggle(Activity panel, int id) {
        return (ToggleButton) panel.findViewById(id);
    }

    private static String toggles(Activity panel) {
        StringBuilder sb = new StringBuilder();
        for (int id : TOGGLES) {
            sb.append(toggle(panel, id).isChecked() ? 'Y' : 'N');
        }
        return sb.toString();
    }

    private static String message() {
        return ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static void pickFirstAvatar(ManageChildAccountActivity panel) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        DialogFragment avatars = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("avatarSelectionDialog");
        ((GridView) avatars.getDialog().findViewById(R.id.gridViewAvatarSelect)).performItemClick(null, 0, 0);
        idle();
    }

    private static AlertDialog parentLogin(PatternRecoveryActivity recovery) {
        idle();
        return (AlertDialog) ((DialogFragment) recovery.getSupportFragmentManager().findFragmentByTag("parentLoginDialog")).getDialog();
    }

    private static Intent started(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Touches "Manage accounts" on the main screen's sign-in or unlock dialog, or takes the started pattern screen (panel). */
    private static Activity lockScreen(Activity from, String action) {
        if (from instanceof MainActivity) {
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Manage accounts").performClick();
        }
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    private static void draw(Activity lock, String cells) {
        View root = lock.findViewById(android.R.id.content);
        for (char c : cells.toCharArray()) {
            button(root, String.valueOf(c)).performClick();
        }
        TextView next = button(root, "Continue");
        (next != null ? next : button(root, "Confirm")).performClick();
    }

    private static int deliver(Activity to, Activity lock) {
        assertTrue(lock.isFinishing());
        int code = shadowOf(lock).getResultCode();
        shadowOf(to).receiveResult(lock.getIntent(), code, shadowOf(lock).getResultIntent());
        idle();
        return code;
    }

    private static TextView button(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
