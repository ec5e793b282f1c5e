package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.belnelor.backend.State;
import org.belnelor.belnelor1.activity.ReadMessageActivity;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.util.Utils;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Reading mail: a delivered message opens in ReadMessageActivity and is marked read on the backend;
 * of the pages the pager builds, only the one on screen is marked (opening from the inbox list: InboxJobsTest).
 */
public class ReaderTest extends AppTestBase {

    @Test
    public void readerMarksReadOnlyThePageOnScreen() {
        signedInChild("pat@example.com", "bob", "pw1");
        State.Mail older = backend.deliver("gran@example.com", "bob", "Older news", "<p>Old</p>");
        State.Mail mail = backend.deliver("gran@example.com", "bob", "Hello Bob", "<p>See you <b>soon</b></p>");

        // The inbox's headers (request 0), newest first, as the inbox list holds them.
        List<ArrayList<Message>> headers = new ArrayList<>();
        new BelneLorSoapCall((result, code) -> headers.add(new BelneLorSoapResponse(context, result).getMessageHeadersResponse()),
                BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo("bob", "pw1", 0, 0, 20), 0);
        waitFor("headers", () -> !headers.isEmpty());
        assertEquals(2, headers.get(0).size());

        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openMessageActivity(inbox, headers.get(0), 0, new Folder("0", "Inbox"), false);
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ReadMessageActivity.class.getName(), intent.getComponent().getClassName());

        ReadMessageActivity reader = Robolectric.buildActivity(ReadMessageActivity.class, intent).setup().get();
        String shown = texts(reader.findViewById(R.id.viewPager));
        assertTrue(shown, shown.contains("Hello Bob"));
        assertTrue(shown, shown.contains("See you soon"));

        waitFor("marked read on the backend", mail::isRead);
        settle();
        assertFalse("the page built beside it is not marked", older.isRead());

        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor("the page swiped to is marked read", older::isRead);
    }
}
