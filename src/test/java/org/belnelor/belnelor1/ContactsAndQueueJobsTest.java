package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.ManageMailQueueActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.ContactManagerDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.UtilsModel;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16-J19: a child's and the shared contacts, opening a child's inbox and the mail queue, from the parental panel. */
public class ContactsAndQueueJobsTest extends AppTestBase {

    private static final String PARENT = "pat@home.example";

    @Test
    public void parentAddsRepicturesAndDeletesAChildsContact() {
        ChildAccount amy = signedInChild(PARENT, "amy", "amypw");
        ManageChildAccountActivity panel = openChildOptions(amy);
        panel.findViewById(R.id.btnEditContact).performClick();
        ContactManagerDialog manager = contactManager(panel);
        GridView grid = manager.getDialog().findViewById(R.id.gridViewContactManager);
        waitFor("the child's contacts", () -> rowTexts(grid).contains("Pat Parent"));
        assertNotNull(new ContactDB(context).getContact(amy, PARENT));

        grid.performItemClick(null, 0, 0);
        assertEquals(View.GONE, manager.getDialog().findViewById(R.id.buttonDeleteContact).getVisibility()); // the add tile is not for deleting
        Dialog add = addDialog(panel);
        typeAndAdd(add, "Granny", "");
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        typeAndAdd(add, "Granny", "granny at home");
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.getChild("amy").getContacts().isEmpty());
        typeAndAdd(add, "Granny", "granny@home.example");
        waitFor("the contact added", () -> context.getString(R.string.added_contact).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("granny@home.example", backend.getChild("amy").getContacts().get(0).getEmail());
        assertNotNull(new ContactDB(context).getContact(amy, "granny@home.example"));
        assertTrue(rowTexts(grid), rowTexts(grid).contains("Granny"));
        waitFor("the contact's id", () -> contactAt(grid, "granny@home.example").getContactId() != null);

        // a long press changes the photo: "OK", "Boy avatar", the first avatar
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position(grid, "granny@home.example"), 0);
        latestDialog().findViewById(R.id.tvOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        AvatarSelectionDialog avatars = (AvatarSelectionDialog) panel.getSupportFragmentManager().findFragmentByTag("avatarSelectionDialog");
        ((GridView) avatars.getDialog().findViewById(R.id.gridViewAvatarSelect)).performItemClick(null, 0, 0);
        waitFor("the photo stored", () -> !backend.getChild("amy").getContacts().get(0).getPhoto().isEmpty());
        assertTrue(new ContactDB(context).getContact(amy, "granny@home.example").hasPhoto());

        grid.performItemClick(null, position(grid, "granny@home.example"), 0);
        View delete = manager.getDialog().findViewById(R.id.buttonDeleteContact);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor("the contact deleted", () -> backend.getChild("amy").getContacts().isEmpty());
        assertNull(new ContactDB(context).getContact(amy, "granny@home.example"));
        assertFalse(rowTexts(grid).contains("Granny"));
    }

    @Test
    public void parentAddsAndDeletesASharedContactForEveryChild() {
        ChildAccount amy = signedInChild(PARENT, "amy", "amypw");
        ChildAccount ben = deviceChild("ben", "benpw");
        ManageChildAccountActivity panel = Robolectric.buildActivity(ManageChildAccountActivity.class).setup().get();
        panel.findViewById(R.id.relativeLayoutItemChild).performClick(); // the parent row
        idle();
        panel.findViewById(R.id.btnSharedContact).performClick();
        ContactManagerDialog manager = contactManager(panel);
        GridView grid = manager.getDialog().findViewById(R.id.gridViewContactManager);
        assertEquals(context.getString(R.string.add_shared_contact) + "\n", rowTexts(grid));

        grid.performItemClick(null, 0, 0);
        typeAndAdd(addDialog(panel), "Uncle", "uncle@home.example");
        waitFor("the contact added", () -> context.getString(R.string.added_contact).equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog still spins", d instanceof ProgressDialog && d.isShowing());
        }
        for (String child : new String[]{"amy", "ben"}) {
            assertEquals("uncle@home.example", backend.getChild(child).getContacts().get(0).getEmail());
        }
        // the children's contacts come back with the new contact's server id (and the parent and siblings)
        waitFor("the contact's id", () -> rowTexts(grid).contains("Pat Parent") && contactAt(grid, "uncle@home.example").getContactId() != null);
        assertNotNull(new ContactDB(context).getContact(ben, "uncle@home.example"));

        grid.performItemClick(null, position(grid, "uncle@home.example"), 0);
        manager.getDialog().findViewById(R.id.buttonDeleteContact).performClick();
        waitFor("the contact deleted", () -> backend.getChild("amy").getContacts().isEmpty() && backend.getChild("ben").getContacts().isEmpty());
        assertNull(new ContactDB(context).getContact(amy, "uncle@home.example"));
        assertNull(new ContactDB(context).getContact(ben, "uncle@home.example"));
        assertFalse(rowTexts(grid).contains("Uncle"));
    }

