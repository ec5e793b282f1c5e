package org.belnelor.belnelor1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.belnelor.backend.BackendServer;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.SplashActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.fragment.ChooseAccountFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the backend stand-in runs in-process on the port R.string.soap_url names,
 * fresh for each test; the app's process-wide state is reset as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        resetProcessState();
        context = RuntimeEnvironment.getApplication();
        SplashActivity.context = context;
        backend = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        resetProcessState();
    }

    private static void resetProcessState() throws Exception {
        for (String helper : new String[]{"model.DB$DBHelper", "model.MessageDB$DBHelper", "model.ContactDB$DBHelper"}) {
            Field f = Class.forName("org.belnelor.belnelor1." + helper).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field dialog = Class.forName("org.belnelor.belnelor1.activity.MainActivity").getDeclaredField("childLoginDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        // a progress dialog left showing by an earlier test belongs to a window that test's looper dropped
        Field progress = Class.forName("org.belnelor.belnelor1.dialog.MyProgressDialog").getDeclaredField("progressDialog");
        progress.setAccessible(true);
        progress.set(null, null);
        AppFields.setSelectedChildAccount(null);
        AppFields.setSelectedContact(null);
        AppFields.setFolderLst(null);
        AppFields.updateMessageSetInMemory(null);
        MessageHelperController.from = 0;
        MessageHelperController.selectedMessage = null;
        MessageHelperController.selectedFolder = null;
        MessageHelperController.getSelectedMessages().clear();
        MessageHelperController.bitmapDrawingB64Str = "";
    }

    /** Runs the main looper until the condition holds: SOAP replies arrive from a background thread. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parental panel with the child's options open (tapped in the list). */
    protected static ManageChildAccountActivity openChildOptions(ChildAccount child) {
        ManageChildAccountActivity panel = Robolectric.buildActivity(ManageChildAccountActivity.class).setup().get();
        ChooseAccountFragment list = (ChooseAccountFragment) panel.getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
        ListView lv = list.getListView();
        int pos = list.getPositionFromAdapter(child);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
        return panel;
    }

    /** Runs the main looper for a while, for screens that show something after a posted step. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        try {
            waitFor("nothing", () -> System.currentTimeMillis() > end);
        } catch (AssertionError e) {
            throw e;
        }
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A parent with one child on the backend, as sign-up leaves them. */
    protected void backendFamily(String parent, String child, String password) {
        backend.addParent(parent, "parentpw", "Pat Parent");
        backend.addChild(parent, child, password, child.toUpperCase(), "G", "13");
    }

    /** The child signed in on this device: in the local DB, selected, with the prefs sign-in writes. */
    protected ChildAccount signedInChild(String parent, String child, String password) {
        backendFamily(parent, child, password);
        ChildAccount account = new ChildAccount(child);
        account.setPassword(password);
        account.setEmail(child + "@littlebox.example");
        account.setDisplayName(child.toUpperCase());
        account.addToDB(context);
        AppFields.setSelectedChildAccount(account);
        prefs().edit().putString("child_username_new", child).putString("child_password_new", password)
                .putString("parents_username_new", parent).putString("parents_password_new", "parentpw").commit();
        return account;
    }

    /** All the text a view tree shows. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
