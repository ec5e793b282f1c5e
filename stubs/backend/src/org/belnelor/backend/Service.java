/*
 * Stand-in of the app's backend server, written for this project from the app's callers and
 * ../shared/notes/soap.md section 4: every SOAP operation the app sends, on the state in State.
 *
 * Credentials: a child is named by its bare username or any address (the local part counts) and
 * must give its password. A parent is named by its e-mail. Parent calls accept an empty (or nil)
 * password: the app sends "" on a device where a child signed in, because it learned the parent's
 * username from getChildParent and never had the password (soap.md 4.1). The parent is then
 * identified by username alone; a non-empty wrong password is refused. verifyParentCredentials
 * (the parent's explicit sign-in) always needs the right password.
 */
package org.belnelor.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Service {

    /** Partner credentials of the app's request builders (BelneLorPropertyInfoRequest); configurable. */
    static String partnerUsername = System.getProperty("backend.partner.username", "PARTNER_USERNAME_PLACEHOLDER");
    static String partnerPassword = System.getProperty("backend.partner.password", "PARTNER_PASSWORD_PLACEHOLDER");

    static final Set<String> CHILD_DOMAINS = Set.of("littlebox.example", "youngpost.example", "juniormail.example");
    static final Set<String> BAD_WORDS = Set.of("damn", "crap", "hell", "stupid", "idiot", "shut up");
    static final String TAG_LINE = "<br><br>Sent from a child-safe mail account.";
    static final String BAD_LOGIN = "Auth failed: The username or password is incorrect.";

    private static final Pattern IMG = Pattern.compile("(?is)<img\\b[^>]*>");
    private static final Pattern LINK = Pattern.compile("(?is)<a\\b[^>]*>|</a\\s*>");
    private static final DateTimeFormatter US_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    private final State st;

    Service(State st) {
        this.st = st;
    }

    /** Canonical operation name (the first name of soap.md 2.1 / 2.4) for a request name or alias. */
    static String canonical(String method) {
        String m = method.toLowerCase(Locale.US);
        switch (m) {
            case "gettextmessages": return "getTextMessage";
            case "approvedenymailqueuemessage": return "approveDenyQueueMessage";
            case "approvedenyallqueuemessage": case "approvedenyallmailqueuemessages": return "approveDenyAllQueueMessages";
            case "getsubscription": return "getSubscriptionStatus";
            default:
                for (String name : METHODS) if (name != null && name.equalsIgnoreCase(m)) return name;
                return null;
        }
    }

    /** Request code order (index = code; null where no operation has the code). */
    static final String[] METHODS = {
            "getMessageHeaders", "sendMessage", "getMessage", "deleteMessage", "getChildAccounts", "changeChildPassword",
            "getChildFolders", "getContacts", "updateContactPhoto", "verifyParentCredentials", "verifyCredentials",
            "getNewMessageCount", "moveEmailToFolderId", "updateChildPhoto", "getChildPhoto", "getChildParent",
            "markMessageAsRead", "markMessageAsNotRead", "getChildObject", "getSettingsForChild", "updateDevice",
            "updateDeviceLocation", "createFolder", "updateChildSettings", "uploadDrawing", "createTrialAccount",
            "createChildAccount", "getNewMessageList", "getChildLocation", "forgotPassword", "insertTextEntry",
            "getTextMessage", null, "createActiveAccount", "getParentInfo", "renewParentAccount", "addContact",
            "addSharedContact", "deleteContact", "getMailQueue", "approveDenyQueueMessage",
            "approveDenyAllQueueMessages", "getSubscriptionStatus"};

    /** Runs one operation and returns its &lt;return&gt; element. */
    String call(String method, Soap.Request r) {
        synchronized (st) {
            return run(method, r);
        }
    }

    private String run(String method, Soap.Request r) {
        State.Child c;
        State.Parent p;
        switch (method) {
            case "getMessageHeaders": {
                c = child(r);
                List<Map<String, String>> out = new ArrayList<>();
                if (c != null) {
                    List<State.Mail> list = c.getMessages(r.getInt("mailbox_id", State.INBOX));
                    list.sort(NEWEST_FIRST);
                    int start = Math.max(0, r.getInt("start", 0));
                    int end = Math.min(list.size(), start + Math.max(0, r.getInt("num_records", list.size())));
                    for (int i = start; i < end; i++) out.add(list.get(i).fields(list.get(i).to));
                }
                return Soap.array("Message", out);
            }
            case "sendMessage":
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                send(c, r.get("to"), r.get("subject"), r.get("message"), r.get("attachment_name"), r.get("attachment_data"));
                return Soap.scalar("success");
            case "getMessage": {
                c = child(r);
                State.Mail m = c == null ? null : c.mail(r.getInt("message_id", -1));
                return m == null ? Soap.scalar("Message not found") : Soap.object("Message", m.fields(m.to));
            }
            case "deleteMessage": {
                c = child(r);
                int n = 0;
                if (c != null) for (int id : ids(r.get("message_id"))) if (c.mails.remove(c.mail(id))) n++;
                return Soap.scalar(n);
            }
            case "getChildAccounts": {
                p = parent(r);
                List<Map<String, String>> out = new ArrayList<>();
                if (p != null) for (State.Child k : st.childrenOf(p)) out.add(childFields(k));
                return Soap.array("Child", out);
            }
            case "changeChildPassword": {
                c = st.findChild(r.get("child_username"));
                String newPw = r.get("new_password");
                if (c == null || !c.password.equals(r.get("old_password"))) return Soap.scalar("The old password is incorrect.");
                if (newPw == null || newPw.isEmpty()) return Soap.scalar("The new password is empty.");
                c.password = newPw;
                return Soap.scalar("success");
            }
            case "getChildFolders": {
                c = child(r);
                List<Map<String, String>> out = new ArrayList<>();
                if (c != null) {
                    out.add(folder(State.INBOX, "Inbox"));
                    out.add(folder(State.SENT, "Sent"));
                    for (Map.Entry<Integer, String> f : c.folders.entrySet()) out.add(folder(f.getKey(), f.getValue()));
                }
                return Soap.array("Folder", out);
            }
            case "getContacts":
                c = child(r);
                return Soap.array("Contact", c == null ? List.of() : contacts(c));
            case "updateContactPhoto": {
                c = child(r);
                State.Contact k = c == null ? null : c.contact(String.valueOf(r.get("contactID")));
                if (k == null) return Soap.scalar("Contact not found");
                k.photo = nz(r.get("b64Photo"));
                return Soap.scalar("success");
            }
            case "verifyParentCredentials":
                p = st.findParent(r.get("username"));
                return Soap.scalar(p != null && p.password.equals(r.get("password")) ? "true" : "false");
            case "verifyCredentials":
                return Soap.scalar(child(r) != null ? "true" : "false");
            case "getNewMessageCount":
                c = child(r);
                return Soap.scalar(c == null ? 0 : unread(c).size());
            case "moveEmailToFolderId": {
                c = child(r);
                int folder = toInt(r.get("folderID"), Integer.MIN_VALUE);
                int n = 0;
                if (c != null && (folder == State.INBOX || folder == State.SENT || c.folders.containsKey(folder))) {
                    for (int id : ids(r.get("mailID"))) {
                        State.Mail m = c.mail(id);
                        if (m != null) {
                            m.folderId = folder;
                            n++;
                        }
                    }
                }
                return Soap.scalar(n);
            }
            case "updateChildPhoto":
                c = child(r);
                if (c == null) return Soap.scalar(0);
                c.photo = nz(r.get("base64_photo"));
                return Soap.scalar(1);
            case "getChildPhoto":
                c = child(r);
                return Soap.scalar(c == null ? "" : c.photo);
            case "getChildParent":
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                if (c.allowedHours != null) {
                    int h = LocalTime.now().getHour();
                    if (h < c.allowedHours[0] || h >= c.allowedHours[1]) {
                        return Soap.scalar(String.format(Locale.US, "Auth failed: %s may sign in only between %02d:00 and %02d:00.",
                                c.displayName, c.allowedHours[0], c.allowedHours[1]));
                    }
                }
                return Soap.scalar(c.parent.email);
            case "markMessageAsRead":
            case "markMessageAsNotRead": {
                c = child(r);
                int n = 0;
                if (c != null) {
                    for (int id : ids(r.get("message_id"))) {
                        State.Mail m = c.mail(id);
                        if (m != null) {
                            m.read = method.equals("markMessageAsRead") ? "Y" : "N";
                            n++;
                        }
                    }
                }
                return Soap.scalar(n);
            }
            case "getChildObject":
                c = child(r);
                return Soap.array("Child", c == null ? List.of() : List.of(childFields(c)));
            case "getSettingsForChild":
                c = child(r);
                return Soap.object("OptionSetting", c == null ? Map.of() : c.settings);
            case "updateDevice": {
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                Map<String, String> d = new LinkedHashMap<>();
                for (String k : new String[]{"device_id", "device_type", "device_name", "app_name", "app_version", "has_gps", "has_cellular"}) {
                    d.put(k, nz(r.get(k)));
                }
                c.devices.put(d.get("device_id"), d);
                return Soap.scalar("success");
            }
            case "updateDeviceLocation": {
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                State.Location l = new State.Location();
                l.device = nz(r.get("deviceID"));
                l.latitude = nz(r.get("lat"));
                l.longitude = nz(r.get("long"));
                String when = r.get("gmt_date_time");
                l.dateTime = when == null || when.isEmpty() ? State.now() : when;
                c.locations.add(l);
                return Soap.scalar("success");
            }
            case "createFolder": {
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                String name = nz(r.get("folderName")).trim();
                if (name.equalsIgnoreCase("Inbox")) return Soap.scalar(State.INBOX);
                if (name.equalsIgnoreCase("Sent")) return Soap.scalar(State.SENT);
                for (Map.Entry<Integer, String> f : c.folders.entrySet()) {
                    if (f.getValue().equalsIgnoreCase(name)) return Soap.scalar(f.getKey());
                }
                int id = st.newId();
                c.folders.put(id, name);
                return Soap.scalar(id);
            }
            case "updateChildSettings": {
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                String[][] map = {
                        {"inbound_contact_list_only", "FLD_RECEIVE_MAIL_CONTACT_LIST"}, {"inbound_copy_parent", "FLD_INCOMING_MSG_TO_PARENT"},
                        {"inbound_remove_images", "FLD_REMOVE_IMAGE"}, {"inbound_remove_links", "FLD_REMOVE_LINKS"},
                        {"inbound_allow_attachments", "FLD_ALLOW_ATTACHEMENT"}, {"inbound_filter_bad_words", "FLD_BAD_WORDS"},
                        {"outbound_contact_list_only", "FLD_SENT_MAIL_CONTACT_LIST"}, {"outbound_copy_parent", "FLD_OUTGOING_MSG_TO_PARENT"},
                        {"outbound_tag_line", "FLD_ADD_TAGLINE"}, {"edit_contact_list", "FLD_CONTACT_LIST_EDIT"},
                        {"additional_parent_emails", "FLD_NOTIFICATIONS"}};
                for (String[] m : map) {
                    if (!r.params.containsKey(m[0])) continue;
                    String v = nz(r.get(m[0])).trim();
                    if (m[1].equals("FLD_ALLOW_ATTACHEMENT")) v = v.isEmpty() || v.equalsIgnoreCase("N") ? "" : "Y";
                    else if (!m[1].equals("FLD_NOTIFICATIONS")) v = v.toUpperCase(Locale.US);
                    c.settings.put(m[1], v);
                }
                return Soap.scalar("success");
            }
            case "uploadDrawing": {
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                return Soap.scalar(storeAttachment("drawing.png", r.get("content")));
            }
            case "createTrialAccount":
            case "createActiveAccount": {
                if (!partner(r)) return Soap.scalar("Invalid partner credentials.");
                String email = nz(r.get("admin_email")).trim();
                if (email.isEmpty()) return Soap.scalar("An e-mail address is required.");
                if (st.findParent(email) != null) return Soap.scalar("This e-mail address is already registered.");
                p = new State.Parent();
                p.id = st.newId();
                p.email = email;
                p.password = nz(r.get("admin_pass"));
                p.name = nz(r.get("admin_name"));
                p.street = nz(r.get("admin_street"));
                p.city = nz(r.get("admin_city"));
                p.state = nz(r.get("admin_state"));
                p.zip = nz(r.get("admin_zip"));
                p.country = nz(r.get("admin_country"));
                p.language = nz(r.get("admin_language"));
                p.addDate = State.now();
                if (method.equals("createActiveAccount")) {
                    p.status = "active";
                    p.expireDate = LocalDate.now(ZoneOffset.UTC).plusMonths(toInt(r.get("months_purchased"), 0)).format(State.DAY_FORMAT);
                } else {
                    // No trial is granted here: every account answers unpaid (the trial has run
                    // out, nothing was bought) until a purchase renews it or a test sets it paid.
                    p.status = "trial expire";
                    p.expireDate = LocalDate.now(ZoneOffset.UTC).format(State.DAY_FORMAT);
                }
                st.parents.put(email.toLowerCase(Locale.US), p);
                return Soap.scalar("success");
            }
            case "createChildAccount": {
                p = parent(r);
                if (p == null) return Soap.scalar("The parent e-mail or password is incorrect.");
                String name = nz(r.get("child_email")).trim();
                if (name.contains("@")) name = name.substring(0, name.indexOf('@'));
                if (name.isEmpty()) return Soap.scalar("A username is required.");
                if (st.findChild(name) != null) return Soap.scalar("This username is already taken.");
                String pw = nz(r.get("child_password"));
                if (pw.isEmpty()) return Soap.scalar("A password is required.");
                return Soap.scalar(addChild(p, name, pw, nz(r.get("child_display_name")), nz(r.get("child_gender")),
                        nz(r.get("ch_domain"))).id);
            }
            case "getNewMessageList": {
                c = child(r);
                List<State.Mail> unread = c == null ? List.of() : unread(c);
                StringBuilder idList = new StringBuilder();
                for (State.Mail m : unread) idList.append(idList.length() == 0 ? "" : ",").append(m.id);
                Map<String, String> f = new LinkedHashMap<>();
                f.put("TOTAL", String.valueOf(unread.size()));
                f.put("MESSAGE_IDS", idList.toString());
                return Soap.object("NewMessageList", f);
            }
            case "getChildLocation": {
                // The device element carries the viewing device's id (MapUtils), not the child's,
                // so it does not filter: every location of the child in the date range is sent.
                c = child(r);
                List<Map<String, String>> out = new ArrayList<>();
                if (c != null) {
                    LocalDate from = day(r.get("start_date"), LocalDate.MIN);
                    LocalDate to = day(r.get("end_date"), LocalDate.MAX);
                    ZoneId zone;
                    try {
                        zone = ZoneId.of(nz(r.get("timezone_offset")));
                    } catch (RuntimeException e) {
                        zone = ZoneOffset.UTC;
                    }
                    for (State.Location l : c.locations) {
                        LocalDate d;
                        try {
                            d = LocalDateTime.parse(l.dateTime, State.GMT_FORMAT).atOffset(ZoneOffset.UTC)
                                    .atZoneSameInstant(zone).toLocalDate();
                        } catch (RuntimeException e) {
                            continue;
                        }
                        if (d.isBefore(from) || d.isAfter(to)) continue;
                        Map<String, String> f = new LinkedHashMap<>();
                        f.put("latitude", l.latitude);
                        f.put("longitude", l.longitude);
                        f.put("date_time", l.dateTime);
                        f.put("device", l.device);
                        out.add(f);
                    }
                }
                return Soap.array("ChildLocation", out);
            }
            case "forgotPassword": {
                if (!partner(r)) return Soap.scalar("Invalid partner credentials.");
                p = st.findParent(r.get("admin_email"));
                if (p == null) return Soap.scalar("No account is registered with that e-mail address.");
                State.Mail m = new State.Mail();
                m.to = p.email;
                m.subject = "Your password";
                m.body = "Your password is: " + p.password;
                st.externalMail.add(m);
                return Soap.scalar("null"); // the app reads nil or "null" as success
            }
            case "insertTextEntry": {
                p = parent(r);
                if (p == null) return Soap.scalar("The parent e-mail or password is incorrect.");
                Map<String, String> t = new LinkedHashMap<>();
                t.put("FLD_TEXT_ENTRY_ID", String.valueOf(st.newId()));
                t.put("FLD_TEXT_ENTRY_CONTACT_NAME", nz(r.get("contact_name")));
                t.put("FLD_TEXT_ENTRY_EXTERNAL_EMAIL", nz(r.get("external_email")));
                t.put("FLD_TEXT_ENTRY_EXTERNAL_NUMBER", nz(r.get("external_number")));
                t.put("FLD_TEXT_ENTRY_DEVICE_ID", nz(r.get("device_id")));
                t.put("FLD_TEXT_ENTRY_SUBJECT", nz(r.get("subject")));
                t.put("FLD_TEXT_ENTRY_MESSAGE", nz(r.get("message")));
                t.put("FLD_TEXT_ENTRY_DIRECTION", nz(r.get("direction")));
                String when = r.get("post_time_gmt");
                t.put("FLD_TEXT_ENTRY_POST_TIME", when == null || when.isEmpty() ? State.now() : when);
                st.textEntries.add(t);
                return Soap.scalar(t.get("FLD_TEXT_ENTRY_ID"));
            }
            case "getTextMessage": {
                List<Map<String, String>> out = new ArrayList<>();
                if (partner(r)) {
                    String device = nz(r.get("device_id"));
                    String date = nz(r.get("date")).trim();
                    for (Map<String, String> t : st.textEntries) {
                        if (t.get("FLD_TEXT_ENTRY_DEVICE_ID").equals(device) && t.get("FLD_TEXT_ENTRY_POST_TIME").startsWith(date)) {
                            out.add(t);
                        }
                    }
                }
                return Soap.array("TextMessage", out);
            }
            case "getParentInfo": {
                p = parent(r);
                Map<String, String> f = new LinkedHashMap<>();
                if (p != null) {
                    f.put("FLD_ADMIN_NAME", p.name);
                    f.put("FLD_ADMIN_PHOTO", p.photo);
                }
                return Soap.object("ParentMini", f);
            }
            case "renewParentAccount": {
                if (!partner(r)) return Soap.scalar("Invalid partner credentials.");
                p = st.findParent(r.get("admin_email"));
                if (p == null) return Soap.scalar("No account is registered with that e-mail address.");
                renew(p, r.getInt("add_months", 0));
                return Soap.scalar("success");
            }
            case "addContact": {
                c = child(r);
                if (c == null) return Soap.scalar(BAD_LOGIN);
                String email = nz(r.get("contact_email")).trim();
                if (email.isEmpty()) return Soap.scalar("An e-mail address is required.");
                addContact(c, String.valueOf(st.newId()), nz(r.get("contact_name")), email);
                return Soap.scalar("success");
            }
            case "addSharedContact": {
                p = parent(r);
                if (p == null) return Soap.scalar("The parent e-mail or password is incorrect.");
                String email = nz(r.get("contact_email")).trim();
                if (email.isEmpty()) return Soap.scalar("An e-mail address is required.");
                // One id for every child's copy, since the app deletes a shared contact by one id.
                String id = String.valueOf(st.newId());
                for (State.Child k : st.childrenOf(p)) addContact(k, id, nz(r.get("contact_name")), email);
                return Soap.scalar("success");
            }
            case "deleteContact": {
                p = parent(r);
                if (p == null) return Soap.scalar("The parent e-mail or password is incorrect.");
                String id = r.get("contact_id");
                int n = 0;
                for (State.Child k : st.childrenOf(p)) {
                    for (Iterator<State.Contact> it = k.contacts.iterator(); it.hasNext(); ) {
                        if (it.next().id.equals(id)) {
                            it.remove();
                            n++;
                        }
                    }
                }
                return Soap.scalar(n > 0 ? "success" : "Contact not found");
            }
            case "getMailQueue": {
                p = parent(r);
                c = st.findChild(r.get("child_username"));
                List<Map<String, String>> out = new ArrayList<>();
                if (p != null && c != null && c.parent == p) {
                    int start = Math.max(0, r.getInt("start", 0));
                    int end = Math.min(c.queue.size(), start + Math.max(0, r.getInt("num_records", c.queue.size())));
                    for (int i = start; i < end; i++) {
                        State.QueuedMail q = c.queue.get(i);
                        Map<String, String> f = q.mail.fields(c.username); // the app groups the queue by this child
                        f.put("FLD_MAIL_ID", String.valueOf(q.id));
                        out.add(f);
                    }
                }
                return Soap.array("Message", out);
            }
            case "approveDenyQueueMessage": {
                p = parent(r);
                c = st.findChild(r.get("child_username"));
                if (p == null || c == null || c.parent != p) return Soap.scalar("The parent e-mail or password is incorrect.");
                int id = r.getInt("message_id", -1);
                for (State.QueuedMail q : c.queue) {
                    if (q.id == id) {
                        decide(c, q, "Y".equalsIgnoreCase(r.get("approve")));
                        return Soap.scalar("success");
                    }
                }
                return Soap.scalar("Message not found");
            }
            case "approveDenyAllQueueMessages": {
                p = parent(r);
                if (p == null) return Soap.scalar("The parent e-mail or password is incorrect.");
                boolean approve = "Y".equalsIgnoreCase(r.get("approve"));
                for (State.Child k : st.childrenOf(p)) {
                    for (State.QueuedMail q : new ArrayList<>(k.queue)) decide(k, q, approve);
                }
                return Soap.scalar("success");
            }
            case "getSubscriptionStatus": {
                // Sent with the child's credentials under the parent_* names (soap.md 4.1): a
                // child resolves to its parent's subscription; a parent's own login works too.
                String user = r.get("parent_username");
                c = st.findChild(user);
                p = c != null && c.password.equals(r.get("parent_password")) ? c.parent : parent(r);
                Map<String, String> f = new LinkedHashMap<>();
                if (p != null) {
                    f.put("FLD_ADMIN_ID", String.valueOf(p.id));
                    f.put("FLD_ADMIN_EMAIL", p.email);
                    f.put("FLD_ADMIN_STATUS", status(p));
                    f.put("FLD_ADMIN_ADD_DATE", p.addDate);
                    f.put("FLD_ADMIN_BALANCE", p.balance);
                    f.put("expire_date", p.expireDate);
                }
                return Soap.object("SubscriptionStatus", f);
            }
            default:
                throw new IllegalStateException("no operation " + method);
        }
    }

    // ---- state changes shared with the Java API ----

    State.Child addChild(State.Parent p, String username, String password, String displayName, String gender, String chDomain) {
        State.Child c = new State.Child();
        c.id = st.newId();
        c.parent = p;
        c.username = username;
        c.password = password;
        c.displayName = displayName;
        c.gender = gender;
        c.domainCode = chDomain;
        c.email = (username + State.domainFor(chDomain)).toLowerCase(Locale.US);
        Map<String, String> s = c.settings;
        s.put("FLD_ID", String.valueOf(c.id));
        s.put("FLD_RECEIVE_MAIL_CONTACT_LIST", "N");
        s.put("FLD_INCOMING_MSG_TO_PARENT", "N");
        s.put("FLD_REMOVE_IMAGE", "N");
        s.put("FLD_REMOVE_LINKS", "N");
        s.put("FLD_ALLOW_ATTACHEMENT", "Y");
        s.put("FLD_BAD_WORDS", "Y");
        s.put("FLD_SENT_MAIL_CONTACT_LIST", "N");
        s.put("FLD_OUTGOING_MSG_TO_PARENT", "N");
        s.put("FLD_ADD_TAGLINE", "N");
        s.put("FLD_CONTACT_LIST_EDIT", "Y");
        s.put("FLD_NOTIFICATIONS", "");
        s.put("FLD_SIMPLIFY", "N");
        s.put("FLD_DOMAIN", chDomain);
        st.children.put(username.toLowerCase(Locale.US), c);
        return c;
    }

    void renew(State.Parent p, int months) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate base = today;
        try {
            LocalDate old = LocalDate.parse(p.expireDate, State.DAY_FORMAT);
            if ("active".equals(p.status) && old.isAfter(today)) base = old;
        } catch (RuntimeException ignored) {
            // no usable expiry date: count from today
        }
        p.status = "active";
        p.expireDate = base.plusMonths(months).format(State.DAY_FORMAT);
    }

    /** A child's outgoing mail: Sent copy, then delivery, the approval queue or the outside world. */
    void send(State.Child c, String to, String subject, String body, String attachmentName, String attachmentData) {
        State.Mail m = new State.Mail();
        m.to = nz(to);
        m.from = c.email;
        m.senderName = c.displayName;
        m.subject = nz(subject);
        m.body = nz(body) + (yes(c, "FLD_ADD_TAGLINE") ? TAG_LINE : "");
        if (attachmentName != null && !attachmentName.isEmpty()) m.attachment = storeAttachment(attachmentName, attachmentData);
        State.Mail sent = m.copy();
        sent.id = st.newId();
        sent.folderId = State.SENT;
        sent.read = "Y";
        c.mails.add(sent);

        List<String> now = new ArrayList<>();
        State.QueuedMail held = new State.QueuedMail();
        for (String addr : nz(to).split("[,;]")) {
            addr = addr.trim();
            if (addr.isEmpty()) continue;
            if (yes(c, "FLD_SENT_MAIL_CONTACT_LIST") && !known(c, addr)) held.recipients.add(addr);
            else now.add(addr);
        }
        if (!held.recipients.isEmpty()) {
            held.id = st.newId();
            held.mail = m;
            c.queue.add(held);
        }
        for (String addr : now) deliverTo(addr, m);
        if (yes(c, "FLD_OUTGOING_MSG_TO_PARENT")) copyToParent(c, m);
    }

    /** Mail arriving for a child: queued when it accepts only its contacts, else filtered into the inbox. */
    State.Mail deliverInbound(State.Child c, State.Mail m, boolean checkQueue) {
        if (checkQueue && yes(c, "FLD_RECEIVE_MAIL_CONTACT_LIST") && !known(c, m.from)) {
            State.QueuedMail q = new State.QueuedMail();
            q.id = st.newId();
            q.inbound = true;
            q.mail = m.copy();
            q.recipients.add(c.email);
            c.queue.add(q);
            return null;
        }
        State.Mail in = m.copy();
        in.id = st.newId();
        in.folderId = State.INBOX;
        in.read = "N";
        if (yes(c, "FLD_REMOVE_IMAGE")) in.body = IMG.matcher(in.body).replaceAll("");
        if (yes(c, "FLD_REMOVE_LINKS")) in.body = LINK.matcher(in.body).replaceAll("");
        if (yes(c, "FLD_BAD_WORDS")) {
            in.body = clean(in.body);
            in.subject = clean(in.subject);
        }
        if (!yes(c, "FLD_ALLOW_ATTACHEMENT")) in.attachment = "";
        c.mails.add(in);
        if (yes(c, "FLD_INCOMING_MSG_TO_PARENT")) copyToParent(c, in);
        return in;
    }

    private void decide(State.Child c, State.QueuedMail q, boolean approve) {
        c.queue.remove(q);
        if (!approve) return;
        if (q.inbound) deliverInbound(c, q.mail, false);
        else for (String addr : q.recipients) deliverTo(addr, q.mail);
    }

    private void deliverTo(String addr, State.Mail m) {
        State.Child to = resolve(addr);
        if (to != null) {
            deliverInbound(to, m, true);
        } else {
            State.Mail out = m.copy();
            out.to = addr;
            st.externalMail.add(out);
        }
    }

    private void copyToParent(State.Child c, State.Mail m) {
        State.Mail copy = m.copy();
        copy.to = c.parent.email + (c.settings.get("FLD_NOTIFICATIONS").isEmpty() ? "" : ", " + c.settings.get("FLD_NOTIFICATIONS"));
        copy.subject = "[Copy for " + c.displayName + "] " + m.subject;
        st.externalMail.add(copy);
    }

    /** A child of this backend for an address: a bare username, its own address, or a child mail domain. */
    private State.Child resolve(String addr) {
        State.Child c = st.findChild(addr);
        if (c == null || !addr.contains("@")) return c;
        String domain = addr.substring(addr.indexOf('@') + 1).trim().toLowerCase(Locale.US);
        return c.email.equalsIgnoreCase(addr.trim()) || CHILD_DOMAINS.contains(domain) ? c : null;
    }

    /** Whether an address is in the child's contact list (own contacts, its parent and siblings). */
    private boolean known(State.Child c, String addr) {
        String a = nz(addr).trim();
        State.Child other = resolve(a);
        if (other != null) a = other.email;
        if (a.equalsIgnoreCase(c.email) || a.equalsIgnoreCase(c.parent.email)) return true;
        if (other != null && other.parent == c.parent) return true;
        return c.contactByEmail(a) != null;
    }

    private String storeAttachment(String name, String data) {
        String file = st.newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(nz(data));
        } catch (IllegalArgumentException e) {
            bytes = nz(data).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        st.attachments.put(file, bytes);
        return file;
    }

    private void addContact(State.Child c, String id, String name, String email) {
        State.Contact k = c.contactByEmail(email);
        if (k != null) {
            k.name = name;
            return;
        }
        k = new State.Contact();
        k.id = id;
        k.name = name;
        k.email = email;
        c.contacts.add(k);
    }

    // ---- reply pieces ----

    private List<Map<String, String>> contacts(State.Child c) {
        List<Map<String, String>> out = new ArrayList<>();
        for (State.Contact k : c.contacts) out.add(contact(k.id, k.nickname, k.name, k.email, k.photo));
        // The parent and the siblings come with the literal id "null": the app neither uploads
        // their photos nor deletes them.
        if (c.contactByEmail(c.parent.email) == null) out.add(contact("null", "", c.parent.name, c.parent.email, c.parent.photo));
        for (State.Child s : st.childrenOf(c.parent)) {
            if (s != c && c.contactByEmail(s.email) == null) out.add(contact("null", s.displayName, s.displayName, s.email, s.photo));
        }
        return out;
    }

    private static Map<String, String> contact(String id, String nick, String name, String email, String photo) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("FLD_CONTACT_ID", id);
        f.put("FLD_CONTACT_NICKNAME", nick);
        f.put("FLD_CONTACT_NAME", name);
        f.put("FLD_CONTACT_EMAIL", email);
        f.put("FLD_CONTACT_PHOTO", photo);
        return f;
    }

    private static Map<String, String> childFields(State.Child c) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("FLD_CHILD_ID", String.valueOf(c.id));
        f.put("FLD_CHILD_NAME", c.username);
        f.put("FLD_CHILD_REAL_NAME", c.realName);
        f.put("FLD_CHILD_DISPLAY_NAME", c.displayName);
        f.put("FLD_CHILD_GENDER", c.gender);
        f.put("FLD_CHILD_PHOTO", c.photo);
        f.put("FLD_CHILD_PASSWORD", c.password);
        f.put("FLD_CHILD_EMAIL", c.email);
        return f;
    }

    private static Map<String, String> folder(int id, String name) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("FLD_FOLDER_ID", String.valueOf(id));
        f.put("FLD_FOLDER_NAME", name);
        return f;
    }

    /** The stored status, with a paid period that has run out shown as "active-expired". */
    static String status(State.Parent p) {
        if ("active".equals(p.status)) {
            try {
                if (LocalDate.parse(p.expireDate, State.DAY_FORMAT).isBefore(LocalDate.now(ZoneOffset.UTC))) return "active-expired";
            } catch (RuntimeException ignored) {
                return "active-expired";
            }
        }
        return p.status;
    }

    private static final Comparator<State.Mail> NEWEST_FIRST =
            Comparator.comparing((State.Mail m) -> m.postDate).thenComparingInt(m -> m.id).reversed();

    private static List<State.Mail> unread(State.Child c) {
        List<State.Mail> out = new ArrayList<>();
        for (State.Mail m : c.getMessages(State.INBOX)) if ("N".equals(m.read)) out.add(m);
        out.sort(NEWEST_FIRST);
        return out;
    }

    // ---- credentials and values ----

    private State.Child child(Soap.Request r) {
        State.Child c = st.findChild(r.first("child_username", "username"));
        String pw = r.first("child_password", "password");
        return c != null && c.password.equals(pw) ? c : null;
    }

    private State.Parent parent(Soap.Request r) {
        State.Parent p = st.findParent(r.first("parent_username", "username"));
        String pw = r.first("parent_password", "password");
        return p != null && (pw == null || pw.isEmpty() || p.password.equals(pw)) ? p : null;
    }

    private static boolean partner(Soap.Request r) {
        return partnerUsername.equals(r.first("partner_username", "username"))
                && partnerPassword.equals(r.first("partner_password", "password"));
    }

    private static boolean yes(State.Child c, String setting) {
        String v = c.settings.get(setting);
        return v != null && !v.isEmpty() && !v.equalsIgnoreCase("N");
    }

    private static String clean(String s) {
        for (String w : BAD_WORDS) {
            s = Pattern.compile("(?i)\\b" + Pattern.quote(w) + "\\b").matcher(s).replaceAll("*".repeat(w.length()));
        }
        return s;
    }

    private static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : nz(csv).split(",")) {
            int id = toInt(s, Integer.MIN_VALUE);
            if (id != Integer.MIN_VALUE) out.add(id);
        }
        return out;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static LocalDate day(String s, LocalDate def) {
        try {
            return LocalDate.parse(nz(s).trim(), US_DAY);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
