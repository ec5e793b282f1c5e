package org.belnelor.belnelor1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.activity.ReadMessageActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.ViewFolderInboxDialog;
import org.belnelor.belnelor1.fragment.InboxFragment;
import org.belnelor.belnelor1.fragment.ReadMessageFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageDB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.HtmlImageGetter;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsModel;
import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** J28-J34: the child's mail in TabsActivity (inbox, reader, folders) against the backend stand-in. */
public class InboxJobsTest extends AppTestBase {

    private static final String PEN = "pen@pals.example";
    /** A 2x2 JPEG, inline as the app puts drawings. */
    private static final String JPEG_B64 = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAx"
            + "NDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIy"
            + "MjIyMjIyMjL/wAARCAACAAIDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUF"
            + "BAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVW"
            + "V1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi"
            + "4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAEC"
            + "AxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVm"
            + "Z2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq"
            + "8vP09fb3+Pn6/9oADAMBAAIRAxEAPwD5/ooooA//2Q==";

    private ChildAccount child;
    private ActivityController<TabsActivity> tabsController;

    @Before
    public void signIn() {
        child = signedInChild("pat@home.example", "amy", "pw1");
    }

    private TabsActivity openTabs() {
        Intent intent = new Intent(context, TabsActivity.class);
        intent.putExtra("selectedChildAccount", child.getSerial());
        tabsController = Robolectric.buildActivity(TabsActivity.class, intent).setup();
        return tabsController.get();
    }

    private ListView inboxList(TabsActivity tabs) {
        return (ListView) tabs.findViewById(R.id.listView);
    }

    /** Opens the inbox and waits until it lists this many messages. */
    private ListView openInbox(TabsActivity tabs, int messages) {
        ListView list = inboxList(tabs);
        waitFor(messages + " messages listed", () -> subjects(list.getAdapter()).size() == messages);
        return list;
    }

