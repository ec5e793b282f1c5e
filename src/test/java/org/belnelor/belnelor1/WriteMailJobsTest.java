package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.activity.AddContactActivity;
import org.belnelor.belnelor1.activity.DrawingActivity;
import org.belnelor.belnelor1.activity.ReadMessageActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.fragment.WriteEmailFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.PendingOutgoingEmail;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The write tab of TabsActivity (J35-J40), against the backend stand-in. */
public class WriteMailJobsTest extends AppTestBase {

    private static final String PARENT = "pat@example.com";
    private static final String BEN = "ben@littlebox.example";

    private ChildAccount me;
    private ActivityController<TabsActivity> tabsController;
    private TabsActivity tabs;

    /** amy signed in, her sibling ben on the backend. */
    private void family() {
        me = signedInChild(PARENT, "amy", "pw1");
        backend.addChild(PARENT, "ben", "pw2", "Ben", "B", "13");
    }

    /** amy's contacts loaded as Load does, then TabsActivity on a tab (null: the first, inbox). */
    private void openTabs(String tab) {
        Load.callGetContactsStatic(context, me);
        waitFor("contacts", () -> new ContactDB(context).getContactsForChildAccount(me).size() >= 2);
        Intent intent = new Intent(context, TabsActivity.class);
        if (tab != null) {
            intent.putExtra(TabsActivity.SET_TAB_TAG, tab);
        }
        tabsController = Robolectric.buildActivity(TabsActivity.class, intent).setup();
        tabs = tabsController.get();
        settle();
    }

    private void openWriteTab() {
        family();
        openTabs(TabsActivity.WRITE_EMAIL_TAG);
    }

    private WriteEmailFragment write() {
        return (WriteEmailFragment) tabs.getSupportFragmentManager().findFragmentByTag(TabsActivity.WRITE_EMAIL_TAG);
    }

    private View view(int id) {
        return write().getView().findViewById(id);
    }

    private EditText subject() {
        return (EditText) view(R.id.editTextWriteEmailSubject);
    }

    private EditText body() {
        return (EditText) view(R.id.editTextWriteEmailMessage);
    }

    /** Another screen comes on top of TabsActivity. */
    private void leaveTabs() {
        tabsController.pause().saveInstanceState(new Bundle()).stop();
    }

    /** TabsActivity comes back with the result of the screen it started. */
    private void backWithResult(Intent started, int resultCode, Intent data) {
        tabsController.restart();
        shadowOf(tabs).receiveResult(started, resultCode, data);
        tabsController.resume();
        settle();
    }

    /** TabsActivity comes back on top through a new intent (CLEAR_TOP | SINGLE_TOP). */
    private void backWithIntent(Intent intent) {
        assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
        tabsController.restart().newIntent(intent).resume();
        settle();
    }

    /** To -> the contacts screen, a tap on the contact with this address, the result back to the write tab. */
    private void pickContact(String email) {
        view(R.id.btnAddContacts).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(AddContactActivity.class.getName(), started.intent.getComponent().getClassName());
        leaveTabs();
        AddContactActivity contacts = Robolectric.buildActivity(AddContactActivity.class, started.intent).setup().get();
        GridView grid = contacts.findViewById(R.id.gridViewContactManager);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (email.equals(((Contact) grid.getAdapter().getItem(i)).getContactEmail())) {
                position = i;
            }
        }
        assertTrue(email + " in the contacts grid", position >= 0);
        grid.performItemClick(null, position, position);
        assertTrue(contacts.isFinishing());
        backWithResult(started.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    }

    private String recipients() {
        return texts(view(R.id.linearLayoutTo));
    }

    private State.Mail sendAndWaitFor(String child) {
        int before = backend.getChild(child).getMessages(0).size();
        view(R.id.btnSend).performClick();
        waitFor("the mail in " + child + "'s inbox", () -> backend.getChild(child).getMessages(0).size() > before);
        settle();
        List<State.Mail> inbox = backend.getChild(child).getMessages(0);
        return inbox.get(inbox.size() - 1);
    }

