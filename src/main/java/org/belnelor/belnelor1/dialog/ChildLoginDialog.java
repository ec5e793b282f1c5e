/*
 * Child login screen: it takes an email or a stored username plus a password, checks them and
 * hands them to the host activity. The host must implement ChildLoginListener, which is read in
 * onAttach; otherwise the login button only hides the keyboard. When a child username is stored,
 * the email field is hidden and the stored value is used. The dialog can't be cancelled, and Back
 * finishes the whole activity. The email's domain decides whether login goes ahead, a message
 * dialog appears or the parent login dialog opens.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.CreateParentAccountActivity;
import org.belnelor.belnelor1.util.Globals;

public class ChildLoginDialog extends DialogFragment {
	/**
	 * Set from the host activity in onAttach; null when the activity does not implement the
	 * interface.
	 */
	private ChildLoginListener mListener;
	/**
	 * Both are set by setChildEmail while the dialog is built, before any click can read them.
	 */
	private boolean showChildEmail;
	private String childEmailAddress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside and Back can't close it; Back is handled by the key listener below
		// instead.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Hide keyboard once dialog is shown
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back closes the host activity and the event is consumed, so Back never
					// simply dismisses the dialog.
					getActivity().finish();
					return true;
				}
				return false;
			}
		});
	
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_child_login, null);
		
		dialog.setContentView(view);
		
		View tvSignUp = view.findViewById(R.id.tvSignUp);
		tvSignUp.setOnClickListener(new View.OnClickListener() {
			// Opens parent account creation without dismissing this dialog.
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), CreateParentAccountActivity.class);
				startActivity(i);
			}
		});
		
		View button = view.findViewById(R.id.btnLogin);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Globals.hideSoftKeyboard(getActivity());	
					
				EditText etPassword = (EditText) view.findViewById(R.id.etChildPassword);
				String userPassword = etPassword.getText().toString();
				
				// Comes from the field when it is shown, otherwise from the stored username.
				String emailAddress = getChildEmailFromFieldOrEt(view);
				
				if(mListener != null) {
					
					// check for valid child / parent emails
					if(emailAddress.isEmpty() && userPassword.isEmpty()) {
						LoginStatusDialog dialog = new LoginStatusDialog();
						dialog.setup(getString(R.string.fields_required));
						dialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
						
					} else if (emailAddress.isEmpty()) {
						LoginStatusDialog dialog = new LoginStatusDialog();
						dialog.setup(getString(R.string.email_required));
						dialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
						
					} else if (userPassword.isEmpty()) {
						LoginStatusDialog dialog = new LoginStatusDialog();
						dialog.setup(getString(R.string.password_required));
						dialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
						
					} else if (emailAddress.isEmpty()) {
						LoginStatusDialog dialog = new LoginStatusDialog();
						dialog.setup(getString(R.string.account_required));
						dialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
						
					} else if ((!emailAddress.contains("@childmail.example")
							&& !emailAddress.contains("@juniormail.example") 
							&& emailAddress.contains("@"))){
						
						ParentLoginDialogNew dialog = new ParentLoginDialogNew();
						dialog.setup(getString(R.string.parent_login_to_website_new));
						dialog.show(getActivity().getSupportFragmentManager(),"parentLoginDialogNew");
						
					} else if (emailAddress.contains("@childmail.example") 
							&& !emailAddress.contains("@juniormail.example")) {
						LoginStatusDialog dialog = new LoginStatusDialog();
						dialog.setup(getString(R.string.child_login_to_username));
						dialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
						
					} else {
				
						// The progress dialog starts before the listener is called and is not
						// stopped in this class.
						MyProgressDialog.start(getActivity(), getString(R.string.verifying_child), getString(R.string.verifying_parent_message));
						mListener.onChildLogin(emailAddress, userPassword);
					}
					
				}
			}
		});
		
		setChildEmail(view);
		
		return dialog;
	}
	
	private String getChildEmailFromFieldOrEt(View view) {
		if(showChildEmail) {
			EditText etUsername = (EditText) view.findViewById(R.id.etChildEmail);
			String emailAddress = etUsername.getText().toString();
			return emailAddress;
		} else {
			return childEmailAddress;
		}
	}

	private void setChildEmail(View view) {
		// An empty or missing stored username means the email must be typed; otherwise the field
		// is hidden and the stored value is used.
		String childUsername = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("child_username_new", "");
		if(TextUtils.isEmpty(childUsername)) {
			showChildEmail = true;
		} else {
			showChildEmail = false;
			childEmailAddress = childUsername;
		}
		setShowChildEmail(view);
	}
	
	private void setShowChildEmail(View v) {
		EditText etEmail = (EditText) v.findViewById(R.id.etChildEmail);
		// GONE removes the field from the layout rather than leaving a blank gap.
		etEmail.setVisibility(showChildEmail ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (ChildLoginListener) activity;
		} catch (ClassCastException e) {
			mListener = null;
		}
	}
	
	public interface ChildLoginListener {
		public void onChildLogin(String emailAddress, String userPassword);

		public void onChildForgotPassword(String emailAddress);

		public void onChildLoginDismissed();
	}
}
