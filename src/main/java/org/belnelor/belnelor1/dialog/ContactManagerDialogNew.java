/*
 * Shows a grid of contacts in a dialog, in one of three modes: a child's own contacts, the
 * contacts shared by all children as seen by the parent, or one child's contacts managed by the
 * parent. onCreate reads the mode from the arguments. onActivityCreated finds the account, and in
 * PARENT_FOR_CHILD mode starts a SOAP fetch of that account's contacts. initLayoutCommon binds the
 * views, sets the edit permissions and builds the adapter from the local ContactDB; it runs again
 * after a contact is added, after a photo change and when fetched contacts are merged. SOAP
 * replies come back in postSoapCall by request type, and a static LOCK guards deletes, photo
 * updates and the merge.
 */
package org.belnelor.belnelor1.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.AddContactActivity;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.adapter.ContactManagerAdapter;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.fragment.WriteEmailFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

//@formatter:off
/**
 * <p>This dialog manages contacts used by the child and other contacts with parent.</p>
 * <p>
 * Prerequisites.
 * If state = CHILD, setSelectedChildAccount() must be called.
 * If state = PARENT_FOR_CHILD, child argument must be set in newInstance()
 * </p>
 */

public class ContactManagerDialogNew extends DialogFragment implements SoapCall.OnSoapCallCompleteListener {
    //@formatter:on
    public static final String TAG = "ContactManagerDialogNew";
    public static final boolean DEBUG = true;
    /**
     * Request code passed with setTargetFragment to AddContactDialog so that it can report back to
     * this fragment.
     */
    private static final int REQUEST_ADD_CONTACT = 0;
    private static final String KEY_CHILD_ACCOUNT = "contactManagerChildAccount";
    private static final String KEY_STATE = "contactManagerState";
    /**
     * Bundle key for the contact last long-pressed, so it survives recreation while the avatar
     * picker is open.
     */
    private static final String KEY_CONTACT = "contact";
    /**
     * Name of the intent extra read from the host activity's intent in initLayoutCommon; only
     * FROM_WRITE_MAIL attaches the tap listener that picks a contact.
     */
    public static final String CONTACT_ADD_STATUS = "ContactAddStatus";
    /**
     * Static, so every instance of this dialog shares one monitor for deletes, photo updates and
     * contact merges.
     */
    private static final Object LOCK = new Object();
    public enum ContactAddStatus {FROM_WRITE_MAIL, FROM_MENU}

    /**
     * Stored in the arguments by ordinal, so the order of these constants is what stored values
     * map back to.
     */
    public enum State {CHILD, PARENT_SHARED_CONTACTS, PARENT_FOR_CHILD}
    private ContactManagerAdapter adapter;
    private State state;
    private ChildAccount childAccount;
    private String accountName;   		// this is either actual Child account name or special string "parent".
    /**
     * Set to true only in CHILD mode, when the account allows sending outside saved contacts;
     * nothing in this class sets it back to false.
     */
    private boolean sendToNonContact;
    private boolean canEditContacts;
    /**
     * True from callGetContacts until the contacts reply arrives; while it is true, onResume shows
     * the progress dialog.
     */
    private boolean displayLoadingDialog;
    private int counter;
    private AdapterView.OnItemClickListener listener;
    private AdapterView.OnItemLongClickListener longClickListener;
    /**
     * The contact last long-pressed; callUpdateContactImage writes the new photo into it, so a
     * long-press must come first.
     */
    private Contact contact;
    private WriteEmailFragment frag;

    SharedPreferences prefs;
    GridView gridViewContactManager;
    TextView tvInstruct;
    LinearLayout llAdNewContact;


    //@formatter:off
    /**
     * State.CHILD
     * Child should call this variant of newInstance() before calling show()
     */
    public static ContactManagerDialogNew newInstance(State state) {
    //@formatter:on
        ContactManagerDialogNew cmdn = new ContactManagerDialogNew();
        // Only the mode is stored; CHILD mode takes its account from AppFields in
        // onActivityCreated.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state.ordinal());
        cmdn.setArguments(bundle);
        return cmdn;
    }