    @Test
    public void parentOpensTheChosenChildsInbox() {
        signedInChild(PARENT, "amy", "amypw");
        ChildAccount ben = deviceChild("ben", "benpw");
        backend.deliver(PARENT, "ben", "Dinner at six", "Come home early.");
        ManageChildAccountActivity panel = openChildOptions(ben);
        panel.findViewById(R.id.btnOpenInbox).performClick();

        assertEquals("ben", AppFields.getSelectedChildAccount().getUsername());
        assertTrue(panel.isFinishing());
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), started.getComponent().getClassName());
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, started).setup().get();
        waitFor("ben's inbox", () -> texts(tabs.getWindow().getDecorView()).contains("Dinner at six"));
        waitFor("ben's contacts", () -> new ContactDB(context).getContact(ben, PARENT) != null);
    }

    @Test
    public void contactsFetchedForAChildAreStoredForThatChild() {
        ChildAccount amy = signedInChild(PARENT, "amy", "amypw");
        ChildAccount ben = deviceChild("ben", "benpw");

        Load.callGetContactsStatic(context, ben); // as ben's new-mail notice does while amy is selected
        waitFor("ben's contacts", () -> new ContactDB(context).getContact(ben, PARENT) != null);
        assertNull(new ContactDB(context).getContact(amy, PARENT));
    }

    @Test
    public void parentApprovesAndDeniesHeldMail() {
        signedInChild(PARENT, "amy", "amypw");
        deviceChild("ben", "benpw");
        for (String child : new String[]{"amy", "ben"}) {
            onlyContactsMayWrite(child, child + "pw");
        }
        assertNull(backend.deliver("stranger@far.example", "amy", "Free toys", "Click here."));
        backend.deliver("coach@club.example", "amy", "Training moved", "Tuesday at five.");
        backend.deliver("aunt@far.example", "ben", "Happy birthday", "Love, aunt May.");
        backend.deliver("spam@far.example", "ben", "You won", "Send money.");
        ManageChildAccountActivity panel = Robolectric.buildActivity(ManageChildAccountActivity.class).setup().get();
        panel.findViewById(R.id.relativeLayoutItemChild).performClick();
        idle();
        panel.findViewById(R.id.btnManageMailQueue).performClick();
        Intent started = shadowOf(panel).getNextStartedActivity();
        ManageMailQueueActivity queue = Robolectric.buildActivity(ManageMailQueueActivity.class, started).setup().get();
        ListView list = queue.findViewById(R.id.listView);
        waitFor("the held mail", () -> list.getAdapter().getCount() == 6); // a header per child, four messages
        String rows = rowTexts(list);
        for (String shown : new String[]{"AMY", "BEN", "Free toys", "Training moved", "Happy birthday", "You won"}) {
            assertTrue(rows, rows.contains(shown));
        }

        row(list, "Training moved").performClick(); // the reader gets this one message
        assertEquals(0, shadowOf(queue).getNextStartedActivity().getIntExtra("position", -1));

        tick(list, "Training moved");
        assertTrue(shadowOf(queue).clickMenuItem(R.id.action_approve_selected));
        waitFor("approved", () -> backend.getChild("amy").getQueue().size() == 1);
        assertEquals("Training moved", backend.getChild("amy").getMessages(0).get(0).getSubject());
        waitFor("the row removed", () -> rowTexts(list).contains(context.getString(R.string.lbl_item_removed)));
        assertFalse(rowTexts(list).contains("Training moved"));

        tick(list, "Free toys");
        assertTrue(shadowOf(queue).clickMenuItem(R.id.action_deny_selected));
        waitFor("denied", () -> backend.getChild("amy").getQueue().isEmpty());
        assertEquals(1, backend.getChild("amy").getMessages(0).size());

        waitFor("nothing ticked", () -> shadowOf(queue).getOptionsMenu().findItem(R.id.action_approve_all) != null);
        shadowOf(queue).clickMenuItem(R.id.action_approve_all);
        waitFor("all approved", () -> backend.getChild("ben").getQueue().isEmpty());
        assertEquals(2, backend.getChild("ben").getMessages(0).size());
        waitFor("every row removed", () -> !rowTexts(list).contains("You won"));
    }

    @Test
    public void mergeTakesTheServerIdKeepsAStoredPhotoAndDeletesPerChild() {
        ChildAccount amy = new ChildAccount("amy");
        ChildAccount ben = new ChildAccount("ben");
        ContactDB db = new ContactDB(context);
        String localPhoto = "local-photo-" + "x".repeat(40);
        String serverPhoto = "server-photo-" + "y".repeat(40);
        db.addContact(amy, new Contact("Granny", "granny@home.example", localPhoto)); // added here: no server id
        db.addContact(ben, new Contact("Granny", "granny@home.example", localPhoto));

        UtilsModel.mergeContacts(context, amy, List.of(new Contact(0, "41", "", "Granny", "Granny@Home.example", "", false),
                new Contact(0, "42", "", "Coach", "coach@club.example", "", false)));
        Contact granny = db.getContact(amy, "granny@home.example");
        assertEquals("41", granny.getContactId());
        assertEquals(localPhoto, granny.getContactPhoto());
        assertEquals("42", db.getContact(amy, "coach@club.example").getContactId());
        assertNull(db.getContact(ben, "coach@club.example"));
        assertNull(db.getContact(ben, "granny@home.example").getContactId());

        UtilsModel.mergeContacts(context, amy, List.of(new Contact(0, "41", "", "Granny", "granny@home.example", serverPhoto, false)));
        assertEquals(serverPhoto, db.getContact(amy, "granny@home.example").getContactPhoto());
        assertEquals(2, db.getContactsForChildAccount(amy).size());

        assertEquals(1, db.deleteContact(amy, granny));
        assertNull(db.getContact(amy, "granny@home.example"));
        assertNotNull(db.getContact(ben, "granny@home.example"));

        // addresses as typed or sent, with capitals
        assertEquals("42", db.getContact(amy, "Coach@Club.example").getContactId());
        assertEquals(1, db.deleteContact(amy, new Contact("Coach", "Coach@Club.example", "")));
        assertNull(db.getContact(amy, "coach@club.example"));
    }

    // ---- helpers ----

    /** A second child of PARENT, on the backend and on this device. */
    private ChildAccount deviceChild(String name, String password) {
        backend.addChild(PARENT, name, password, name.toUpperCase(), "B", "13");
        ChildAccount account = new ChildAccount(name);
        account.setPassword(password);
        account.setEmail(name + "@littlebox.example");
        account.setDisplayName(name.toUpperCase());
        account.addToDB(context);
        return account;
    }

    /** The child's safety setting "incoming mail from contacts only" on, as the safety settings screen saves it. */
    private void onlyContactsMayWrite(String child, String password) {
        boolean[] saved = {false};
        new BelneLorSoapCall((result, code) -> saved[0] = true, BelneLorPropertyInfoRequest.getUpdateChildSettingsRequestPropertyInfo(
                child, password, "Y", "N", "N", "N", "Y", "Y", "N", "N", "N", "Y", ""), 23);
        waitFor("settings saved", () -> saved[0]);
    }

    /** Taps the picture of the queued message with this subject, which ticks it. */
    private static void tick(ListView list, String subject) {
        row(list, subject).findViewById(R.id.imageViewContactImage).performClick();
        idle();
    }

    private static View row(ListView list, String subject) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(subject)) {
                return row;
            }
        }
        throw new AssertionError(subject + " not listed");
    }

    private static ContactManagerDialog contactManager(ManageChildAccountActivity panel) {
        idle();
        return (ContactManagerDialog) panel.getSupportFragmentManager().findFragmentByTag("contactManagerDialog");
    }

    private static Dialog addDialog(ManageChildAccountActivity panel) {
        idle();
        return ((android.support.v4.app.DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("addContactTag")).getDialog();
    }

    private static void typeAndAdd(Dialog add, String name, String email) {
        ((EditText) add.findViewById(R.id.editTextName)).setText(name);
        ((EditText) add.findViewById(R.id.editTextCustomEmail)).setText(email);
        add.findViewById(R.id.buttonAddContact).performClick();
        idle();
    }

    private static String rowTexts(AdapterView<?> grid) {
        Adapter a = grid.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            sb.append(texts(a.getView(i, null, grid)));
        }
        return sb.toString();
    }

    private static Contact contactAt(GridView grid, String email) {
        return (Contact) grid.getAdapter().getItem(position(grid, email));
    }

    private static int position(GridView grid, String email) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (email.equals(((Contact) grid.getAdapter().getItem(i)).getContactEmail())) {
                return i;
            }
        }
        throw new AssertionError(email + " not in the grid: " + rowTexts(grid));
    }
}
