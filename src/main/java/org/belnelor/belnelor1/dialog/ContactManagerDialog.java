/*
 * Shows a grid of contacts for one of three modes: a child picking a recipient, a parent editing
 * one child's contacts, or a parent editing contacts shared by all active children. The mode and
 * optional child account arrive as arguments from newInstance; onActivityCreated resolves the
 * account, and initLayoutCommon builds the adapter and grid listeners from the local contact
 * database. Adds, deletions, photo changes and server fetches all end by calling initLayout again,
 * which rebuilds the adapter from the database, so the grid always reflects the stored data.
 * Server calls report back through postSoapCall, keyed by call type, and database merges and
 * writes are serialized on one static lock.
 */
package org.belnelor.belnelor1.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovia.showcaseview.ShowcaseView;
import com.jalnovia.showcaseview.targets.PointTarget;
import com.jalnovia.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ContactManagerActivity;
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
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.belnelor.belnelor1.view.ShowcaseNullHandler;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ContactManagerDialog extends DialogFragment implements SoapCall.OnSoapCallCompleteListener {

    public static final String TAG = ContactManagerDialog.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it serializes contact merges, deletions and photo
     * updates against the database and the adapter rebuild that follows them.
     */
    private static final Object LOCK = new Object();
    private ContactManagerAdapter adapter;
    private boolean canEditContacts;
    private boolean sendToNonContact;
    private ChildAccount childAccount;
    private Button btnRemoveContact;
    private AdapterView.OnItemClickListener listener;
    private AdapterView.OnItemLongClickListener longClickListener;
    private Contact contact;
    private WriteEmailFragment frag;
    /**
     * Set by callGetContacts and cleared when the contacts response arrives, so onResume can show
     * the progress dialog again while the fetch is still pending.
     */
    private boolean displayLoadingDialog;
    private State state;
    /**
     * Suffix for the tutorial preference keys: "parent" in both parent modes, the child's username
     * in the child mode, so each child sees the tutorials once.
     */
    private String accountName;
    private static final int REQUEST_ADD_CONTACT = 0;
    public static final boolean DEBUG = false;
    private static final String KEY_STATE = "contactManagerState";
    private static final String KEY_CHILD_ACCOUNT = "contactManagerChildAccount";
    /**
     * Step counter for the two-step tutorial; reset by each showTutorial call.
     */
    private int counter;
    private static final String KEY_CONTACT = "contact";

    public enum State {
        CHILD, PARENT_SHARED_CONTACTS, PARENT_FOR_CHILD
    }

    /**
     * Stores only the ordinal of the mode, so the order of the State constants must not change or
     * saved arguments map to a different mode.
     */
    public static ContactManagerDialog newInstance(State state) {
        ContactManagerDialog dlg = new ContactManagerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_STATE, state.ordinal());
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Stores the account's serializable form; getChildAccount rebuilds the account from it when
     * needed.
     */
    public static ContactManagerDialog newInstance(State state, ChildAccount childAccount) {
        ContactManagerDialog dlg = new ContactManagerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_STATE, state.ordinal());
        args.putSerializable(KEY_CHILD_ACCOUNT, childAccount.getSerial());
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            int state = args.getInt(KEY_STATE);
            // Maps the stored ordinal back to its constant, e.g. PARENT_FOR_CHILD was stored as 2
            // and values()[2] yields it again.
            this.state = State.values()[state];
        }
        if (savedInstanceState != null) {
            // Restores the contact chosen by long-press so callUpdateContactImage still has it
            // after the host is recreated.
            contact = (Contact) savedInstanceState.getSerializable(KEY_CONTACT);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CONTACT, contact);
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so accountName and the loading flag are ready when the tutorial
        // and progress dialog are decided there.
        switch (state) {
            case PARENT_FOR_CHILD:
                if (getActivity() instanceof ManageChildAccountActivity) {
                    ((ManageChildAccountActivity) getActivity()).setIsContactManager(true);
                }
                accountName = "parent";
            	childAccount = getChildAccount();
            	// Only this mode fetches contacts from the server on open; the result is merged in
            	// postSoapCall case 7.
            	callGetContacts();
                break;
            case PARENT_SHARED_CONTACTS:
                if (getActivity() instanceof ManageChildAccountActivity) {
                    ((ManageChildAccountActivity) getActivity()).setIsContactManager(true);
                }
                accountName = "parent";
                break;
            default:
                childAccount = AppFields.getSelectedChildAccount();
                if (childAccount == null) {
                    // Without a selected child there is nothing to list, so the dialog closes
                    // itself.
                    dismissAllowingStateLoss();
                } else {
                    accountName = childAccount.getUsername();
                }
                break;
        }
    }
    
    /**
     * Returns null when there are no arguments, no stored account or no host activity yet.
     */
    private ChildAccount getChildAccount() {
    	Bundle args = getArguments();
    	if (args != null) {
            ChildAccountSerial serial = (ChildAccountSerial) args.getSerializable(KEY_CHILD_ACCOUNT);
            if (serial != null && getActivity() != null) {
                return serial.getChildAccount(getActivity());
            }
    	}
    	return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTutorialFirstTimeOnly(accountName);
        if (displayLoadingDialog) {
            MyProgressDialog.start(getActivity(), getActivity().getString(R.string.loading), getActivity().getString(R.string.retrieving_contacts));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the child mode supplies a fragment view; the parent modes rely on the layout that
        // onCreateDialog puts into the AlertDialog.
        if (state == State.CHILD) {
            View view = inflater.inflate(R.layout.dialog_contact_manager, container, false);
            initLayout(view);
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_manager, null);
        initLayout(v);
        builder.setView(v);
        return builder.create();
    }

    private void initLayout(View v) {
        if (v != null) {
            initLayoutCommon(v);
        }
    }

    /**
     * Used for rebuilds after the dialog exists: finds the root layout inside the dialog and
     * reruns the common setup on it.
     */
    private void initLayout(Dialog dialog) {
        if (dialog != null) {
            LinearLayout llRoot = (LinearLayout) dialog.findViewById(R.id.llDialogContactManagerRoot);
            initLayoutCommon(llRoot);
        }
    }

    /**
     * Sets the mode flags first because createAdapter reads canEditContacts to decide whether to
     * add the add-contact tile, then replaces the adapter and both grid listeners.
     */
    private void initLayoutCommon(View v) {
        LinearLayout llCustomNonContactEmail = (LinearLayout) v.findViewById(R.id.llCustomNonContactEmail);
        btnRemoveContact = (Button) v.findViewById(R.id.buttonDeleteContact);
        TextView tvSelectToDelete = (TextView) v.findViewById(R.id.textViewSelectToDelete);
        GridView grid = (GridView) v.findViewById(R.id.gridViewContactManager);
        switch (state) {
            case PARENT_FOR_CHILD:
                llCustomNonContactEmail.setVisibility(View.GONE);
                canEditContacts = true;
                // Checks the adapter from the previous pass, so on the first pass it is null and
                // the delete button starts hidden.
                showOrHideDeleteButton();
                btnRemoveContact.setOnClickListener(createRemoveContactClickListener());
                tvSelectToDelete.setVisibility(View.VISIBLE);
                break;
            case PARENT_SHARED_CONTACTS:
                llCustomNonContactEmail.setVisibility(View.GONE);
                canEditContacts = true;
                showOrHideDeleteButton();
                btnRemoveContact.setOnClickListener(createRemoveContactClickListener());
                tvSelectToDelete.setVisibility(View.VISIBLE);
                break;
            case CHILD:
                if (AppFields.getSelectedChildAccount() != null) {
                    // The account flags are compared case-insensitively with "Y"; any other value
                    // counts as no.
                    if (AppFields.getSelectedChildAccount().getCanOnlySendToContacts().equalsIgnoreCase("Y")) {
                        llCustomNonContactEmail.setVisibility(View.GONE);
                    } else {
                        llCustomNonContactEmail.setVisibility(View.VISIBLE);
                        setupSendNonContactFields(v);
                        sendToNonContact = true;
                    }
                    if (AppFields.getSelectedChildAccount().getCanEditContacts().equalsIgnoreCase("Y")) {
                        canEditContacts = true;
                    } else {
                        canEditContacts = false;
                    }
                }
                btnRemoveContact.setVisibility(View.GONE);
                tvSelectToDelete.setVisibility(View.GONE);
                break;
        }
        adapter = createAdapter();
        listener = createClickListener();
        longClickListener = createLongClickListener();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(listener);
        grid.setOnItemLongClickListener(longClickListener);
    }

    private void showTutorialFirstTimeOnly(String accountName) {
        // For a child named kid1 the key becomes "addContactTutorialShownkid1".
        String keyAddContactTutorial = "addContactTutorialShown" + accountName;
        String keySendToNonContact = "sendToNonContactTutorialShown" + accountName;
        if (getActivity() != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean showAddContactTutorial = canEditContacts && !preferences.getBoolean(keyAddContactTutorial, false);
            boolean showSendToNonContactTutorial = sendToNonContact && !preferences.getBoolean(keySendToNonContact, false);
            // Tutorials are shown only in the child contact manager
            if (state != State.CHILD) {
                showAddContactTutorial = false;
                showSendToNonContactTutorial = false;
            }
            // The tutorials are shown before the keys are written, and a key is only written for a
            // tutorial actually shown, so one not yet eligible can still appear later.
            showTutorial(showAddContactTutorial, keyAddContactTutorial, showSendToNonContactTutorial, keySendToNonContact);
            SharedPreferences.Editor editor = preferences.edit();
            if (showAddContactTutorial) {
                editor.putBoolean(keyAddContactTutorial, true);
            }
            if (showSendToNonContactTutorial) {
                editor.putBoolean(keySendToNonContact, true);
            }
            editor.commit();
        }
    }

    private void showTutorial(boolean showAddContactTutorial, String keyAddContactTutorial, boolean showSendToNonContactTutorial, String keySendToNonContact) {
        counter = 0;
        // Nothing is shown when neither tutorial is due, e.g. on every visit after the first.
        if (!showAddContactTutorial && !showSendToNonContactTutorial) {
            return;
        }
        new ShowcaseNullHandler(getActivity(), keySendToNonContact);
        PointTarget targetAddContact = new PointTarget(100, 200);
        final ViewTarget targetSendToNonContact = new ViewTarget(R.id.editTextCustomEmail, getActivity());
        if (showAddContactTutorial && showSendToNonContactTutorial) {
            final ShowcaseView sv = ShowcaseView.insertShowcaseView(targetAddContact, getActivity(), R.string.tutorial_contact_manager_page_add_contact_title,
                    R.string.tutorial_contact_manager_page_add_contact_text);
            // With both tutorials due, one showcase is reused: the first button press moves it to
            // the custom email field and swaps the text, the second press hides it; later presses
            // only raise the counter.
            sv.overrideButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (counter) {
                        case 0:
                            sv.setShowcase(targetSendToNonContact, true);
                            sv.setText(R.string.tutorial_contact_manager_page_send_non_contact_title, R.string.tutorial_contact_manager_page_send_non_contact_text);
                            break;
                        case 1:
                            sv.hide();
                            break;
                    }
                    counter++;
                }
            });
        } else if (showAddContactTutorial) {
            ShowcaseView.insertShowcaseView(targetAddContact, getActivity(), R.string.tutorial_contact_manager_page_add_contact_title,
                    R.string.tutorial_contact_manager_page_add_contact_text);
        } else if (showSendToNonContactTutorial) {
            ShowcaseView.insertShowcaseView(targetSendToNonContact, getActivity(), R.string.tutorial_contact_manager_page_send_non_contact_title,
                    R.string.tutorial_contact_manager_page_send_non_contact_text);
        }
    }

    private void showOrHideDeleteButton() {
        // The button appears only while at least one contact is selected.
        if (adapter != null && adapter.getSelectedItems().size() > 0) {
            showDeleteButton();
        } else {
            hideDeleteButton();
        }
    }

    private void showDeleteButton() {
        btnRemoveContact.setVisibility(View.VISIBLE);
    }

    private void hideDeleteButton() {
        btnRemoveContact.setVisibility(View.GONE);
    }

    private View.OnClickListener createRemoveContactClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each selected entry's key is an adapter position; every contact at those
                // positions is deleted both on the server and locally.
                for (Map.Entry<Integer, Integer> entry : adapter.getSelectedItems()) {
                    synchronized (LOCK) {
                        int position = entry.getKey();
                        Contact contact = adapter.getItem(position);
                        deleteContact(contact);
                    }
                }
                // Rebuilding creates a fresh adapter from the database, which drops the deleted
                // contacts and clears the selection.
                initLayout(getDialog());
            }
        };
    }

    private void setupSendNonContactFields(View v) {
        final EditText etCustomEmail = (EditText) v.findViewById(R.id.editTextCustomEmail);
        Button btnNonContact = (Button) v.findViewById(R.id.buttonNonContact);
        btnNonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etCustomEmail.getText().toString();
                // On an invalid address the validation shows a message and the dialog stays open.
                if (Utils.validEmailOrToast(getActivity(), email)) {
                    Contact contact = Contact.createTempContact(getActivity(), childAccount, email);
                    AppFields.setSelectedContact(contact);
                    // Same hand-off as tapping a contact in the child mode: the chosen contact
                    // goes into AppFields, then either the email fragment or the host activity is
                    // told before the dialog closes.
                    MessageHelperController.from = 4;
                    if (frag != null) {
                        frag.initFromContactManagerLayout();
                    } else if (getActivity() instanceof ContactManagerActivity) {
                        ((ContactManagerActivity) getActivity()).dialogFinished();
                    }
                    ContactManagerDialog.this.dismiss();
                }
            }
        });
    }

    private ContactManagerAdapter createAdapter() {
        // Stays empty when no child account is available, so the grid shows at most the add tile.
        List<Contact> contactList = new ArrayList<Contact>();
        if (state == State.PARENT_SHARED_CONTACTS) {
            Map<String, Contact> contacts = new ContactDB(getActivity()).getAllChildrensContacts();
            contactList = UtilsModel.mapToListContact(contacts);
        } else if (state == State.PARENT_FOR_CHILD) {
        	ChildAccount childAccount = getChildAccount();
            if (childAccount != null) {
                Map<String, Contact> contacts = new ContactDB(getActivity()).getContactsForChildAccount(childAccount);
                contactList = UtilsModel.mapToListContact(contacts);
            }
        } else {
        	ChildAccount childAccount = AppFields.getSelectedChildAccount();
            if (childAccount != null) {
                Map<String, Contact> contacts = new ContactDB(getActivity()).getContactsForChildAccount(childAccount);
                contactList = UtilsModel.mapToListContact(contacts);
            }
        }
        if (canEditContacts) {
            // The add tile takes position 0 and shifts every real contact up by one; both click
            // listeners treat position 0 as this tile.
            contactList.add(0, createAddContactContact());
        }
        return new ContactManagerAdapter(getActivity(), contactList);
    }

    private Contact createAddContactContact() {
        BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_add_person_50);
        Bitmap b = bd.getBitmap();
        // The add-person icon is encoded as a Base64 PNG string so the tile can be stored and
        // drawn like any contact photo.
        String sBitmap = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG, b, false);
        String name = "";
        if (state == State.CHILD) {
            name = getString(R.string.add_contact);
        } else if (state == State.PARENT_SHARED_CONTACTS) {
            name = getString(R.string.add_shared_contact);
        } else {
            name = getString(R.string.add_contact);
        }
        return new Contact(name, "", sBitmap);
    }

    private AdapterView.OnItemClickListener createClickListener() {
        if (state == State.CHILD) {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int clickPosition, long arg3) {
                    // When the child cannot edit contacts there is no add tile, so position 0 is a
                    // real contact and is selected like the others.
                    if (clickPosition == 0 && canEditContacts) {
                        addContactClicked();
                    } else {
                        AppFields.setSelectedContact(adapter.getItem(clickPosition));
                        MessageHelperController.from = 4;
                        if (frag != null) {
                            frag.initFromContactManagerLayout();
                        } else if (getActivity() instanceof ContactManagerActivity) {
                            ((ContactManagerActivity) getActivity()).dialogFinished();
                        }
                        ContactManagerDialog.this.dismiss();
                    }
                }
            };
        } else {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int clickPosition, long arg3) {
                    // In parent states, tapping position 0 opens the add dialog; the add tile is
                    // never selected, so it can't be deleted.
                    if (clickPosition == 0) {
                        addContactClicked();
                        return;
                    }
                    // Parent modes use taps to toggle selection for deletion instead of choosing a
                    // recipient.
                    adapter.selectDeselectItem(clickPosition);
                    adapter.notifyDataSetChanged();
                    showOrHideDeleteButton();
                }
            };
        }
    }

    /**
     * Rebuilds from the database first so the new contact appears at once, then fetches from the
     * server so the stored copy gains its server data.
     */
    public void returnFromAddContact() {
        if (getDialog() != null) {
            initLayout(getDialog());
        } else {
            initLayout(getView());
        }
        // The contact added on this device has no server id yet, which deleting it and uploading
        // its photo need: the contacts of the account(s) it was added to are fetched again.
        List<ChildAccount> accounts = new ArrayList<ChildAccount>();
        if (state == State.PARENT_SHARED_CONTACTS) {
            // A shared contact belongs to every active child account, so each one is refetched.
            accounts = new DB(getActivity()).getActiveChildAccounts();
        } else if (childAccount != null) {
            accounts.add(childAccount);
        }
        for (final ChildAccount account : accounts) {
            new BelneLorSoapCall(new SoapCall.OnSoapCallCompleteListener() {
                @Override
                public void postSoapCall(SoapObject result, int callType) {
                    // Replies can arrive after the dialog is gone; without this check getActivity
                    // would be null in the merge.
                    if (!isAdded()) return;
                    synchronized (LOCK) {
                        UtilsModel.mergeContacts(getActivity(), account, new BelneLorSoapResponse(getActivity(), result).getContactsResponse());
                        if (getDialog() != null) {
                            initLayout(getDialog());
                        } else {
                            initLayout(getView());
                        }
                    }
                }
            }, BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo(account.getUsername(), account.getPassword()), 7);
        }
    }

    private void addContactClicked() {
        AddContactDialog dlg = null;
        // Outside the shared mode an account is required; without one no add dialog opens.
        if (state == State.PARENT_SHARED_CONTACTS) {
            dlg = AddContactDialog.getInstanceShared();
        } else if (childAccount != null) {
            dlg = AddContactDialog.getInstance(childAccount);
        }
        if (dlg != null) {
            // Registers this fragment as the target so the add dialog can reach it once the
            // contact is added.
            dlg.setTargetFragment(this, REQUEST_ADD_CONTACT);
            dlg.show(getActivity().getSupportFragmentManager(), "addContactTag");
        }
    }

    private AdapterView.OnItemLongClickListener createLongClickListener() {
        // Passes the new photo to whichever supported host activity is showing the dialog; other
        // hosts ignore it.
        final AvatarSelectionDialog.OnAvatarSelectedListener listener = new AvatarSelectionDialog.OnAvatarSelectedListener() {

            @Override
            public void onAvatarSelected(Bitmap photo) {
                if (getActivity() instanceof TabsActivity) {
                    ((TabsActivity) getActivity()).updateContactImage(photo);
                } else if (getActivity() instanceof ManageChildAccountActivity) {
                    ((ManageChildAccountActivity) getActivity()).saveImageContactManager(photo);
                } else if (getActivity() instanceof ContactManagerActivity) {
                    ((ContactManagerActivity) getActivity()).updateContactImage(photo);
                }
            }
        };
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int clickPosition, long arg3) {
                Contact contact = adapter.getItem(clickPosition);
                // Kept in a field because the photo comes back later through the host activity to
                // callUpdateContactImage, which writes it onto this contact.
                ContactManagerDialog.this.contact = contact;
                UtilsImages.changeContactImageInit(getActivity(), contact, listener);
                // Returning true consumes the long press, so the normal tap handler does not also
                // run.
                return true;
            }
        };
    }

    protected void deleteContact(Contact contact) {
    	// In the shared mode the contact is removed from every active child account, with one
    	// server delete request per account using the same contact id.
    	if (state == State.PARENT_SHARED_CONTACTS) {
	    	List<ChildAccount> childAccounts = new DB(getActivity()).getActiveChildAccounts();
	    	for (ChildAccount childAccount : childAccounts) {
	        	callWebserviceDeleteContact(contact.getContactId());
	            new ContactDB(getActivity()).deleteContact(childAccount, contact);
			}
    	} else {
	    	callWebserviceDeleteContact(contact.getContactId());
	        new ContactDB(getActivity()).deleteContact(childAccount, contact);
    	}
    }

    private void callGetContacts() {
        // Raised before onResume runs so the progress dialog starts there; childAccount must be
        // set, as it is right before this call.
        displayLoadingDialog = true;
        PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo(childAccount.getUsername(), childAccount.getPassword());
        new BelneLorSoapCall(this, propertyInfo, 7);
    }

    private void callWebserviceDeleteContact(String contactId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Deletion is sent with the parent's credentials from default preferences; a missing entry
        // is sent as an empty string.
        PropertyInfo[] deleteContactPropertyInfo = BelneLorPropertyInfoRequest.getDeleteContactPropertyInfo(preferences.getString("parents_username_new", ""),
                preferences.getString("parents_password_new", ""), contactId);
        new BelneLorSoapCall(this, deleteContactPropertyInfo, 38);
    }

    public void callUpdateContactImage(Bitmap photo) {
        // Scales the photo to a width of 80 before encoding it as a Base64 PNG.
        Bitmap scaled = UtilsImages.scaleToFitWidth(photo, 80);
        String sBitmap = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG, scaled, true);
        // Needs the contact stored by the long-press handler or restored in onCreate.
        contact.setContactPhoto(sBitmap);
        contact.setChildUpdatedPhoto(true);
        synchronized (LOCK) {
        	if (state == State.PARENT_SHARED_CONTACTS) {
	    		List<ChildAccount> childAccounts = new DB(getActivity()).getActiveChildAccounts();
	        	for (ChildAccount childAccount : childAccounts) {
	        		new ContactDB(getActivity()).updateContact(childAccount, contact);
				}
	    	} else {
	        	new ContactDB(getActivity()).updateContact(childAccount, contact);
	    	}
	        if (getDialog() != null) {
	            initLayout(getDialog());
	        } else {
	            initLayout(getView());
	        }
	        // The server upload happens only for contacts that are not a parent or sibling, when
	        // editing is allowed and a child account is set; in the shared mode the change stays
	        // local.
	        if (!contact.isParentOrSibling() && canEditContacts) {
	        	if (childAccount != null) callWebserviceUpdatePhoto(sBitmap);
	        }
        }
    }

    private void callWebserviceUpdatePhoto(String sBitmap) {
        // Sent with the child's credentials and the contact's server id.
        PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getUpdateContactPhotoRequestPropertyInfo(childAccount.getUsername(), childAccount.getPassword(),
                contact.getContactId(), sBitmap);
        new BelneLorSoapCall(this, propertyInfo, 8);
    }

    @Override
    public void postSoapCall(SoapObject object, int callType) {
        switch (callType) {
            // The call types here match the numbers passed to BelneLorSoapCall: 7 for get
            // contacts, 8 for photo update and 38 for delete.
            case 7:
                BelneLorSoapResponse resp = new BelneLorSoapResponse(getActivity(), object);
                ArrayList<Contact> contacts = resp.getContactsResponse();
                synchronized (LOCK) {
                    // Merges the server list into the local database for this dialog's child
                    // account, then rebuilds the grid from the result.
                    UtilsModel.mergeContacts(getActivity(), childAccount, contacts);
                    initLayout(getDialog());
                }
                // Clearing the flag stops onResume from reopening the progress dialog once the
                // contacts have loaded.
                displayLoadingDialog = false;
                MyProgressDialog.stop();
                break;
            case 8:
                BelneLorSoapResponse resp2 = new BelneLorSoapResponse(getActivity(), object);
                // The response is parsed but its result is not used, and the grid is not rebuilt.
                resp2.getUpdateContactPhotoResponse();
                break;
            case 38:
                BelneLorSoapResponse resp3 = new BelneLorSoapResponse(getActivity(), object);
                resp3.getDeleteContactResponse();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes the contact-manager flag that onActivityCreated set on this host activity in the
        // parent modes.
        if (getActivity() instanceof ManageChildAccountActivity) {
            ((ManageChildAccountActivity) getActivity()).setIsContactManager(false);
        }
        super.onDismiss(dialog);
    }
}