    /** Picture -> gallery -> crop: the cropped picture comes back to the write tab. */
    private void attachPhotoFromGallery() throws Exception {
        ShadowActivity.IntentForResult crop = startCrop();
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        picture(new File(out.getPath()), Color.GREEN);
        backWithResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Picture -> gallery: the crop screen is open. */
    private ShadowActivity.IntentForResult startCrop() throws Exception {
        view(R.id.btnCamera).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        leaveTabs();
        File picked = picture(new File(context.getCacheDir(), "picked.jpg"), Color.BLUE);
        backWithResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        leaveTabs();
        return crop;
    }

    private static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void j35WriteAndSendArrivesInTheInboxAndInSent() {
        openWriteTab();
        pickContact(BEN);
        subject().setText("Hello");
        body().setText("See you at noon");
        State.Mail got = sendAndWaitFor("ben");
        assertEquals("Hello", got.getSubject());
        assertTrue(got.getBody(), got.getBody().contains("See you at noon"));
        assertEquals("amy@littlebox.example", got.getFrom());
        List<State.Mail> sent = backend.getChild("amy").getMessages(-2);
        assertEquals(1, sent.size());
        assertEquals(BEN, sent.get(0).getTo());
        String dialog = texts(latestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("was sent to " + BEN));
        assertEquals("", subject().getText().toString());
        assertFalse(recipients(), recipients().contains("Ben"));
    }

    @Test
    public void j36PickRecipientsFromContactsAndRemoveOne() {
        openWriteTab();
        backend.addChild(PARENT, "cleo", "pw3", "Cleo", "G", "13");
        Load.callGetContactsStatic(context, me);
        waitFor("cleo in the contacts", () -> new ContactDB(context).getContactsForChildAccount(me).size() == 3);
        pickContact(BEN);
        pickContact("cleo@littlebox.example");
        pickContact(PARENT);
        pickContact(PARENT);
        assertTrue(recipients(), recipients().contains("Ben") && recipients().contains("Cleo") && recipients().contains("Pat Parent"));
        android.view.ViewGroup to = (android.view.ViewGroup) view(R.id.linearLayoutTo);
        to.getChildAt(0).performClick();
        latestDialog().findViewById(R.id.tvOk).performClick();
        assertFalse(recipients(), recipients().contains("Ben"));
        subject().setText("For two");
        State.Mail got = sendAndWaitFor("cleo");
        assertEquals("For two", got.getSubject());
        String both = "cleo@littlebox.example, " + PARENT;
        assertEquals(both, backend.getChild("amy").getMessages(-2).get(0).getTo());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("was sent to " + both));
        assertEquals(1, backend.getState().getExternalMail().size());
        assertEquals(0, backend.getChild("ben").getMessages(0).size());
    }

    @Test
    public void j37PhotoFromTheGalleryIsSentInline() throws Exception {
        openWriteTab();
        pickContact(BEN);
        subject().setText("Look");
        body().setText("My cat");
        attachPhotoFromGallery();
        State.Mail got = sendAndWaitFor("ben");
        assertTrue(got.getBody(), got.getBody().contains("My cat"));
        assertTrue(got.getBody(), got.getBody().contains("<img width=\"300\" height=\"300\"  src=\"data:image/jpeg;base64,"));
    }

    @Test
    public void cropFailureAddsNoPictureAndACropBackOnARecreatedScreenIsAdded() throws Exception {
        openWriteTab();
        body().setText("My cat");
        backWithResult(startCrop().intent, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("crop failed")));
        assertFalse(UtilsFormat.renderToHtml(body()), UtilsFormat.renderToHtml(body()).contains("<img"));

