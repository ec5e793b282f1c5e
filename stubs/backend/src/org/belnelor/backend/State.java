/*
 * Stand-in of the app's backend server, written for this project from the app's callers and
 * ../shared/notes/soap.md: the in-memory state it keeps (parents, children, contacts, folders,
 * messages, the mail queue, settings, devices, locations, text entries, attachments, subscriptions).
 * Tests read it through the getters; only the server changes it.
 */
package org.belnelor.backend;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {

    /** Server date format of messages and locations, always GMT. */
    static final DateTimeFormatter GMT_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);

    static final int INBOX = 0;
    static final int SENT = -2;

    /** Mail domains of the two ch_domain codes the app sends ("13" and anything else, i.e. "0"). */
    static String domainFor(String chDomain) {
        return "13".equals(chDomain) ? "@littlebox.example" : "@youngpost.example";
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(GMT_FORMAT);
    }

    final Map<String, Parent> parents = new LinkedHashMap<>();   // key: lowercased e-mail
    final Map<String, Child> children = new LinkedHashMap<>();   // key: lowercased username
    final Map<String, byte[]> attachments = new LinkedHashMap<>(); // key: stored file name
    final List<Mail> externalMail = new ArrayList<>();           // mail leaving this backend
    final List<Map<String, String>> textEntries = new ArrayList<>();
    final List<String> payPalCalls = new ArrayList<>();
    private int nextId = 1;

    synchronized int newId() {
        return nextId++;
    }

    /** Finds a child by bare username or by address (the local part counts), ignoring case. */
    public synchronized Child findChild(String username) {
        if (username == null) return null;
        String u = username.trim();
        int at = u.indexOf('@');
        if (at >= 0) u = u.substring(0, at);
        return children.get(u.toLowerCase(Locale.US));
    }

    public synchronized Parent findParent(String email) {
        return email == null ? null : parents.get(email.trim().toLowerCase(Locale.US));
    }

    public synchronized List<Child> childrenOf(Parent p) {
        List<Child> out = new ArrayList<>();
        for (Child c : children.values()) if (c.parent == p) out.add(c);
        return out;
    }

    /** Mail that left this backend: to outside addresses, copies to parents, password reminders. */
    public synchronized List<Mail> getExternalMail() {
        return new ArrayList<>(externalMail);
    }

    public synchronized byte[] getAttachment(String name) {
        return attachments.get(name);
    }

    /** Text entries (SMS log) stored by insertTextEntry, as FLD_TEXT_ENTRY_* maps. */
    public synchronized List<Map<String, String>> getTextEntries() {
        return new ArrayList<>(textEntries);
    }

    /** METHOD values of the PayPal NVP posts received, in order. */
    public synchronized List<String> getPayPalCalls() {
        return new ArrayList<>(payPalCalls);
    }

    public static class Parent {
        int id;
        String email, password, name, street, city, state, zip, country, language, photo = "";
        String status, addDate, expireDate, balance = "0.00";

        public int getId() { return id; }
        public String getEmail() { return email; }
        public String getPassword() { return password; }
        public String getName() { return name; }
        /** The stored status: "trial expire" unless paid ("active") or deleted. */
        public String getStatus() { return status; }
        /** yyyy-MM-dd */
        public String getExpireDate() { return expireDate; }
    }

    public static class Child {
        int id;
        Parent parent;
        String username, password, displayName, realName = "", gender, photo = "", email, domainCode;
        /** OptionSetting fields by their FLD_* names. */
        final Map<String, String> settings = new LinkedHashMap<>();
        /** Custom folders: id to name (0 Inbox and -2 Sent are built in). */
        final Map<Integer, String> folders = new LinkedHashMap<>();
        final List<Mail> mails = new ArrayList<>();
        final List<Contact> contacts = new ArrayList<>();
        final List<QueuedMail> queue = new ArrayList<>();
        /** Devices by device_id, each the request fields of updateDevice. */
        final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
        final List<Location> locations = new ArrayList<>();
        /** Sign-in hours (server local time), [from, to); null when unrestricted. */
        int[] allowedHours;

        public int getId() { return id; }
        public String getUsername() { return username; }
        public String getPassword() { return password; }
        public String getDisplayName() { return displayName; }
        public String getGender() { return gender; }
        public String getPhoto() { return photo; }
        public String getEmail() { return email; }
        public Parent getParent() { return parent; }
        public Map<String, String> getSettings() { return Collections.unmodifiableMap(settings); }
        public Map<Integer, String> getFolders() { return Collections.unmodifiableMap(folders); }
        public List<Contact> getContacts() { return Collections.unmodifiableList(contacts); }
        public List<QueuedMail> getQueue() { return Collections.unmodifiableList(queue); }
        public Map<String, Map<String, String>> getDevices() { return Collections.unmodifiableMap(devices); }
        public List<Location> getLocations() { return Collections.unmodifiableList(locations); }

        /** All messages of this child, every folder. */
        public List<Mail> getMessages() { return Collections.unmodifiableList(mails); }

        /** Messages in one folder (0 Inbox, -2 Sent, or a created folder id). */
        public List<Mail> getMessages(int folderId) {
            List<Mail> out = new ArrayList<>();
            for (Mail m : mails) if (m.folderId == folderId) out.add(m);
            return out;
        }

        Mail mail(int id) {
            for (Mail m : mails) if (m.id == id) return m;
            return null;
        }

        Contact contact(String id) {
            for (Contact c : contacts) if (c.id.equals(id)) return c;
            return null;
        }

        Contact contactByEmail(String email) {
            for (Contact c : contacts) if (c.email.equalsIgnoreCase(email)) return c;
            return null;
        }
    }

    public static class Contact {
        String id, nickname = "", name, email, photo = "";

        public String getId() { return id; }
        public String getName() { return name; }
        public String getEmail() { return email; }
        public String getPhoto() { return photo; }
    }

    /** One copy of a message in one child's mailbox (or one mail that left the backend). */
    public static class Mail {
        int id, folderId;
        String to = "", from = "", senderName = "", subject = "", attachment = "", body = "", postDate = now(),
                cc = "", read = "N", replied = "N", lastRepliedDate = "", forwardDate = "";

        Mail copy() {
            Mail m = new Mail();
            m.to = to; m.from = from; m.senderName = senderName; m.subject = subject; m.attachment = attachment;
            m.body = body; m.postDate = postDate; m.cc = cc;
            return m;
        }

        public int getId() { return id; }
        public int getFolderId() { return folderId; }
        public String getTo() { return to; }
        public String getFrom() { return from; }
        public String getSenderName() { return senderName; }
        public String getSubject() { return subject; }
        /** Stored attachment file name, served at /attachments/<name>; "" when none. */
        public String getAttachment() { return attachment; }
        public String getBody() { return body; }
        public String getPostDate() { return postDate; }
        public boolean isRead() { return "Y".equals(read); }

        /** The 13 Message fields of the reply, with FLD_MAIL_TO given. */
        Map<String, String> fields(String mailTo) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("FLD_MAIL_ID", String.valueOf(id));
            f.put("FLD_MAIL_TO", mailTo);
            f.put("FLD_MAIL_FROM", from);
            f.put("FLD_SENDER_NAME", senderName);
            f.put("FLD_MAIL_SUBJECT", subject);
            f.put("FLD_MAIL_ATTACHEMENT", attachment);
            f.put("FLD_MAIL_MESSAGE", body);
            f.put("FLD_POSTDATE", postDate);
            f.put("FLD_MAIL_CC", cc);
            f.put("FLD_MAIL_READ", read);
            f.put("MAIL_REPLIED", replied);
            f.put("LAST_REPLIED_DATE", lastRepliedDate);
            f.put("FORWARD_DATE", forwardDate);
            return f;
        }
    }

    /**
     * Mail held for the parent's approval. Inbound: mail to the child from a sender outside its
     * contacts. Outbound: mail from the child to addresses outside its contacts.
     */
    public static class QueuedMail {
        int id;
        boolean inbound;
        Mail mail;
        List<String> recipients = new ArrayList<>();

        public int getId() { return id; }
        public boolean isInbound() { return inbound; }
        public Mail getMail() { return mail; }
        public List<String> getRecipients() { return Collections.unmodifiableList(recipients); }
    }

    public static class Location {
        String device, latitude, longitude, dateTime;

        public String getDevice() { return device; }
        public String getLatitude() { return latitude; }
        public String getLongitude() { return longitude; }
        /** yyyy-MM-dd HH:mm:ss GMT */
        public String getDateTime() { return dateTime; }
    }
}
