package org.belnelor.belnelor1.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.belnelor.belnelor1.AppTestBase;
import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.Child;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.OptionSetting;
import org.belnelor.belnelor1.util.UtilsModel;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

/**
 * How replies, as the SOAP client delivers them, become the strings and models the app reads
 * (subscription statuses and the "Auth failed: " text: SignInRulesTest).
 */
public class ReplyParsingTest extends AppTestBase {

    /** An object as the client builds it: a name and properties in order (pairs of name, value). */
    private static SoapObject object(String type, Object... properties) {
        SoapObject o = new SoapObject("urn:belnelor", type);
        for (int i = 0; i < properties.length; i += 2) {
            o.addProperty((String) properties[i], properties[i + 1]);
        }
        return o;
    }

    /** The response wrapper whose return element holds the value. */
    private BelneLorSoapResponse reply(Object value) {
        return new BelneLorSoapResponse(context, object("opResponse", "return", value));
    }

    private static Vector<Object> list(Object... items) {
        Vector<Object> v = new Vector<>();
        for (Object item : items) {
            v.add(item);
        }
        return v;
    }

    @Test
    public void fromStringReadsNameBraceKeyValueStrings() {
        HashMap<String, String> map = UtilsModel.fromString("Child{FLD_CHILD_ID=7; FLD_CHILD_NAME=bob; FLD_CHILD_PHOTO=aGk=; }", Child.INIT);
        assertEquals("7", map.get("FLD_CHILD_ID"));
        assertEquals("bob", map.get("FLD_CHILD_NAME"));
        assertEquals("aGk", map.get("FLD_CHILD_PHOTO")); // a value ends at its next '='
        // A one-item list's text, another case of the name, spaces around values.
        assertEquals("bob", UtilsModel.fromString("[child{FLD_CHILD_NAME= bob ; }]", Child.INIT).get("FLD_CHILD_NAME"));
        assertTrue(UtilsModel.fromString("Folder{FLD_FOLDER_ID=0; }", Child.INIT).isEmpty());
    }

    @Test
    public void childrenAndFoldersComeFromListsWhateverTheItemName() {
        List<Child> children = reply(list(object("anyType", "FLD_CHILD_ID", 7, "FLD_CHILD_NAME", "bob",
                "FLD_CHILD_REAL_NAME", null, "FLD_CHILD_GENDER", "B", "FLD_CHILD_PASSWORD", "pw1",
                "FLD_CHILD_EMAIL", "Bob@LittleBox.example"))).getChildAccountsResponse();
        assertEquals(1, children.size());
        Child bob = children.get(0);
        assertEquals("7", bob.getId());
        assertEquals("bob", bob.getName());
        assertEquals("null", bob.getRealName()); // the text the app reads as absent
        assertEquals("B", bob.getGender());
        assertEquals("pw1", bob.getPassword());
        assertEquals("bob@littlebox.example", bob.getEmail());

        List<Folder> folders = reply(list(object("Folder", "FLD_FOLDER_ID", "0", "FLD_FOLDER_NAME", "Inbox"),
                object("Folder", "FLD_FOLDER_ID", "-2", "FLD_FOLDER_NAME", "Sent"))).getChildFoldersResponse();
        assertEquals(List.of(new Folder("0", "Inbox"), new Folder("-2", "Sent")), folders);
    }

    @Test
    public void messagesKeepHtmlBodiesAndGetEveryField() {
        String body = "<a href=\"http://x.example/?a=1;b=2\">link</a>; more=text";
        List<Message> messages = reply(list(object("Message", "FLD_MAIL_ID", 12, "FLD_MAIL_TO", "bob@littlebox.example",
                "FLD_MAIL_FROM", "gran@example.com", "FLD_MAIL_SUBJECT", "Hi", "FLD_MAIL_MESSAGE", body,
                "FLD_POSTDATE", "2024-05-01 10:20:30", "FLD_MAIL_READ", "N"))).getMessageHeadersResponse();
        Message m = messages.get(0);
        assertEquals("12", m.getMailId());
        assertEquals(body, m.getMailMessage());
        assertEquals("Hi", m.getMailSubject());
        assertEquals("N", m.getMailRead());
        assertEquals("", m.getForwardDate()); // absent fields come as empty text
        assertEquals("", m.getMailCC());
        assertNotNull(m.getPostDateGmt());
    }