    private static List<String> subjects(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Message m = (Message) adapter.getItem(i);
            if (m != null && !m.isEmpty()) {
                out.add(m.getMailSubject());
            }
        }
        return out;
    }

    /** The row on screen that shows this subject. */
    private static View row(ListView list, String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + subject + " in " + texts(list));
    }

    /** Taps the row's avatar, which selects the message. */
    private static void select(ListView list, String subject) {
        row(list, subject).findViewById(R.id.imageViewContactImage).performClick();
    }

    /** Picks an item of the action bar's menu, as the user does; it must be shown. */
    private static void menu(TabsActivity tabs, int id) {
        Toolbar bar = (Toolbar) tabs.findViewById(R.id.action_bar);
        waitFor("menu item shown", () -> bar.getMenu().findItem(id) != null);
        assertTrue(bar.getMenu().findItem(id).isVisible());
        bar.getMenu().performIdentifierAction(id, 0);
    }

    private static void settleLooper() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Sends a request with the app's own SOAP layer (test set-up of backend state). */
    private static void call(PropertyInfo[] request, int code) {
        boolean[] done = {false};
        new BelneLorSoapCall((result, requestCode) -> done[0] = true, request, code);
        waitFor("reply to " + code, () -> done[0]);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void inboxListsMailNewestFirstRefreshesOnPullAndLoadsMoreAtTheEnd() throws Exception {
        TabsActivity tabs = openTabs();
        waitFor("empty note", () -> texts(tabs.getWindow().getDecorView()).contains("Your Inbox folder is empty!"));

        for (int i = 1; i <= 25; i++) {
            backend.deliver(PEN, "amy", "Mail " + i, "<p>body " + i + "</p>");
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tabs.findViewById(R.id.swipeLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();

        ListView list = openInbox(tabs, 20);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(texts(tabs.getWindow().getDecorView()).contains("Your Inbox folder is empty!"));
        assertEquals("Mail 25", subjects(list.getAdapter()).get(0));
        assertEquals("Mail 6", subjects(list.getAdapter()).get(19));
        String shown = texts(list);
        assertTrue(shown, shown.contains("Mail 25 -- body 25\n"));
        assertTrue(shown, shown.indexOf("Mail 25") < shown.indexOf("Mail 24"));

        for (int i = 0; i < 5; i++) {
            list.scrollListBy(list.getHeight());
        }
        waitFor("next page", () -> subjects(list.getAdapter()).size() == 25);
        assertEquals("Mail 1", subjects(list.getAdapter()).get(24));
        assertEquals(25, new MessageDB(context).getAllMessagesForChildAccount(child).size());
    }

    @Test
    public void openingAMessageShowsItDownloadsItsAttachmentAndReadsItAloud() throws Exception {
        byte[] data = "Our class trip plan".getBytes("UTF-8");
        State.Mail mail = backend.deliver(PEN, "amy", "Trip", "<p>See the plan</p><img src=\"data:image/jpeg;base64," + JPEG_B64 + "\">",
                "plan.txt", data);
        backend.deliver(PEN, "amy", "Later news", "<p>later</p>");
        TabsActivity tabs = openTabs();
        ListView list = openInbox(tabs, 2);

        row(list, "Trip").performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ReadMessageActivity.class.getName(), open.getComponent().getClassName());
        ReadMessageActivity reader = Robolectric.buildActivity(ReadMessageActivity.class, open).setup().get();
        settleLooper();
        ReadMessageFragment page = null;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReadMessageFragment && f.getUserVisibleHint()) {
                page = (ReadMessageFragment) f;
            }
        }
        View view = page.getView();
        assertEquals("pen", ((TextView) view.findViewById(R.id.textViewReadFrom)).getText().toString());
        assertEquals("Trip", ((TextView) view.findViewById(R.id.textViewReadSubject)).getText().toString());
        TextView body = (TextView) view.findViewById(R.id.textViewReadMessage);
        assertTrue(body.getText().toString().contains("See the plan"));
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
        waitFor("marked read on the server", () -> backend.getChild("amy").getMessages(0).stream()
                .anyMatch(m -> m.getId() == mail.getId() && m.isRead()));

        View attachment = (View) view.findViewById(R.id.textViewAttachmentName).getParent();
        assertEquals(mail.getAttachment(), ((TextView) view.findViewById(R.id.textViewAttachmentName)).getText().toString());
        attachment.performClick();
        waitFor("download", () -> latestToast().equals("File downloaded"));
        Intent viewFile = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewFile.getAction());
        File file = new File(viewFile.getData().getPath());
        assertEquals(mail.getAttachment(), file.getName());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        view.findViewById(R.id.btnSpeak).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settleLooper();
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("Trip. See the plan"));
        assertTrue("engine released once read", tts.isShutdown());
    }

    @Test
    @Config(qualifiers = "large")
    public void openingAMessageInTwoPanesShowsItBesideTheList() throws Exception {
        petsFolder();
        State.Mail trip = backend.deliver(PEN, "amy", "Trip", "<p>See the plan</p>");
        backend.deliver(PEN, "amy", "Later news", "<p>later</p>");
        TabsActivity tabs = openTabs();
        ListView list = openInbox(tabs, 2);

        row(list, "Trip").performClick();
        settleLooper();
        assertTrue(list.isShown());
        View pane = tabs.findViewById(R.id.fragmentRight);
        assertEquals("Trip", ((TextView) pane.findViewById(R.id.textViewReadSubject)).getText().toString());
        assertEquals("pen", ((TextView) pane.findViewById(R.id.textViewReadFrom)).getText().toString());
        assertTrue(((TextView) pane.findViewById(R.id.textViewReadMessage)).getText().toString().contains("See the plan"));
        waitFor("marked read on the server", trip::isRead);

        menu(tabs, R.id.action_speak);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settleLooper();
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("Trip. See the plan"));
        assertTrue("engine released once read", tts.isShutdown());

        menu(tabs, R.id.action_folders);
        settleLooper();
        assertEquals(2, tabs.getSupportActionBar().getSelectedNavigationIndex());
        latestDialog().dismiss();
        ListView folders = (ListView) tabs.findViewById(android.R.id.list);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        waitFor("moved", () -> latestToast().equals(context.getString(R.string.messages_moved)));
        int pets = backend.getChild("amy").getFolders().keySet().iterator().next();
        assertEquals(pets, backend.getChild("amy").getMessages().stream().filter(m -> m.getId() == trip.getId())
                .findFirst().get().getFolderId());
    }

    @Test
    public void markingSelectedMailReadAndUnreadChangesServerAndList() {
        State.Mail mail = backend.deliver(PEN, "amy", "Homework", "<p>page 12</p>");
        TabsActivity tabs = openTabs();
        ListView list = openInbox(tabs, 1);
        TextView from = (TextView) row(list, "Homework").findViewById(R.id.textViewFrom);
        assertEquals(Typeface.BOLD, from.getTypeface().getStyle());

        select(list, "Homework");
        menu(tabs, R.id.action_mark_read);
        waitFor("read on the server", () -> backend.getChild("amy").getMessages(0).get(0).isRead());
        settleLooper();
        from = (TextView) row(list, "Homework").findViewById(R.id.textViewFrom);
        assertEquals(Typeface.NORMAL, from.getTypeface() == null ? Typeface.NORMAL : from.getTypeface().getStyle());

        select(list, "Homework");
        menu(tabs, R.id.action_mark_unread);
        waitFor("unread on the server", () -> !backend.getChild("amy").getMessages(0).get(0).isRead());
        settleLooper();
        from = (TextView) row(list, "Homework").findViewById(R.id.textViewFrom);
        assertEquals(Typeface.BOLD, from.getTypeface().getStyle());
        assertEquals("N", new MessageDB(context).getMessage(child, String.valueOf(mail.getId())).getMailRead());
    }

    @Test
    public void deletingSelectedMailRemovesItFromServerAndList() {
        backend.deliver(PEN, "amy", "Keep me", "<p>1</p>");
        backend.deliver(PEN, "amy", "Spam one", "<p>2</p>");
        backend.deliver(PEN, "amy", "Spam two", "<p>3</p>");
        TabsActivity tabs = openTabs();
        ListView list = openInbox(tabs, 3);

        select(list, "Spam one");
        select(list, "Spam two");
        menu(tabs, R.id.action_delete);
        waitFor("deleted", () -> latestToast().equals(context.getString(R.string.messages_deleted)));
        settleLooper();

        assertEquals(1, backend.getChild("amy").getMessages(0).size());
        assertEquals("Keep me", backend.getChild("amy").getMessages(0).get(0).getSubject());
        assertEquals(List.of("Keep me"), subjects(inboxList(tabs).getAdapter()));
        assertEquals(1, new MessageDB(context).getAllMessagesForChildAccount(child).size());
    }

    @Test
    public void movingSelectedMailToAFolderChangesServerAndList() {
        petsFolder();
        State.Mail cat = backend.deliver(PEN, "amy", "My cat", "<p>meow</p>");
        backend.deliver(PEN, "amy", "School", "<p>bell</p>");
        TabsActivity tabs = openTabs();
        ListView list = openInbox(tabs, 2);

        select(list, "My cat");
        menu(tabs, R.id.action_move_to_folder);
        settleLooper();
        assertEquals(2, tabs.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(context.getString(R.string.message_into_folder_text)));
        latestDialog().dismiss();
        ListView folders = (ListView) tabs.findViewById(android.R.id.list);
        assertEquals("Pets\n", texts(folders));

        folders.performItemClick(folders.getChildAt(0), 0, 0);
        waitFor("moved", () -> latestToast().equals(context.getString(R.string.messages_moved)));
        int pets = backend.getChild("amy").getFolders().keySet().iterator().next();
        assertEquals(pets, backend.getChild("amy").getMessages().stream().filter(m -> m.getId() == cat.getId())
                .findFirst().get().getFolderId());

        Intent back = shadowOf(tabs).getNextStartedActivity();
        assertEquals("inbox", back.getStringExtra(TabsActivity.SET_TAB_TAG));
        tabsController.newIntent(back);
        settleLooper();
        assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(List.of("School"), subjects(inboxList(tabs).getAdapter()));
    }

    @Test
    public void foldersListOpensAFoldersMail() {
        call(BelneLorPropertyInfoRequest.getCreateFolderRequestPropertyInfo("amy", "pw1", "Pets"), 22);
        int pets = backend.getChild("amy").getFolders().keySet().iterator().next();
        State.Mail cat = backend.deliver(PEN, "amy", "My cat", "<p>meow</p>");
        call(BelneLorPropertyInfoRequest.getMoveEmailToFolderIdRequestPropertyInfo("amy", "pw1", cat.getId() + ",", String.valueOf(pets)), 12);
        Load.callWebserviceForFoldersStatic(child);
        waitFor("folders", () -> AppFields.getFolderLst().size() == 3);
        TabsActivity tabs = openTabs();

        tabs.getSupportActionBar().setSelectedNavigationItem(2);
        settleLooper();
        ListView folders = (ListView) tabs.findViewById(android.R.id.list);
        assertEquals("Inbox\nSent\nPets\n", texts(folders));
        folders.performItemClick(folders.getChildAt(2), 2, 2);
        settleLooper();
        ViewFolderInboxDialog dialog = (ViewFolderInboxDialog) tabs.getSupportFragmentManager().findFragmentByTag("viewFolderInbox");
        ListView mail = ((android.app.AlertDialog) dialog.getDialog()).getListView();
        waitFor("folder mail", () -> subjects(mail.getAdapter()).equals(List.of("My cat")));
        settleLooper();

        row(mail, "My cat").performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ReadMessageActivity.class.getName(), open.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Message> shown = (ArrayList<Message>) open.getSerializableExtra("messageLst");
        assertEquals("My cat", shown.get(open.getIntExtra("position", -1)).getMailSubject());
    }

    @Test
    public void creatingAFolderAddsItAndADuplicateNameIsRefused() {
        Load.callWebserviceForFoldersStatic(child);
        waitFor("folders", () -> AppFields.getFolderLst().size() == 2);
        TabsActivity tabs = openTabs();
        tabs.getSupportActionBar().setSelectedNavigationItem(2);
        settleLooper();

        menu(tabs, R.id.action_add);
        settleLooper();
        android.app.Dialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.etFolderName)).setText("Pets");
        ask.findViewById(R.id.tvOk).performClick();
        ListView folders = (ListView) tabs.findViewById(android.R.id.list);
        waitFor("new folder listed", () -> texts(folders).equals("Inbox\nSent\nPets\n"));
        assertEquals(List.of("Pets"), new ArrayList<>(backend.getChild("amy").getFolders().values()));

        menu(tabs, R.id.action_add);
        settleLooper();
        ask = latestDialog();
        ((EditText) ask.findViewById(R.id.etFolderName)).setText("pets");
        ask.findViewById(R.id.tvOk).performClick();
        settle();
        assertEquals(context.getString(R.string.folder_already_exists), latestToast());
        assertEquals(1, backend.getChild("amy").getFolders().size());
        assertEquals("Inbox\nSent\nPets\n", texts(folders));
    }

    // ---- rules the jobs rest on ----

    private static Message message(String id, String postDate) {
        return new Message(id, "amy@littlebox.example", PEN, "pen", "Subject " + id, "", "<p>" + id + "</p>", postDate,
                "", "N", "N", "", "");
    }

    @Test
    public void messagesAreOrderedNewestFirstAndSameSecondMailStaysFindable() {
        TreeSet<Message> set = new TreeSet<>(UtilsModel.getMessageTreeSetComparator());
        for (int id = 1; id <= 5; id++) {
            set.add(message(String.valueOf(id), "2024-03-05 10:00:00"));
        }
        set.add(message("9", "2024-03-05 11:30:00"));
        set.add(message("0", "2024-03-04 23:59:59"));
        List<String> ids = new ArrayList<>();
        for (Message m : set) {
            ids.add(m.getMailId());
        }
        assertEquals(List.of("9", "5", "4", "3", "2", "1", "0"), ids);
        for (int id = 1; id <= 5; id++) {
            Message copy = message(String.valueOf(id), "2024-03-05 10:00:00");
            assertTrue("finds " + id, set.contains(copy));
            assertTrue("removes " + id, set.remove(copy));
        }
        assertEquals(2, set.size());
        assertFalse(set.add(message("9", "2024-03-05 11:30:00")));

        Set<Message> selected = new java.util.LinkedHashSet<>(List.of(message("5", "2024-03-05 10:00:00"), message("9", "2024-03-05 11:30:00")));
        assertEquals("5,9,", InboxFragment.getMessageIdsCsv(selected));
        assertEquals("", InboxFragment.getMessageIdsCsv(new java.util.LinkedHashSet<>()));
    }

    @Test
    public void messageDbStoresReadsUpdatesAndDeletesPerChild() {
        MessageDB db = new MessageDB(context);
        ChildAccount other = new ChildAccount("bob");
        db.addMessage(child, message("1", "2024-03-05 09:00:00"));
        db.addMessage(child, message("3", "2024-03-05 11:00:00"));
        db.addMessage(child, message("2", "2024-03-05 10:00:00"));
        db.addMessage(other, message("7", "2024-03-06 10:00:00"));

        List<String> ids = new ArrayList<>();
        for (Message m : db.getMessagesForChildAccount(child, 2)) {
            ids.add(m.getMailId());
        }
        assertEquals(List.of("3", "2"), ids);
        Message stored = db.getMessage(child, "2");
        assertEquals(message("2", "2024-03-05 10:00:00"), stored);
        assertEquals("Subject 2", stored.getMailSubject());

        stored.setMailRead("Y");
        assertEquals(1, db.updateMessage(child, stored));
        assertEquals("Y", db.getMessage(child, "2").getMailRead());
        assertEquals(1, db.deleteMessage(child, stored));
        assertEquals(null, db.getMessage(child, "2"));
        assertEquals(2, db.deleteAllMessagesForChildAccount(child));
        assertEquals(1, db.getAllMessagesForChildAccount(other).size());
    }

    @Test
    public void messageDbOfAnOlderVersionOpensWithItsMail() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(MessageDB.DATABASE_NAME), null);
        old.execSQL(MessageDB.DATABASE_CREATE_MESSAGES);
        old.execSQL(MessageDB.DATABASE_TRIGGER_LIMIT);
        old.execSQL("INSERT INTO tbl_child_messages (child_email, mail_id, mail_subject) VALUES ('amy', '5', 'Kept')");
        old.setVersion(1);
        old.close();

        assertEquals("Kept", new MessageDB(context).getMessage(child, "5").getMailSubject());
    }

    @Test
    public void serverDatesConvertBothWays() {
        long millis = UtilsFormat.getMillisFromServerFormat("2024-03-05 14:07:09");
        assertEquals(1000L, UtilsFormat.getMillisFromServerFormat("2024-03-05 14:07:10") - millis);
        assertEquals(0L, UtilsFormat.getMillisFromServerFormat("not a date"));
        assertEquals(0L, UtilsFormat.getMillisFromServerFormat(null));
        assertEquals("Tuesday, March 5, 2024, 2:07 PM", UtilsFormat.convertDateFormat(" 2024-03-05 14:07:09 ").toString());
        assertEquals("Mar 05", UtilsFormat.convertDateFormat("2024-03-05 14:07:09", UtilsFormat.DATE_OUTPUT_FORMATTER).toString());
        assertEquals("not a date", UtilsFormat.convertDateFormat("not a date", UtilsFormat.TIME_OUTPUT_FORMATTER).toString());

        SimpleDateFormat shared = UtilsFormat.getDateInputFormatter();
        TimeZone zone = shared.getTimeZone();
        shared.setTimeZone(TimeZone.getTimeZone("America/New_York")); // a device outside GMT
        try {
            long local = UtilsFormat.getMillisFromServerFormat("2024-03-05 14:07:09");
            assertEquals("1970-01-01 00:00:00", UtilsFormat.convertMillisToDateTime(0));
            assertEquals(local, UtilsFormat.getMillisFromServerFormat("2024-03-05 14:07:09"));
        } finally {
            shared.setTimeZone(zone);
        }
    }

    @Test
    public void mailRenderingKeepsTextBeforeAStyleTagReadsPngImagesAndLogsNoText() {
        TextView view = new TextView(context);
        UtilsFormat.renderFromHtml(context, view, "<p>Hello</p><style>p {color: red}</style><p>World</p>", false);
        assertEquals("Hello\n\nWorld", view.getText().toString().trim());
        assertTrue(ShadowLog.getLogsForTag(UtilsFormat.TAG).isEmpty());
        assertEquals(JPEG_B64, HtmlImageGetter.trim("data:image/jpeg;base64," + JPEG_B64));
        assertEquals("iVBORw0KGgo", HtmlImageGetter.trim("data:image/png;base64,iVBORw0KGgo"));
    }

    /** A folder "Pets" made on the backend and loaded into the app beside Inbox and Sent. */
    private void petsFolder() {
        call(BelneLorPropertyInfoRequest.getCreateFolderRequestPropertyInfo("amy", "pw1", "Pets"), 22);
        Load.callWebserviceForFoldersStatic(child);
        waitFor("folders", () -> AppFields.getFolderLst().size() == 3);
    }
}
