/*
 * Collects an email address and an optional name, sends them to the SOAP web service and at once
 * inserts a matching temporary contact into the local contact database. The fragment's arguments
 * pick one of two modes. In single-account mode, one child account is resolved in
 * onActivityCreated from its serialized form. In shared mode, the contact goes to every active
 * child account, and the web call uses the parent's stored credentials. The Add button hides the
 * dialog while the request runs; postSoapCall, keyed by the call id given to BelneLorSoapCall,
 * stops the progress dialog and dismisses, and onDismiss then hands control back to the target
 * fragment.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.Utils;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AddContactDialog extends DialogFragment implements SoapCall.OnSoapCallCompleteListener {
	
	public static final String TAG = "AddContactDialog";
	public static final boolean DEBUG = false;
	
	/**
	 * Argument keys; the account travels as a ChildAccountSerial so it can be put in the Bundle
	 * and kept with the fragment's arguments.
	 */
	private static final String KEY_SHARED_CONTACT = "sharedContact";
	private static final String KEY_CHILD_ACCOUNT = "childAccount";
	
	/**
	 * Both are set from the arguments in onActivityCreated; childAccount stays null in shared
	 * mode, where only the shared branch of addContact runs.
	 */
	private boolean addSharedContact;
	private ChildAccount childAccount;
	
	EditText etEmail;
	EditText etName;
	
	/**
	 * Factory for shared mode: it sets only the flag, so no child account is stored and the web
	 * call uses the parent's login.
	 */
	public static AddContactDialog getInstanceShared() {
		AddContactDialog dialog = new AddContactDialog();
		Bundle arguments = new Bundle();
		arguments.putBoolean(KEY_SHARED_CONTACT, true);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	/**
	 * Defaults addSharedContact to false
	 * @param account
	 * @return
	 */
	public static AddContactDialog getInstance(ChildAccount account) {
		AddContactDialog dialog = new AddContactDialog();
		Bundle arguments = new Bundle();
		arguments.putBoolean(KEY_SHARED_CONTACT, false);
		
		// The serializable form goes into the arguments instead of the account itself;
		// onActivityCreated turns it back into a ChildAccount.
		ChildAccountSerial serial = account.getSerial();
		arguments.putSerializable(KEY_CHILD_ACCOUNT, serial);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		if(arguments != null) {
			// A missing flag reads as false, so arguments without it behave like single-account
			// mode.
			addSharedContact = arguments.getBoolean(KEY_SHARED_CONTACT, false);
			ChildAccountSerial serial = (ChildAccountSerial) arguments.getSerializable(KEY_CHILD_ACCOUNT);
			
			// Shared-mode arguments carry no serial, so childAccount is left null there.
			if(serial != null) {
				childAccount = serial.getChildAccount(getActivity());
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_add_contact, null);
		
		LinearLayout llCustomEmail = (LinearLayout) view.findViewById(R.id.llCustomEmail);
		// The selected theme index picks entries from the Globals drawable arrays, so the popup,
		// close icon and button follow the user's theme.
		llCustomEmail.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
		
		CircleImageView ivClose = (CircleImageView) view.findViewById(R.id.ivClose);
		ivClose.setImageResource(Globals.actionBarColor[Globals.getSelectedTheme(getActivity())]);
		
		etEmail = (EditText) view.findViewById(R.id.editTextCustomEmail);
		etName = (EditText) view.findViewById(R.id.editTextName);
		
		Button buttonAddContact = (Button) view.findViewById(R.id.buttonAddContact);
		buttonAddContact.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
		
		
		View viewRvCancel = view.findViewById(R.id.rvCancel);
		viewRvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		buttonAddContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String email = etEmail.getText().toString();
				String name = etName.getText().toString();
				// On an invalid address nothing else happens, and the dialog stays open with the
				// input intact.
				if(Utils.validEmailOrToast(getActivity(), email)) {
					// hide rather than dismiss keeps onDismiss from firing, so the return to the
					// target fragment waits until postSoapCall dismisses after the response.
					dialog.hide();
					MyProgressDialog.start(getActivity(), "Loading", "Please wait ...");
					addContact(email, name);
					// The fields are cleared only after addContact has received the strings, so
					// the request is unaffected.
					etEmail.setText("");
					etName.setText("");
				}
			}
		});
		
		dialog.setContentView(view);
		
		return dialog;
	}
	
	/**
	 * Sends the contact to the webservice and adds it to the local DB
	 * without waiting for the response.
	 */
	protected void addContact(String email, String name) {
		
		if(addSharedContact) {
			// The request goes out first, but the local inserts below don't wait for its result.
			callWebserviceAddSharedContact(name, email);
			
			// add shared contact for each child account
			DB db = new DB(getActivity());
			java.util.List<ChildAccount> childAccounts = db.getActiveChildAccounts();
			// A separate temporary contact is created for each active account; with no active
			// accounts, only the web call is made.
			for(ChildAccount childAccount : childAccounts) {
				Contact sharedContact = Contact.createTempContact(getActivity(), childAccount, email, name);
				ContactDB contactDB = new ContactDB(getActivity());
				contactDB.addContact(childAccount, sharedContact);
			}
		} else {
			callWebserviceAddContact(name, email);
			
			Contact newContact = Contact.createTempContact(getActivity(), childAccount, email, name);
			ContactDB contactDB = new ContactDB(getActivity()); 
			contactDB.addContact(childAccount, newContact);
		}
	}
	
	private void callWebserviceAddContact(String name, String email) {
		// use childAccount username and password
		String username = childAccount.getUsername();
		String password = childAccount.getPassword();
		PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getAddContactPropertyInfo(username, password, name, email);
		// Call id 36 is handed back to postSoapCall, which uses it to pick the add-contact
		// response handling.
		new BelneLorSoapCall(this, propertyInfo, 36);
	}
	
	private void callWebserviceAddSharedContact(String name, String email) {
		// use parent login account ie parents_username_new / parents_password_new
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Missing preferences give empty strings, which are sent unchanged as the credentials.
		String username = prefs.getString("parents_username_new", "");
		String password = prefs.getString("parents_password_new", "");
		PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getAddSharedContactPropertyInfo(username, password, name, email);
		// Id 37 routes the response to the shared-contact branch of postSoapCall.
		new BelneLorSoapCall(this, propertyInfo, 37);
	}

	@Override
	public void postSoapCall(SoapObject response, int callId) {
		// Ids other than 36 and 37 fall to default and are ignored.
		switch (callId) {
		
		case 36: {
			BelneLorSoapResponse r = new BelneLorSoapResponse(getActivity(), response);
			r.getAddContactResponse();
			// getString and the Toast need the attached activity, so they run only while the
			// fragment is added.
			if (isAdded())
				Toast.makeText(getActivity(), getString(R.string.added_contact), Toast.LENGTH_SHORT).show();
			// Call 36 stops the progress dialog and dismisses even when not added; call 37 stops
			// it too but dismisses only inside the guard.
			MyProgressDialog.stop();
			// Dismissing here triggers onDismiss, which notifies the target fragment.
			this.dismiss();
			break;
		}
		
		case 37: {
			BelneLorSoapResponse r = new BelneLorSoapResponse(getActivity(), response);
			r.getAddSharedContactResponse();
			MyProgressDialog.stop();
			if (isAdded()) {
				Toast.makeText(getActivity(), getString(R.string.added_contact), Toast.LENGTH_SHORT).show();
				this.dismiss();
			}
			break;
		}

		default:
			break;
		}		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		try {
			// The target fragment is a ContactManagerDialog or a ContactManagerDialogNew; a missing
			// target is caught and only logged, so dismissal itself always completes.
			if (getTargetFragment() instanceof ContactManagerDialog) {
				((ContactManagerDialog) getTargetFragment()).returnFromAddContact();
				// Returning here skips the cast to ContactManagerDialogNew, which would throw
				// ClassCastException for this target.
				return;
			}
			ContactManagerDialogNew frag = (ContactManagerDialogNew) getTargetFragment();
			frag.returnFromAddContact();
			
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
