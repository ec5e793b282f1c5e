package org.belnelor.belnelor1.soap;

import android.content.Context;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.application.BelneLorApplication;
import org.belnelor.belnelor1.model.Child;
import org.belnelor.belnelor1.model.ChildLocation;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.NewMessageList;
import org.belnelor.belnelor1.model.OptionSetting;
import org.belnelor.belnelor1.model.ParentMini;
import org.belnelor.belnelor1.model.SubscriptionStatus;
import org.belnelor.belnelor1.model.TextMessage;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Reads a BelneLor reply (the method's response wrapper, as BelneLorSoapCall delivers it) into
 * strings, numbers and model objects. The value is the wrapper's first property (the return
 * element): a String for scalar replies, a SoapObject for one object, a Vector of SoapObjects for
 * lists. A null result (the call failed) gives empty lists, null objects, 0 for counts.
 */
public class BelneLorSoapResponse {

    private static final String AUTH_FAILED = "Auth failed: ";

    private static final String[] MESSAGE_KEYS = {"FLD_MAIL_ID", "FLD_MAIL_TO", "FLD_MAIL_FROM",
            "FLD_SENDER_NAME", "FLD_MAIL_SUBJECT", "FLD_MAIL_ATTACHEMENT", "FLD_MAIL_MESSAGE",
            "FLD_POSTDATE", "FLD_MAIL_CC", "FLD_MAIL_READ", "MAIL_REPLIED", "LAST_REPLIED_DATE",
            "FORWARD_DATE"};

    private static final String[] LOCATION_KEYS = {"latitude", "longitude", "date_time", "device"};

    private final Context context;
    private final SoapObject result;

    /**
     * The context may be null, and this may run off the UI thread.
     */
    public BelneLorSoapResponse(Context context, SoapObject result) {
        this.context = context;
        this.result = result;
    }

    /**
     * The reason after "Auth failed: ", or the whole text when that prefix is absent.
     */
    public static String formatAuthFailedMessage(String response) {
        int index = response.indexOf(AUTH_FAILED);
        if (index < 0) {
            return response;
        }
        return response.substring(index + AUTH_FAILED.length()).trim();
    }

    // ---- scalar replies ----

    public String getAddContactResponse() {
        return getString();
    }

    public String getAddSharedContactResponse() {
        return getString();
    }

    public String getApproveDenyAllQueueMessagesResponse() {
        return getString();
    }

    public String getApproveDenyMailQueueMessageResponse() {
        return getString();
    }

    /**
     * Never null: it is logged as a message.
     */
    public String getChangeChildPasswordResponse() {
        String s = getString();
        return s == null ? "" : s;
    }

    /**
     * The parent's username, or a text containing "Auth failed: ". Never null.
     */
    public String getChildParentResponse() {
        String s = getString();
        return s == null ? "" : s;
    }

    /**
     * The new child's id, or an error text shown to the user.
     */
    public String getCreateChildAccountResponse() {
        return result == null ? getNoReplyText() : getString();
    }

    /**
     * The new folder's id.
     */
    public String getCreateFolderResponse() {
        return getString();
    }

    /**
     * "success", or an error text shown to the user. Never null.
     */
    public String getCreateTrialAccountResponse() {
        if (result == null) {
            return getNoReplyText();
        }
        String s = getString();
        return s == null ? "" : s;
    }

    public String getDeleteContactResponse() {
        return getString();
    }

    /**
     * The number of messages deleted.
     */
    public int getDeleteMessageResponse() {
        return getInt();
    }

    /**
     * Null (or "null") on success, else an error text shown to the user; when no reply came the
     * error text says so.
     */
    public String getForgotPasswordResponse() {
        return result == null ? getNoReplyText() : getString();
    }

    public int getMarkMessageAsReadResponse() {
        return getInt();
    }

    /**
     * The number of messages moved, as text.
     */
    public String getMoveEmailToFolderIdResponse() {
        return getString();
    }

    public int getNewMessageCountResponse() {
        return getInt();
    }

    public String getRenewParentAccountResponse() {
        return getString();
    }

    public int getUpdateChildPhotoResponse() {
        return getInt();
    }

    public String getUpdateChildSettingsResponse() {
        return getString();
    }

    public String getUpdateContactPhotoResponse() {
        return getString();
    }

    public String getUpdateDeviceResponse() {
        return getString();
    }

    /**
     * "true" when the child's credentials are valid.
     */
    public String getVerifyCredentialsResponse() {
        return getString();
    }

    /**
     * "true" when the parent's credentials are valid.
     */
    public String getVerifyParentCredentialsResponse() {
        return getString();
    }

    // ---- list replies (never null) ----

    public ArrayList<Child> getChildAccountsResponse() {
        ArrayList<Child> children = new ArrayList<Child>();
        for (SoapObject o : getObjects()) {
            children.add(new Child(toInitString(o, Child.INIT)));
        }
        return children;
    }