    @Test
    public void contactsWithANullIdAreParentOrSibling() {
        List<Contact> contacts = reply(list(
                object("Contact", "FLD_CONTACT_ID", "12", "FLD_CONTACT_NICKNAME", "Granny", "FLD_CONTACT_NAME", "Grandma",
                        "FLD_CONTACT_EMAIL", "gran@example.com", "FLD_CONTACT_PHOTO", ""),
                object("Contact", "FLD_CONTACT_ID", "null", "FLD_CONTACT_NICKNAME", "null", "FLD_CONTACT_NAME", "Pat",
                        "FLD_CONTACT_EMAIL", "pat@example.com"),
                object("Contact", "FLD_CONTACT_ID", null, "FLD_CONTACT_NAME", "Amy", "FLD_CONTACT_EMAIL", "amy@youngpost.example")))
                .getContactsResponse();
        assertEquals(3, contacts.size());
        assertFalse(contacts.get(0).isParentOrSibling());
        assertEquals("Granny", contacts.get(0).getContactName());
        assertTrue(contacts.get(1).isParentOrSibling());
        assertEquals("Pat", contacts.get(1).getContactName());
        assertTrue(contacts.get(2).isParentOrSibling());
        assertEquals("amy@youngpost.example", contacts.get(2).getContactEmail());
    }

    @Test
    public void settingsAndNewMailCountComeFromSingleObjects() {
        OptionSetting settings = reply(object("OptionSetting", "FLD_RECEIVE_MAIL_CONTACT_LIST", "Y", "FLD_ALLOW_ATTACHEMENT", "",
                "FLD_SENT_MAIL_CONTACT_LIST", "N", "FLD_CONTACT_LIST_EDIT", "Y", "FLD_NOTIFICATIONS", "aunt@example.com"))
                .getSettingsForChildResponse();
        String[] toggles = settings.getSettingArray();
        assertEquals("Y", toggles[0]);
        assertEquals("", toggles[4]); // attachments off
        assertEquals("N", toggles[6]);
        assertEquals("Y", toggles[9]);
        assertEquals("aunt@example.com", settings.getNotifications());

        String[] ids = reply(object("NewMessageList", "TOTAL", 2, "MESSAGE_IDS", "12,15")).getNewMessageListResponse().getMessageIds();
        assertArrayEquals(new String[]{"12", "15"}, ids);
        assertEquals(2, reply(2).getDeleteMessageResponse());
        assertEquals(1, reply("1").getMarkMessageAsReadResponse());
    }

    @Test
    public void emptyAndMissingRepliesGiveEmptyListsAndNoObjects() {
        for (BelneLorSoapResponse r : new BelneLorSoapResponse[]{reply(list()), reply(object("OptionSetting")),
                new BelneLorSoapResponse(null, object("opResponse")), new BelneLorSoapResponse(null, null)}) {
            assertTrue(r.getChildAccountsResponse().isEmpty());
            assertTrue(r.getChildFoldersResponse().isEmpty());
            assertTrue(r.getContactsResponse().isEmpty());
            assertTrue(r.getMessageHeadersResponse().isEmpty());
            assertTrue(r.getMailQueueResponse().isEmpty());
            assertTrue(r.getChildLocationResponse().isEmpty());
            assertTrue(r.getTextMessageResponse().isEmpty());
            assertNull(r.getSubscriptionStatusResponse());
            assertNull(r.getSettingsForChildResponse());
            assertNull(r.getNewMessageListResponse());
            assertNull(r.getParentInfoResponse());
        }
        BelneLorSoapResponse none = new BelneLorSoapResponse(null, null);
        assertEquals("", none.getChildParentResponse());
        assertEquals(context.getString(R.string.no_internet_dialog_title), none.getCreateTrialAccountResponse());
        assertFalse(Boolean.valueOf(none.getVerifyCredentialsResponse()));
        assertEquals(0, none.getDeleteMessageResponse());
    }
}