    //@formatter:off
    /**
     * For State PARENT_FOR_CHILD
     */
    public static ContactManagerDialogNew newInstance(State state, ChildAccount account) {
    //@formatter:on
        ContactManagerDialogNew cmdn = new ContactManagerDialogNew();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state.ordinal());
        // Stores the account's serializable form; getChildAccount rebuilds a ChildAccount from it.
        // The account passed in must not be null.
        bundle.putSerializable(KEY_CHILD_ACCOUNT, account.getSerial());
        cmdn.setArguments(bundle);
        return cmdn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, and ordinal 0 is CHILD.
            int ord = bundle.getInt(KEY_STATE);
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
            state = State.values()[ord];
        }
        if (savedInstanceState != null) {
            // Restores the long-pressed contact so a photo picked after recreation still has a
            // target.
            contact = (Contact) savedInstanceState.getSerializable(KEY_CONTACT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The contact is written before the superclass saves its own state; a null contact is
        // stored as null.
        outState.putSerializable(KEY_CONTACT, contact);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) {
            Debugger.d(TAG, "onActivityCreated");
            Debugger.d(TAG, "state: " + state.toString());
        }
        switch (state) {
            case PARENT_FOR_CHILD:
                if (getActivity() instanceof ManageChildAccountActivity) {
                    ((ManageChildAccountActivity) getActivity()).setIsContactManager(true);
                }
                // The literal "parent" becomes the suffix of the tutorial preference keys in
                // markTutorialsShown.
                this.accountName = "parent";
                // callGetContacts reads the username and password from this account, so this mode
                // needs the two-argument newInstance.
                childAccount = getChildAccount();
                callGetContacts();
                break;
            // childAccount stays null in this mode, so createAdapter skips hiding the account's
            // own address and returnFromAddContact skips the refetch.
            case PARENT_SHARED_CONTACTS:
                if (getActivity() instanceof ManageChildAccountActivity) {
                    ((ManageChildAccountActivity) getActivity()).setIsContactManager(true);
                }
                this.accountName = "parent";
                break;
            case CHILD:
            default:
                // With no selected child the dialog closes, and the return leaves accountName
                // unset.
                childAccount = AppFields.getSelectedChildAccount();
                if (childAccount == null) {
                    dismissAllowingStateLoss();
                    return;
                }
                // Using the username gives each child its own tutorial flags, e.g.
                // "addContactTutorialShownkid1".
                this.accountName = childAccount.getUsername();
                break;
        }
    }

    /**
     * Returns null when there are no arguments, no stored serial, or the fragment is no longer
     * attached to an activity.
     */
    private ChildAccount getChildAccount() {
        ChildAccount account = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            ChildAccountSerial ser = (ChildAccountSerial) bundle
                    .getSerializable(KEY_CHILD_ACCOUNT);
            if (ser != null && getActivity() != null) {
                account = ser.getChildAccount(getActivity());
            }
        }
        return account;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) Debugger.d(TAG, "onResume");
        // Runs on every resume, before the adapter is rebuilt.
        markTutorialsShown(accountName);

        // Covers the case where the dialog resumes while a contacts fetch is still pending; the
        // dialog is stopped in postSoapCall case 7.
        if (displayLoadingDialog) {
            MyProgressDialog.start(getActivity(), getActivity().getString(R.string.loading), getActivity().getString(R.string.retrieving_contacts));
        }
        // Rebuilds the list from the local database on each resume, using the permission flags
        // that initLayoutCommon has already set; it needs gridViewContactManager from that method.
        adapter = createAdapter();
        gridViewContactManager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DEBUG) Debugger.d(TAG, "onCreateView");
        // Only CHILD mode returns a content view here; the other modes get their content from the
        // AlertDialog built in onCreateDialog.
        if (state == State.CHILD) {
            View view = inflater.inflate(R.layout.dialog_contact_manager_new, container, false);
            initLayout(view);
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (DEBUG) Debugger.d(TAG, "onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the AlertDialog supplies one when it is shown; this is why
        // the inflate lint check is suppressed.
        View view = inflater.inflate(R.layout.dialog_contact_manager_new, null);
        initLayout(view);
        builder.setView(view);
        return builder.create();
    }

    /**
     * getView() can be null, for example when the content sits inside the AlertDialog; then
     * nothing is done.
     */
    private void initLayout(View view) {
        if (view != null) {
            initLayoutCommon(view);
        }
    }

    private void initLayout(Dialog dialog) {
        if (dialog != null) {
            // Finds the dialog's root layout and rebinds every view under it.
            LinearLayout llRoot = (LinearLayout) dialog.findViewById(R.id.llDialogContactManagerRoot);
            initLayoutCommon(llRoot);
        }
    }

    private void initLayoutCommon(View parent) {

        // Null when the host activity's intent has no such extra; then the tap listener is not
        // attached.
        ContactAddStatus addStatus = (ContactAddStatus) getActivity().getIntent().getSerializableExtra(CONTACT_ADD_STATUS);

        if (DEBUG) Debugger.d(TAG, "initLayoutCommon");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int selectedTheme = Globals.getSelectedTheme(getActivity());

        LinearLayout llPopup = (LinearLayout) parent.findViewById(R.id.llPopup);

        // The theme index from Globals picks the background from each theme array, so it must be
        // in range for both popupBgArray and btnBgArray.
        llPopup.setBackgroundResource(Globals.popupBgArray[selectedTheme]);

        llAdNewContact = (LinearLayout) parent.findViewById(R.id.llAdNewContact);
        llAdNewContact.setBackgroundResource(Globals.btnBgArray[selectedTheme]);
        llAdNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactClicked();
            }
        });

        tvInstruct = (TextView) parent.findViewById(R.id.tvInstruct);

        gridViewContactManager = (GridView) parent.findViewById(R.id.gridViewContactManager);
        gridViewContactManager.setBackgroundResource(Globals.popupBgArray[selectedTheme]);

        // createAdapter reads canEditContacts, which here still holds its value from any earlier
        // run (false the first time); the switch below updates it, and onResume builds the adapter
        // again afterwards.
        resetAdapter();
        switch (state) {
            case PARENT_FOR_CHILD:
                canEditContacts = true;
                // Shows or hides the delete control depending on whether the adapter has selected
                // items.
                showOrHideDeleteButton();
                break;
            case PARENT_SHARED_CONTACTS:
                canEditContacts = true;
                showOrHideDeleteButton();
                break;
            case CHILD:
                if (AppFields.getSelectedChildAccount() != null) {
                    // The flag is compared to "Y" without regard to case; any other value allows
                    // sending to addresses that are not saved contacts.
                    String canOnly = AppFields.getSelectedChildAccount().getCanOnlySendToContacts();
                    if (DEBUG) Debugger.d(TAG, "canOnlySendContacts: " + canOnly);
                    if (!canOnly.equalsIgnoreCase("Y")) {
                        sendToNonContact = true; // this means its possible to send to non-saved contact and add it.
                    }
                    String editableContacts = AppFields.getSelectedChildAccount().getCanEditContacts();
                    if (DEBUG) Debugger.d(TAG, "canEditContactsStr: " + editableContacts);
                    // "Y" or "y" allows editing; any other value turns it off and hides the add
                    // button in createAdapter.
                    if (!editableContacts.equalsIgnoreCase("Y")) {
                        canEditContacts = false;
                    } else {
                        canEditContacts = true;
                    }
                }
                break;
        }

        listener = createClickListener();
        longClickListener = createLongClickListener();

        // Tapping a contact picks it only when the host was opened from writing mail; a long-press
        // always opens the photo change.
        if ((addStatus != null) && addStatus.equals(ContactAddStatus.FROM_WRITE_MAIL)) {
            gridViewContactManager.setOnItemClickListener(listener);
        }
        gridViewContactManager.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Marks the tutorials relevant for this account as shown.
     */
    private void markTutorialsShown(String accountName) {
        // The account name is the key suffix, e.g. "parent" gives "addContactTutorialShownparent".
        String addContactTutKey = "addContactTutorialShown" + accountName;
        String sendToNonContactTutKey = "sendToNonContactTutorialShown" + accountName;
        if (getActivity() != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A flag is written only when the matching permission is on and the tutorial has not
            // been marked yet.
            boolean addContactTut = canEditContacts && !sp.getBoolean(addContactTutKey, false);
            boolean sendToNonContactTut = sendToNonContact && !sp.getBoolean(sendToNonContactTutKey, false);
            // Parent modes never write either flag.
            if (state != State.CHILD) {
                addContactTut = false;
                sendToNonContactTut = false;
            }
            SharedPreferences.Editor edit = sp.edit();
            if (addContactTut) {
                edit.putBoolean(addContactTutKey, true);
            }
            if (sendToNonContactTut) {
                edit.putBoolean(sendToNonContactTutKey, true);
            }
            // commit writes synchronously, and it runs even when neither flag was put.
            edit.commit();
        }
    }

    private void showOrHideDeleteButton() {
        if (adapter != null && adapter.getSelectedItems().size() > 0) {
            showDeleteButton();
        } else {
            hideDeleteButton();
        }
    }

    private void hideDeleteButton() {

    }

    private void showDeleteButton() {

    }

    private View.OnClickListener createRemoveContactClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected entry's key is an adapter position; each delete runs under LOCK so
                // it does not overlap a merge or a photo update.
                for (Map.Entry<Integer, Integer> entry : adapter.getSelectedItems()) {
                    synchronized (LOCK) {
                        int position = entry.getKey();
                        Contact contact = adapter.getItem(position);
                        deleteContact(contact);
                    }
                }
                // Rebuilds the layout and the adapter from the database, so the deleted contacts
                // leave the grid.
                initLayout(getDialog());
            }
        };
    }

    private ContactManagerAdapter createAdapter() {
        List<Contact> contactLst = new ArrayList<>();
        // Shared mode merges every child's contacts into one list for the parent.
        if (state == State.PARENT_SHARED_CONTACTS) {
            contactLst = UtilsModel.mapToListContact(new ContactDB(getActivity()).getAllChildrensContacts());

            // These logs are written whether or not DEBUG is set.
            Debugger.d(TAG, "contactLst.size(): " + contactLst.size());

            for (Contact contact : contactLst) {
                Debugger.d(TAG, "contact.getContactEmail(): " + contact.getContactEmail());
            }

        } else if (state == State.PARENT_FOR_CHILD) {
            ChildAccount account = getChildAccount();
            if (account != null) {
                contactLst = UtilsModel.mapToListContact(new ContactDB(getActivity())
                        .getContactsForChildAccount(account));
            }
        } else {
            //Child's contact manager
            ChildAccount account = AppFields.getSelectedChildAccount();
            if (account != null) {
                contactLst = UtilsModel.mapToListContact(new ContactDB(getActivity())
                        .getContactsForChildAccount(account));
            }
        }

        // The edit permission chooses the instruction text and whether the add-contact button is
        // shown.
        if (canEditContacts){
            tvInstruct.setText(getString(R.string.add_contact_text));
            llAdNewContact.setVisibility(View.VISIBLE);
        }else{
            tvInstruct.setText(getString(R.string.add_contact_text_not));
            llAdNewContact.setVisibility(View.GONE);
        }

        // hide the child's own address from the list (childAccount is set once the activity is created)
        for (int i = 0; i < contactLst.size(); i++) {
            // childAccount is null in shared mode, and in PARENT_FOR_CHILD or CHILD mode before
            // onActivityCreated has run; then nothing is filtered.
            if (childAccount != null && contactLst.get(i).getContactEmail().equals(childAccount.getEmail())){
                contactLst.remove(contactLst.get(i));
                i--;
            }
        }

        return new ContactManagerAdapter(getActivity(), contactLst);
    }


    private AdapterView.OnItemClickListener createClickListener() {
        if (state == State.CHILD) {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chosen contact is passed to the mail writer through the AppFields
                    // global.
                    AppFields.setSelectedContact(adapter.getItem(position));

                    // 4: the message was addressed from the contacts list
                    MessageHelperController.from = 4;

                    // When a writer fragment is set, it reloads from the selection; otherwise an
                    // AddContactActivity host is told the dialog has finished.
                    if (frag != null){
                        frag.initFromContactManagerLayout();
                    }else{
                        if (getActivity() instanceof AddContactActivity){
                            ((AddContactActivity) getActivity()).dialogFinished();
                        }
                    }

                    // The dialog closes once a recipient has been chosen.
                    dismiss();
                }
            };
        } else {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 opens the add-contact dialog, and its selection is still toggled
                    // below.
                    if (position == 0) { // add contact
                        addContactClicked();
                    }
                    // Toggles the selection, redraws the grid, and then updates the delete control
                    // to match the new selection count.
                    adapter.selectDeselectItem(position);
                    adapter.notifyDataSetChanged();
                    showOrHideDeleteButton();
                }
            };
        }
    }

    /**
     * Called from outside once a contact has been added; it rebuilds the layout through the dialog
     * if there is one, otherwise through the fragment view.
     */
    public void returnFromAddContact() {
        Debugger.d(TAG, "returnFromAddContact");
        if (getDialog() != null) {
            initLayout(getDialog());
        } else {
            initLayout(getView());
        }
        // The contact added on this device has no server id yet, which uploading its photo
        // needs: the account's contacts are fetched again.
        if (childAccount != null) {
            // Shared mode has no childAccount, so it has nothing to refetch.
            callGetContacts();
        }
    }

    private void addContactClicked() {
        AddContactDialog dlg = null;
        // Shared mode adds a global contact; the other modes add one only when a child account is
        // known.
        if (state == State.PARENT_SHARED_CONTACTS) {
            // shared, global contacts for parent
            dlg = AddContactDialog.getInstanceShared();
        } else {
            // child specific contacts
            if (childAccount != null) {
                dlg = AddContactDialog.getInstance(childAccount);
            }
        }

        if (dlg != null) {
            // Setting the target fragment lets AddContactDialog report back with
            // REQUEST_ADD_CONTACT.
            dlg.setTargetFragment(this, REQUEST_ADD_CONTACT);
            dlg.show(getActivity().getSupportFragmentManager(), "addContactTag");
        }
    }

    private AdapterView.OnItemLongClickListener createLongClickListener() {
        // Sends the chosen bitmap to the host activity by its type; any other host type ignores
        // it.
        final AvatarSelectionDialog.OnAvatarSelectedListener listener = new AvatarSelectionDialog.OnAvatarSelectedListener() {
            @Override
            public void onAvatarSelected(final Bitmap bitmap) {
                if (getActivity() instanceof TabsActivity) {
                    ((TabsActivity)getActivity()).updateContactImage(bitmap);
                } else if (getActivity() instanceof ManageChildAccountActivity) {
                    ((ManageChildAccountActivity)getActivity()).saveImageContactManager(bitmap);
                } else if (getActivity() instanceof AddContactActivity) {
                    ((AddContactActivity)getActivity()).updateContactImage(bitmap);
                }
            }
        };

        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Contact contact = adapter.getItem(position);
                // Keeps the contact for callUpdateContactImage and for the saved instance state.
                ContactManagerDialogNew.this.contact = contact;
                Debugger.d(TAG, "contact: " + contact.toString());
                UtilsImages.changeContactImageInit(getActivity(), contact, listener);
                // Returning true consumes the long-press, so no item click fires after it.
                return true;
            }
        };
    }

    /**
     * In shared mode this sends one delete request per active child, each with the same contact
     * id, and removes the contact from each child's local table.
     */
    protected void deleteContact(Contact contact) {
        if (state == State.PARENT_SHARED_CONTACTS) {
            List<ChildAccount> childAccountLst = new DB(getActivity()).getActiveChildAccounts();
            for (ChildAccount childAccount : childAccountLst) {
                callWebserviceDeleteContact(contact.getContactId());
                ContactDB contactDB = new ContactDB(getActivity());
                contactDB.deleteContact(childAccount, contact);
            }
        } else {
            // The other modes send one server delete and remove the contact from childAccount's
            // local table.
            callWebserviceDeleteContact(contact.getContactId());

            //delete contact here.
            ContactDB contactDB = new ContactDB(getActivity());
            contactDB.deleteContact(childAccount, contact);
        }
    }

    /**
     * Needs a non-null childAccount. The reply arrives in postSoapCall with request type 7, which
     * clears the loading flag.
     */
    private void callGetContacts() {
        displayLoadingDialog = true;
        String username = childAccount.getUsername();
        String password = childAccount.getPassword();
        PropertyInfo[] requestPropertyInfo = BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo(username, password);
        // 7: contacts request
        new BelneLorSoapCall(this, requestPropertyInfo, 7);
    }

    private void callWebserviceDeleteContact(String contactId) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Uses the parent's stored credentials, with "" when none are saved.
        String username = sharedPreferences.getString("parents_username_new", "");
        String password = sharedPreferences.getString("parents_password_new", "");

        PropertyInfo[] requestPropertyInfo = BelneLorPropertyInfoRequest.getDeleteContactPropertyInfo(username, password, contactId);
        // 38: delete contact request
        new BelneLorSoapCall(this, requestPropertyInfo, 38);
    }


    /**
     * Needs contact to be set by an earlier long-press, since the photo is written into it.
     */
    public void callUpdateContactImage(final Bitmap bitmap) {
        if (ContactManagerDialogNew.DEBUG) {
            Debugger.d(TAG, "callUpdateContactImage");
        }
        // Scales the image to fit width 600 before PNG and Base64 encoding, which limits the size
        // of the string that is stored and sent.
        int scale = 600;
        Bitmap scaledBitmap = UtilsImages.scaleToFitWidth(bitmap, scale);
        String base64Str = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG, scaledBitmap, true);

        // The photo goes into the contact, which is flagged as updated by the child, before it is
        // saved locally.
        contact.setContactPhoto(base64Str);
        contact.setChildUpdatedPhoto(true);
        synchronized (LOCK) {
            // A shared contact is updated in each active child's local table.
            if (state == State.PARENT_SHARED_CONTACTS) {
                List<ChildAccount> childAccountLst = new DB(getActivity()).getActiveChildAccounts();
                for (ChildAccount childAccount : childAccountLst) {
                    new ContactDB(getActivity()).updateContact(childAccount, contact);
                }
            } else {
                new ContactDB(getActivity()).updateContact(childAccount, contact);
            }

            // refresh contacts
            if (getDialog() != null) {
                initLayout(getDialog());
            }else{
                initLayout(getView());
            }

            // Builds the adapter once more after initLayout, so the grid shows the saved photo.
            resetAdapter();
            if (ContactManagerDialogNew.DEBUG) {
                Debugger.d(TAG, "!contact.isParentOrSibling(): " + !contact.isParentOrSibling());
                Debugger.d(TAG, "canEditContacts: " + canEditContacts);
                Debugger.d(TAG, "childAccount != null: " + (childAccount != null));
            }
            // Uploads only for a contact that is not a parent or sibling, when editing is allowed
            // and an account is known; shared mode has no childAccount, so it never uploads.
            if (!contact.isParentOrSibling() && canEditContacts && childAccount != null) {
                callWebserviceUpdatePhoto(base64Str);
            }
        }
    }


    /**
     * Needs gridViewContactManager, which initLayoutCommon binds.
     */
    private void resetAdapter() {
        adapter = createAdapter();
        gridViewContactManager.setAdapter(adapter);
    }

    /**
     * Sends the child's credentials with the contact id and the Base64 photo; the reply comes back
     * as request type 8.
     */
    private void callWebserviceUpdatePhoto(String base64Str) {
        String contactId = contact.getContactId();
        String username = childAccount.getUsername();
        String password = childAccount.getPassword();
        PropertyInfo[] requestPropertyInfo = BelneLorPropertyInfoRequest.getUpdateContactPhotoRequestPropertyInfo(username, password, contactId, base64Str);
        // 8: update contact photo request
        new BelneLorSoapCall(this, requestPropertyInfo, 8);
    }

    @Override
    public void postSoapCall(SoapObject result, int requestType) {
        // The request types match the numbers passed to BelneLorSoapCall by the delete (38), fetch
        // (7) and photo-upload (8) calls.
        switch (requestType) {
            case 38:
                BelneLorSoapResponse soapResponse = new BelneLorSoapResponse(getActivity(), result);
                // The delete reply is read only for the debug log.
                String response = soapResponse.getDeleteContactResponse();
                if (DEBUG) {
                    Debugger.d(TAG, "Delete Contact Result: " + response);
                }
                break;
            case 7:
                soapResponse = new BelneLorSoapResponse(getActivity(), result);
                // The fetched list is merged into childAccount's local contacts, and the layout is
                // rebuilt, both under LOCK.
                ArrayList<Contact> contactLst = soapResponse.getContactsResponse();
                synchronized (LOCK) {
                    UtilsModel.mergeContacts(getActivity(), childAccount, contactLst);
                    if (getDialog() != null) {
                        initLayout(getDialog());
                    } else {
                        initLayout(getView());
                    }
                }
                // Clearing the flag stops a later onResume from reopening the progress dialog.
                displayLoadingDialog = false;
                MyProgressDialog.stop();
                break;
            case 8:
                soapResponse = new BelneLorSoapResponse(getActivity(), result);
                response = soapResponse.getUpdateContactPhotoResponse();
                AvatarUpdatedDialog updatedDialog = new AvatarUpdatedDialog();
                // Skips showing the confirmation when the fragment has left its activity or the
                // activity is already finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    updatedDialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
                }
                if (ContactManagerDialogNew.DEBUG) {
                    Debugger.d(TAG, "Update Contact Photo Result: " + response);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (DEBUG) {
            Debugger.d(TAG, "onDismiss");
        }
        // Clears the contact-manager flag that onActivityCreated sets on the host in the parent
        // modes.
        if (getActivity() instanceof ManageChildAccountActivity) {
            ((ManageChildAccountActivity) getActivity()).setIsContactManager(false);
        }
        super.onDismiss(dialog);
    }

}