    public ArrayList<Folder> getChildFoldersResponse() {
        ArrayList<Folder> folders = new ArrayList<Folder>();
        for (SoapObject o : getObjects()) {
            folders.add(new Folder(toInitString(o, Folder.INIT)));
        }
        return folders;
    }

    public List<ChildLocation> getChildLocationResponse() {
        List<ChildLocation> locations = new ArrayList<ChildLocation>();
        for (SoapObject o : getObjects()) {
            locations.add(new ChildLocation(withStringValues(o, LOCATION_KEYS)));
        }
        return locations;
    }

    public ArrayList<Contact> getContactsResponse() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        for (SoapObject o : getObjects()) {
            contacts.add(new Contact(withStringValues(o)));
        }
        return contacts;
    }

    public ArrayList<Message> getMailQueueResponse() {
        return getMessages();
    }

    public ArrayList<Message> getMessageHeadersResponse() {
        return getMessages();
    }

    public List<TextMessage> getTextMessageResponse() {
        List<TextMessage> textMessages = new ArrayList<TextMessage>();
        for (SoapObject o : getObjects()) {
            textMessages.add(new TextMessage(withStringValues(o)));
        }
        return textMessages;
    }

    // ---- object replies (null when there is none) ----

    public NewMessageList getNewMessageListResponse() {
        SoapObject o = getObject();
        return o == null ? null : new NewMessageList(toInitString(o, NewMessageList.INIT));
    }

    public ParentMini getParentInfoResponse() {
        SoapObject o = getObject();
        return o == null ? null : new ParentMini(withStringValues(o));
    }

    public OptionSetting getSettingsForChildResponse() {
        SoapObject o = getObject();
        return o == null ? null : new OptionSetting(withStringValues(o));
    }

    public SubscriptionStatus getSubscriptionStatusResponse() {
        SoapObject o = getObject();
        return o == null ? null : new SubscriptionStatus(withStringValues(o));
    }

    // ---- helpers ----

    private ArrayList<Message> getMessages() {
        ArrayList<Message> messages = new ArrayList<Message>();
        for (SoapObject o : getObjects()) {
            messages.add(new Message(withStringValues(o, MESSAGE_KEYS)));
        }
        return messages;
    }

    /**
     * The return element: the wrapper's first property, or null.
     */
    private Object getReturn() {
        if (result == null || result.getPropertyCount() == 0) {
            return null;
        }
        return result.getProperty(0);
    }

    private String getString() {
        Object value = getReturn();
        return value == null ? null : value.toString();
    }

    private int getInt() {
        try {
            return Integer.parseInt(getString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The objects of a list reply: the SoapObjects of a Vector, or the SoapObject items of a
     * SoapObject (or that SoapObject itself when it holds only values). Objects with no
     * properties are left out.
     */
    private List<SoapObject> getObjects() {
        List<SoapObject> objects = new ArrayList<SoapObject>();
        Object value = getReturn();
        if (value instanceof Vector) {
            for (Object item : (Vector<?>) value) {
                addObject(objects, item);
            }
        } else if (value instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) value;
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                addObject(objects, soapObject.getProperty(i));
            }
            if (objects.isEmpty()) {
                addObject(objects, soapObject);
            }
        }
        return objects;
    }

    private static void addObject(List<SoapObject> objects, Object item) {
        if (item instanceof SoapObject && ((SoapObject) item).getPropertyCount() > 0) {
            objects.add((SoapObject) item);
        }
    }

    /**
     * The object of a single-object reply (or the first object of a list), or null.
     */
    private SoapObject getObject() {
        List<SoapObject> objects = getObjects();
        return objects.isEmpty() ? null : objects.get(0);
    }

    /**
     * "INIT{key=value; key2=value2; }", the form UtilsModel.fromString reads, whatever name the
     * object came with.
     */
    private static String toInitString(SoapObject o, String init) {
        StringBuilder buf = new StringBuilder(init).append('{');
        for (int i = 0; i < o.getPropertyCount(); i++) {
            buf.append(o.getPropertyInfo(i).getName()).append('=').append(o.getProperty(i)).append("; ");
        }
        return buf.append('}').toString();
    }

    /**
     * A copy whose values are Strings (null stays null), with each required key that is absent
     * added as "", for the models that cast every property to String.
     */
    private static SoapObject withStringValues(SoapObject o, String... requiredKeys) {
        SoapObject copy = new SoapObject(o.getNamespace(), o.getName());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < o.getPropertyCount(); i++) {
            Object value = o.getProperty(i);
            String name = o.getPropertyInfo(i).getName();
            names.add(name);
            copy.addProperty(name, value == null ? null : value.toString());
        }
        for (String key : requiredKeys) {
            if (!names.contains(key)) {
                copy.addProperty(key, "");
            }
        }
        return copy;
    }

    /**
     * The text shown when no reply came.
     */
    private String getNoReplyText() {
        Context c = context != null ? context : BelneLorApplication.sInstance;
        return c == null ? "" : c.getString(R.string.no_internet_dialog_title);
    }
}