        Uri out = startCrop().intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        picture(new File(out.getPath()), Color.GREEN);
        // the system ends the write screen while the crop screen is open; it is made anew, and the
        // result arrives before its first layout
        Bundle saved = new Bundle();
        tabsController.saveInstanceState(saved).destroy();
        tabsController = Robolectric.buildActivity(TabsActivity.class, tabs.getIntent()).create(saved).start().restoreInstanceState(saved).postCreate(saved);
        tabs = tabsController.get();
        tabs.onActivityResult(UCrop.REQUEST_CROP, android.app.Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        tabsController.resume().visible();
        settle();
        assertTrue(UtilsFormat.renderToHtml(body()), UtilsFormat.renderToHtml(body()).contains("My cat<"));
        assertTrue(UtilsFormat.renderToHtml(body()), UtilsFormat.renderToHtml(body()).contains("<img"));
    }

    @Test
    public void j38DrawingIsAttachedInline() {
        openWriteTab();
        pickContact(BEN);
        subject().setText("A drawing");
        view(R.id.btnDraw).performClick();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), started.getComponent().getClassName());
        leaveTabs();
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, started).setup().get();
        settle();
        View area = drawing.findViewById(R.id.imageViewDrawing);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80f, 90f, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80f, 90f, 0));
        drawing.findViewById(R.id.btnAttach).performClick();
        backWithIntent(shadowOf(drawing).getNextStartedActivity());
        assertEquals("A drawing", subject().getText().toString());
        assertTrue(recipients(), recipients().contains("Ben"));
        State.Mail got = sendAndWaitFor("ben");
        assertEquals("A drawing", got.getSubject());
        assertTrue(got.getBody(), got.getBody().contains("src=\"data:image/jpeg;base64,/9j/"));
    }

    @Test
    public void brushWidthDialogRecreatedWithItsScreenClosesOnATap() {
        ActivityController<DrawingActivity> drawing = Robolectric.buildActivity(DrawingActivity.class).setup();
        drawing.get().findViewById(R.id.btnSize).performClick();
        idle();
        drawing.recreate();
        DialogFragment width = (DialogFragment) drawing.get().getSupportFragmentManager().findFragmentByTag("drawWidthDialog");
        width.getDialog().findViewById(R.id.button3).performClick();
        idle();
        assertFalse(width.isAdded());
    }

    /** The first inbox row tapped: the reader opens on that message. */
    private ReadMessageActivity openFirstInboxMessage() {
        tabs.getSupportActionBar().setSelectedNavigationItem(0);
        settle();
        ListView list = tabs.getSupportFragmentManager().findFragmentByTag(TabsActivity.INBOX_TAG).getView().findViewById(R.id.listView);
        waitFor("the inbox row", () -> list.getChildCount() > 0 && list.getAdapter().getItem(0) instanceof Message);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ReadMessageActivity.class.getName(), open.getComponent().getClassName());
        leaveTabs();
        ReadMessageActivity reader = Robolectric.buildActivity(ReadMessageActivity.class, open).setup().get();
        settle();
        return reader;
    }

    @Test
    public void j39ReplyReplyAllAndForwardFillTheForm() {
        family();
        backend.deliver(BEN, "amy", "Picnic", "Bring <b>apples</b>");
        openTabs(null);
        int[] buttons = {R.id.btnForward, R.id.btnReplyAll, R.id.btnReply};
        String[] subjects = {"Fwd:Picnic", "Re:Picnic", "Re:Picnic"};
        for (int i = 0; i < buttons.length; i++) {
            ReadMessageActivity reader = openFirstInboxMessage();
            reader.findViewById(buttons[i]).performClick();
            backWithIntent(shadowOf(reader).getNextStartedActivity());
            assertEquals(subjects[i], subject().getText().toString());
            assertTrue(body().getText().toString(), body().getText().toString().contains("> "));
            assertTrue(body().getText().toString(), body().getText().toString().contains("apples"));
            assertEquals(buttons[i] != R.id.btnForward, recipients().contains("Ben"));
        }
        body().getText().insert(0, "Yes please");
        tabs.getSupportActionBar().setSelectedNavigationItem(0);
        settle();
        tabs.getSupportActionBar().setSelectedNavigationItem(1);
        settle();
        State.Mail got = sendAndWaitFor("ben");
        assertEquals("Re:Picnic", got.getSubject());
        assertTrue(got.getBody(), got.getBody().startsWith("<p dir=\"ltr\">Yes please"));
        assertTrue(got.getBody(), got.getBody().contains("apples"));
    }

    @Test
    public void j40ClearTheDraft() {
        openWriteTab();
        pickContact(BEN);
        subject().setText("Draft");
        body().setText("Not finished");
        WriteEmailFragment before = write();
        shadowOf(tabs).clickMenuItem(R.id.expanded_menu);
        PopupWindow popup = shadowOf(tabs.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        int clear = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (context.getString(R.string.menu_clear_email).equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                clear = i;
            }
        }
        items.performItemClick(null, clear, clear);
        settle();
        assertTrue(write() != before);
        assertEquals("", subject().getText().toString());
        assertEquals("", body().getText().toString());
        assertFalse(recipients(), recipients().contains("Ben"));
        assertEquals("", prefs().getString("subject", "x"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendIsRefusedWithoutRecipientAndKeptInThePendingCacheOffline() throws Exception {
        openWriteTab();
        subject().setText("Nobody");
        view(R.id.btnSend).performClick();
        assertEquals("\"To\" field is empty", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (String s : new String[]{"First", "Second"}) {
            pickContact(BEN);
            subject().setText(s);
            body().setText(s + " words");
            view(R.id.btnSend).performClick();
            settle();
            assertEquals("", subject().getText().toString());
        }
        List<PendingOutgoingEmail> pending;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "pending_outgoing_emails")))) {
            pending = (List<PendingOutgoingEmail>) in.readObject();
        }
        assertEquals(2, pending.size());
        assertEquals("Second", pending.get(1).getSubject());
        assertEquals(BEN, pending.get(1).getTo());
        assertEquals("amy", pending.get(1).getUsername());
        assertTrue(pending.get(1).getMessage(), pending.get(1).getMessage().contains("Second words"));
        assertEquals(0, backend.getChild("amy").getMessages(-2).size());
        assertEquals(0, backend.getChild("ben").getMessages(0).size());
    }

    @Test
    public void twoInlinePicturesAndTheTextAfterThemAreAllSent() throws Exception {
        openWriteTab();
        pickContact(BEN);
        body().setText("Before");
        attachPhotoFromGallery();
        attachPhotoFromGallery();
        body().append("After");
        State.Mail got = sendAndWaitFor("ben");
        String html = got.getBody();
        assertEquals(html, 3, html.split("<img").length);
        assertTrue(html, html.indexOf("Before") < html.indexOf("<img width=\"300\" height=\"300\" "));
        assertTrue(html, html.contains("After"));
    }

    @Test
    public void drawingBackOrAttachWithNothingDrawnKeepsTheDraftWithoutPicture() {
        openWriteTab();
        subject().setText("Typed first");
        view(R.id.btnDraw).performClick();
        leaveTabs();
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        settle();
        drawing.findViewById(R.id.btnBack).performClick();
        backWithIntent(shadowOf(drawing).getNextStartedActivity());
        assertEquals("Typed first", subject().getText().toString());
        assertFalse(UtilsFormat.renderToHtml(body()), UtilsFormat.renderToHtml(body()).contains("<img"));

        view(R.id.btnDraw).performClick();
        leaveTabs();
        drawing = Robolectric.buildActivity(DrawingActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        settle();
        drawing.findViewById(R.id.btnAttach).performClick();
        backWithIntent(shadowOf(drawing).getNextStartedActivity());
        assertEquals("Typed first", subject().getText().toString());
        assertFalse(UtilsFormat.renderToHtml(body()), UtilsFormat.renderToHtml(body()).contains("<img"));
    }
}
