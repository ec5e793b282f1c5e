package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.yalantis.ucrop.UCrop;

import java.lang.reflect.Field;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.activity.AddContactActivity;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.MenuActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.dialog.AddContactDialog;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.AvatarUpdatedDialog;
import org.belnelor.belnelor1.dialog.ThemeSelectDialog;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.task.NewEmailCheckerNotifier;
import org.belnelor.belnelor1.util.Globals;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The child's own menu (MenuActivity): avatar, theme, contacts, notification and password switches. */
public class ChildMenuJobsTest extends AppTestBase {

    private static final String PARENT = "pat@home.example";

    // J41
    @Test
    public void childChangesOwnAvatarAndTheBackendKeepsIt() {
        signedInChild(PARENT, "kid", "pw1");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // a crop that failed brings no picture
        menu.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new RuntimeException("unreadable")));
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("contactManagerDialog"));

        menu.findViewById(R.id.ivAvatar).performClick();
        pickFirstBoyAvatar(menu);

        waitFor("the photo upload (13)", () -> !backend.getChild("kid").getPhoto().isEmpty());
        assertEquals(backend.getChild("kid").getPhoto(), new DB(context).getActiveChildAccounts().get(0).getBase64Photo());
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("contactManagerDialog") instanceof AvatarUpdatedDialog);
    }

    // J42
    @Test
    public void themeChosenInTheMenuColoursTheMenuAndTheInbox() throws Exception {
        signedInChild(PARENT, "kid", "pw1");
        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs.pause().stop();
        ActivityController<MenuActivity> menuController = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = menuController.get();

        menu.findViewById(R.id.rvBackgroundColor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ThemeSelectDialog themes = (ThemeSelectDialog) menu.getSupportFragmentManager().findFragmentByTag("contactManagerDialog");
        GridView grid = themes.getDialog().findViewById(R.id.gvTheme);
        grid.getAdapter().getView(3, null, grid).performClick();

        assertEquals(3, Globals.getSelectedTheme(context));
        assertFalse(themes.getDialog().isShowing());
        int color = context.getResources().getColor(R.color.color_theme4);
        assertEquals(color, actionBarColor(menu));
        assertEquals(R.drawable.square_btn_theme4, shadowOf(menu.findViewById(R.id.rvLogout).getBackground()).getCreatedFromResId());

        menuController.pause().stop().destroy();
        tabs.restart().start().resume();
        assertEquals(color, actionBarColor(tabs.get()));
    }

    // J43
    @Test
    public void childAddsAContactAndChangesAContactPhoto() {
        ChildAccount kid = signedInChild(PARENT, "kid", "pw1");
        kid.setCanEditContacts("Y");
        kid.setCanOnlySendToContacts("N");
        kid.updateInDB(context);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.rvContacts).performClick();
        ActivityController<AddContactActivity> screen = Robolectric.buildActivity(AddContactActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        AddContactActivity contacts = screen.get();
        contacts.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR, new Intent()); // a failed crop changes no photo

        // add (36)
        View add = contacts.findViewById(R.id.llAdNewContact);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddContactDialog addDialog = (AddContactDialog) contacts.getSupportFragmentManager().findFragmentByTag("addContactTag");
        ((EditText) addDialog.getDialog().findViewById(R.id.editTextCustomEmail)).setText("uncle@mail.example");
        ((EditText) addDialog.getDialog().findViewById(R.id.editTextName)).setText("Uncle Bo");
        addDialog.getDialog().findViewById(R.id.buttonAddContact).performClick();
        waitFor("the add reply (36)", () -> context.getString(R.string.added_contact).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(contactOnBackend("uncle@mail.example"));

        // change the photo of the contact just added (8): the contacts fetched again bring its server id
        waitFor("the new contact's id", () -> new ContactDB(context).getContact(kid, "uncle@mail.example").getContactId() != null);
        GridView grid = contacts.findViewById(R.id.gridViewContactManager);
        int position = 0;
        while (!"uncle@mail.example".equals(((org.belnelor.belnelor1.model.Contact) grid.getAdapter().getItem(position)).getContactEmail())) {
            position++;
        }
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        latestDialog().findViewById(R.id.tvOk).performClick();
        pickFirstBoyAvatar(contacts);
        screen.pause().stop().destroy(); // the child leaves the screen before the reply
        waitFor("the contact photo upload (8)", () -> !contactOnBackend("uncle@mail.example").getPhoto().isEmpty());
        assertTrue(new ContactDB(context).getContact(kid, "uncle@mail.example").childUpdatedPhoto());
        settle();
    }

    // J44
    @Test
    public void menuSwitchesTurnOffThePasswordQuestionAndTheNewMailNotice() {
        ChildAccount kid = signedInChild(PARENT, "kid", "pw1");
        backend.deliver("friend@mail.example", "kid", "Hello", "hi");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ToggleButton notification = menu.findViewById(R.id.tbNotification);
        ToggleButton askPassword = menu.findViewById(R.id.tbCheck);
        assertTrue(notification.isChecked() && askPassword.isChecked());

        notification.performClick();
        askPassword.performClick();

        // the next start signs in at once, without asking for the password
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("childLoginPasswordDialog"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());

        // new mail is checked, but no notification is shown
        new NewEmailCheckerNotifier(kid, context);
        waitFor("the checker to decide", () -> ShadowLog.getLogsForTag("NewEmailCheckerNotifier").stream()
                .anyMatch(l -> l.msg.startsWith("Else")));
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void contactsCanBeAddedOnlyWhenTheSettingsAllowIt() {
        ChildAccount kid = signedInChild(PARENT, "kid", "pw1");
        kid.setCanEditContacts("N");
        kid.setCanOnlySendToContacts("Y");
        kid.updateInDB(context);
        Intent intent = new Intent(context, AddContactActivity.class)
                .putExtra("ContactAddStatus", org.belnelor.belnelor1.dialog.ContactManagerDialogNew.ContactAddStatus.FROM_MENU);
        AddContactActivity contacts = Robolectric.buildActivity(AddContactActivity.class, intent).setup().get();

        assertEquals(View.GONE, contacts.findViewById(R.id.llAdNewContact).getVisibility());
        assertTrue(texts(contacts.findViewById(R.id.frameLayout)).contains(context.getString(R.string.add_contact_text_not)));
    }

    @Test
    public void contactsScreenHidesOnlyTheChildsOwnAddress() {
        signedInChild(PARENT, "amy", "amypw");
        ChildAccount ben = new ChildAccount("ben");
        ben.setEmail("ben@littlebox.example");
        ben.addToDB(context);
        AppFields.setSelectedChildAccount(ben);
        new ContactDB(context).addContact(ben, new Contact("Amy", "amy@littlebox.example", ""));
        new ContactDB(context).addContact(ben, new Contact("Ben", "ben@littlebox.example", ""));
        assertEquals("amy@littlebox.example", onlyContactShown());

        // every child hidden in the parent's settings: the screen still opens
        for (ChildAccount child : new DB(context).getActiveChildAccounts()) {
            child.setHidden(true);
            child.updateInDB(context);
        }
        assertEquals("amy@littlebox.example", onlyContactShown());
    }

    private String onlyContactShown() {
        AddContactActivity contacts = Robolectric.buildActivity(AddContactActivity.class, new Intent(context, AddContactActivity.class)
                .putExtra("ContactAddStatus", org.belnelor.belnelor1.dialog.ContactManagerDialogNew.ContactAddStatus.FROM_MENU)).setup().get();
        GridView grid = contacts.findViewById(R.id.gridViewContactManager);
        assertEquals(1, grid.getAdapter().getCount());
        return ((Contact) grid.getAdapter().getItem(0)).getContactEmail();
    }

    private State.Contact contactOnBackend(String email) {
        return backend.getChild("kid").getContacts().stream().filter(c -> c.getEmail().equals(email)).findFirst().orElse(null);
    }

    /** In the picture choice: "Boy avatar", then the first avatar of the grid. */
    private static void pickFirstBoyAvatar(FragmentActivity activity) {
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        AvatarSelectionDialog avatars = (AvatarSelectionDialog) activity.getSupportFragmentManager().findFragmentByTag("avatarSelectionDialog");
        GridView grid = avatars.getDialog().findViewById(R.id.gridViewAvatarSelect);
        grid.performItemClick(null, 0, 0);
    }

    /** The colour the activity's action bar is painted with. */
    private static int actionBarColor(FragmentActivity activity) throws Exception {
        View container = activity.findViewById(R.id.action_bar_container);
        Field background = container.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(container)).getColor();
    }
}
