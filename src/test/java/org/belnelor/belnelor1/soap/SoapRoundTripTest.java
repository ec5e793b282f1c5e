package org.belnelor.belnelor1.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belnelor.backend.BackendServer;
import org.belnelor.backend.State;
import org.belnelor.belnelor1.AppTestBase;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.Message;
import org.junit.Test;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/** Requests built by BelneLorPropertyInfoRequest, sent by BelneLorSoapCall, answered by the backend, read by BelneLorSoapResponse. */
public class SoapRoundTripTest extends AppTestBase {

    private static final String PARENT = "pat@example.com";

    /** Sends one request and returns the reply the listener got, after checking it came once, with its code, on the main thread. */
    private SoapObject call(int code, PropertyInfo[] request) {
        List<SoapObject> replies = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        new BelneLorSoapCall(context, (result, requestCode) -> {
            assertEquals(Thread.currentThread(), context.getMainLooper().getThread());
            replies.add(result);
            codes.add(requestCode);
        }, request, code);
        waitFor("reply to " + code, () -> !codes.isEmpty());
        settle();
        assertEquals(List.of(code), codes);
        return replies.get(0);
    }

    private BelneLorSoapResponse response(int code, PropertyInfo[] request) {
        return new BelneLorSoapResponse(context, call(code, request));
    }

    @Test
    public void childLoginGivesTheParentOrAuthFailed() {
        backendFamily(PARENT, "bob", "pw1");

        String parent = response(15, BelneLorPropertyInfoRequest.getChildParentRequestPropertyInfo("bob", "pw1")).getChildParentResponse();
        assertEquals(PARENT, parent);
        assertEquals("true", response(10, BelneLorPropertyInfoRequest.getVerifyCredentialsRequestPropertyInfo("bob", "pw1"))
                .getVerifyCredentialsResponse());

        String failed = response(15, BelneLorPropertyInfoRequest.getChildParentRequestPropertyInfo("bob", "wrong")).getChildParentResponse();
        assertTrue(failed, failed.contains("Auth failed: "));
        assertFalse(Boolean.valueOf(response(10, BelneLorPropertyInfoRequest.getVerifyCredentialsRequestPropertyInfo("bob", "wrong"))
                .getVerifyCredentialsResponse()));
        // A fresh sign-in reads the child itself (18): one Child with its password, none for bad credentials.
        assertEquals("pw1", response(18, BelneLorPropertyInfoRequest.getChildObjectRequestPropertyInfo("bob", "pw1"))
                .getChildAccountsResponse().get(0).getPassword());
        assertTrue(response(18, BelneLorPropertyInfoRequest.getChildObjectRequestPropertyInfo("bob", "wrong"))
                .getChildAccountsResponse().isEmpty());
    }

    @Test
    public void sentMailIsListedInTheRecipientsInboxAndTheSendersSentFolder() {
        backendFamily(PARENT, "bob", "pw1");
        backend.addChild(PARENT, "amy", "pw2", "Amy", "G", "0");
        String body = "<p>Hi; a=b <img width=\"300\" src=\"x\"></p>";

        assertNotNull(call(1, BelneLorPropertyInfoRequest.getSendMessageRequestPropertyInfo("bob", "pw1", "amy@youngpost.example",
                "Lunch", body, "", "")));

        List<Message> inbox = response(0, BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo("amy", "pw2", 0, 0, 20))
                .getMessageHeadersResponse();
        assertEquals(1, inbox.size());
        Message m = inbox.get(0);
        assertEquals("Lunch", m.getMailSubject());
        assertEquals(body, m.getMailMessage());
        assertEquals("bob@littlebox.example", m.getMailFrom());
        assertEquals("N", m.getMailRead());
        assertNotNull(m.getPostDateGmt());
        State.Mail stored = backend.getChild("amy").getMessages(0).get(0);
        assertEquals(String.valueOf(stored.getId()), m.getMailId());

        List<Message> sent = response(0, BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo("bob", "pw1", -2, 0, 20))
                .getMessageHeadersResponse();
        assertEquals(1, sent.size());
        assertEquals("Lunch", sent.get(0).getMailSubject());
        // A page past the end is empty, which ends the endless list.
        assertTrue(response(0, BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo("amy", "pw2", 0, 10, 10))
                .getMessageHeadersResponse().isEmpty());
    }

    @Test
    public void addedContactIsListedBesideTheParentWithANullId() {
        backendFamily(PARENT, "bob", "pw1");

        assertEquals("success", response(36, BelneLorPropertyInfoRequest.getAddContactPropertyInfo("bob", "pw1", "Grandma", "gran@example.com"))
                .getAddContactResponse());

        List<Contact> contacts = response(7, BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo("bob", "pw1")).getContactsResponse();
        assertEquals(2, contacts.size());
        Contact gran = contacts.get(0);
        assertEquals("Grandma", gran.getContactName());
        assertEquals("gran@example.com", gran.getContactEmail());
        assertEquals(backend.getChild("bob").getContacts().get(0).getId(), gran.getContactId());
        assertFalse(gran.isParentOrSibling());
        Contact parent = contacts.get(1);
        assertEquals(PARENT, parent.getContactEmail());
        assertTrue(parent.isParentOrSibling());
    }

    @Test
    public void everyRequestCodeNamesAnOperationOfTheService() {
        Map<Integer, List<SoapObject>> replies = new HashMap<>();
        List<Integer> codes = new ArrayList<>();
        for (int code = 0; code <= 42; code++) {
            if (code != 32) {
                codes.add(code);
                new BelneLorSoapCall((result, requestCode) -> replies.computeIfAbsent(requestCode, k -> new ArrayList<>()).add(result),
                        new PropertyInfo[0], code);
            }
        }
        waitFor("all replies", () -> replies.size() == codes.size());
        settle();
        for (int code : codes) {
            assertEquals("replies to " + code, 1, replies.get(code).size());
            assertNotNull("reply to " + code, replies.get(code).get(0));
        }
    }

    @Test
    public void unreachableServiceCallsBackOnceWithNull() {
        backend.stop();
        assertNull(call(7, BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo("bob", "pw1")));
        backend = BackendServer.start(BackendServer.DEFAULT_PORT);
    }
}
