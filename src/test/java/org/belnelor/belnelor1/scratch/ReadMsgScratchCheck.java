package org.belnelor.belnelor1.scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.AppTestBase;
import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ReadMessageActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.fragment.ReadMessageFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageIdMap;
import org.belnelor.belnelor1.receiver.NotificationClearedReceiver;
import org.belnelor.belnelor1.task.NewEmailCheckerService;
import org.belnelor.belnelor1.util.UtilsCache;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReadMsgScratchCheck extends AppTestBase {

    private Message toMessage(State.Mail m, String to) {
        return new Message(String.valueOf(m.getId()), to, m.getFrom(), m.getSenderName(), m.getSubject(), m.getAttachment(),
                m.getBody(), m.getPostDate(), "", "N", "N", "", "");
    }

    @Test
    public void readAndReply() {
        ChildAccount account = signedInChild("pat@x.example", "kid", "pw");
        State.Mail m1 = backend.deliver("pat@x.example", "kid", "Hello kid", "<p>Some <b>text</b></p>", "pic.txt", "abc".getBytes());
        State.Mail m2 = backend.deliver("pat@x.example", "kid", "Second", "<p>Two</p>");
        assertNotNull(m1);
        ArrayList<Message> lst = new ArrayList<>();
        lst.add(toMessage(m1, "kid@littlebox.example"));
        lst.add(toMessage(m2, "kid@littlebox.example"));
        Intent i = new Intent(context, ReadMessageActivity.class);
        i.putExtra("folder", new Folder("0", "Inbox"));
        i.putExtra("messageLst", lst);
        i.putExtra("position", 0);
        i.putExtra("parentReading", false);
        i.putExtra("selectedChildAccount", account.getSerial());
        ActivityController<ReadMessageActivity> c = Robolectric.buildActivity(ReadMessageActivity.class, i).setup();
        ReadMessageActivity a = c.get();
        String t = texts(a.getWindow().getDecorView());
        System.out.println("TEXTS: " + t);
        assertTrue(t.contains("Hello kid"));
        assertTrue(t.contains("Some text"));
        assertTrue(t.contains("pic.txt"));
        waitFor("read", () -> m1.isRead());
        assertFalse(m2.isRead());
        // reply
        a.findViewById(R.id.btnReply).performClick();
        assertEquals(1, MessageHelperController.from);
        assertEquals("Hello kid", MessageHelperController.selectedMessage.getMailSubject());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("write_email", next.getStringExtra("setTab"));
        // speak
        ReadMessageFragment f = (ReadMessageFragment) a.getSupportFragmentManager().getFragments().get(0);
        f.startSpeakMessageTextProcess(marker -> System.out.println("SPEECH " + marker));
        f.startSpeakMessageTextProcess(null);
        // swipe to second page marks it read
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor("read2", () -> m2.isRead());
        // mark unread
        Set<Message> s = new LinkedHashSet<>();
        s.add(lst.get(0));
        ReadMessageFragment.markMessagesAsUnread(a, s);
        waitFor("unread", () -> !m1.isRead());
        // move
        ReadMessageFragment.goToFolders(a, s, new Folder("0", "Inbox"));
        assertEquals(3, MessageHelperController.from);
        assertEquals(1, MessageHelperController.getSelectedMessages().size());
        c.pause().stop().destroy();
        assertNull(ReadMessageActivity.instance);
    }

    @Test
    public void parentReadingAndReceiver() {
        ChildAccount account = signedInChild("pat@x.example", "kid", "pw");
        State.Mail m1 = backend.deliver("pat@x.example", "kid", "Hello kid", "<p>Body</p>");
        ArrayList<Message> lst = new ArrayList<>();
        lst.add(toMessage(m1, "kid@littlebox.example"));
        Intent i = new Intent(context, ReadMessageActivity.class);
        i.putExtra("folder", new Folder("0", "Inbox"));
        i.putExtra("messageLst", lst);
        i.putExtra("position", 0);
        i.putExtra("parentReading", true);
        ReadMessageActivity a = Robolectric.buildActivity(ReadMessageActivity.class, i).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btnReply).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try { Thread.sleep(500); } catch (InterruptedException e) {}
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(m1.isRead());

        Intent cleared = new Intent(context, NotificationClearedReceiver.class);
        java.util.Map<String, String> ids = new java.util.HashMap<>();
        ids.put("77", "");
        cleared.putExtra("org.belnelor.belnelor1.account", account.getSerial());
        cleared.putExtra("org.belnelor.belnelor1.MessageIdMap", new MessageIdMap(ids));
        new NotificationClearedReceiver().onReceive(context, cleared);
        assertTrue(NotificationClearedReceiver.getNotifClearedTime(context) > 0);
        assertTrue(UtilsCache.getMessageIdMapFromCache(context, account).containsKey("77"));

        org.robolectric.android.controller.ServiceController<NewEmailCheckerService> sc = Robolectric.buildService(NewEmailCheckerService.class).create().startCommand(0, 1);
        waitFor("noop", () -> true);
    }
}
