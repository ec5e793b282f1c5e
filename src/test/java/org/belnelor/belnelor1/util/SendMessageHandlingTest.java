package org.belnelor.belnelor1.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.belnelor.backend.BackendServer;
import org.belnelor.belnelor1.AppTestBase;
import org.belnelor.belnelor1.model.PendingOutgoingEmail;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Outgoing mail that SendMessageHandling cannot send is kept in UtilsCache's pending mail (mail it sends:
 * WriteMailJobsTest j35).
 */
public class SendMessageHandlingTest extends AppTestBase {

    private int completions;

    private void send(FragmentActivity activity, PendingOutgoingEmail email) {
        new SendMessageHandling(activity, null, () -> completions++, email);
    }

    @SuppressWarnings("unchecked")
    private List<PendingOutgoingEmail> pending() throws Exception {
        File file = new File(context.getFilesDir(), "pending_outgoing_emails");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<PendingOutgoingEmail>) in.readObject();
        }
    }

    @Test
    public void mailIsKeptPendingOfflineOrWhenTheServiceCannotBeReached() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PendingOutgoingEmail offline = new PendingOutgoingEmail("bob", "pw1", "gran@example.com", "Offline", "<p>1</p>", "", "");
        PendingOutgoingEmail unreachable = new PendingOutgoingEmail("bob", "pw1", "gran@example.com", "No server", "<p>2</p>", "", "");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send(activity, offline);
        assertEquals(1, completions);
        assertEquals(List.of(offline), pending());

        shadowOf(cm).setActiveNetworkInfo(network);
        backend.stop();
        send(activity, unreachable);
        waitFor("send finished", () -> completions == 2);
        assertEquals(List.of(offline, unreachable), pending());
        backend = BackendServer.start(BackendServer.DEFAULT_PORT);
    }
}
