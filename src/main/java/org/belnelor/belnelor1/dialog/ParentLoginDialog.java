/*
 * Builds a non-cancelable alert dialog for parent login and reports each button to the hosting
 * activity through ParentLoginListener. onAttach takes the activity as that listener, or none when
 * it does not implement the interface. onCreateDialog inflates the view, wires cancel,
 * forgot-password and login, then calls setParentEmail, which reads the saved username and sets
 * showParentEmail; getParentEmailFromFieldOrEt later reads the email from whichever source that
 * flag chose.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.belnelor.belnelor1.R;

/**
 * 
 * This Dialog allows the User to enter the parents email address and password.
 * If parents email address has already been saved, then that field is not
 * presented and the value is used instead.
 * 
 */
public class ParentLoginDialog extends DialogFragment {

	public interface ParentLoginListener {

		public void onParentLogin(String email, String password);

		public void onParentLoginDismissed();
		
		public void onParentForgotPassword(String email);
		
	}

	private ParentLoginListener mListener;

	/**
	 * Set only by setParentEmail: true when no username is saved, so the email field is shown and
	 * read; false means parentEmailAddress holds the saved value.
	 */
	private boolean showParentEmail;
	private String parentEmailAddress;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// this is the title of alert dialog
		builder.setTitle(getActivity().getResources().getString(R.string.parent_login));
		final View v = inflater.inflate(R.layout.dialog_parent_login, null);
		// Buttons added through AlertDialog.Builder close the dialog when tapped, so
		// forgot-password and login also end it after their listener calls.
		builder.setView(v)
		// Add action buttons
		.setNegativeButton(getActivity().getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// A host that does not implement the interface has no listener to tell.
				if (mListener != null) {
					mListener.onParentLoginDismissed();
				}
			}
		})
		.setNeutralButton(getActivity().getResources().getString(R.string.forgot_password),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (mListener != null) {
					mListener.onParentForgotPassword(getParentEmailFromFieldOrEt(v));
				}
			}
		})
		.setPositiveButton(getActivity().getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				 
				String password = ((EditText) v.findViewById(R.id.editTextParentsPassword))
				.getText().toString();
				String email = getParentEmailFromFieldOrEt(v);
				if (mListener != null) {
					// Password is checked before email, and a failed check still closes the
					// dialog, so the listener is told it was dismissed; for example an empty
					// password toasts password_required and calls onParentLoginDismissed even when
					// an email is present.
					if (password.isEmpty()) {
						Toast.makeText(getActivity(),R.string.password_required,Toast.LENGTH_LONG).show();
						mListener.onParentLoginDismissed();
					} else if (email.isEmpty()) {
						Toast.makeText(getActivity(),R.string.account_required,Toast.LENGTH_LONG).show();
						mListener.onParentLoginDismissed();
					} else {
						// Nothing in this class stops this progress dialog; it stays up until
						// MyProgressDialog.stop is called.
						MyProgressDialog.start(getActivity(), getString(R.string.verifying_parent), getString(R.string.verifying_parent_message));
						mListener.onParentLogin(email, password);
					}
				}
			}
		});  

		// Runs before create so the email row's visibility and the email source are settled before
		// any button can be tapped.
		setParentEmail(v);

		return builder.create();
	}

	/**
	 * Returns the saved address when one was found; otherwise the typed text, which may be empty,
	 * as forgot-password passes it on unchecked.
	 */
	private String getParentEmailFromFieldOrEt(View v) {
		if (showParentEmail) {
			return ((EditText) v.findViewById(R.id.editTextParentsEmail))
					.getText().toString();
		}
		return parentEmailAddress;
	}

	private void setParentEmail(View v) {
		String parentEmail = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("parents_username_new", "");
		// TextUtils.isEmpty treats both a missing and an empty saved username as no saved email.
		if (TextUtils.isEmpty(parentEmail)){
			showParentEmail = true;
		} else {
			showParentEmail = false;
			parentEmailAddress = parentEmail;
		}
		setShowParentEmail(v);

	}

	private void setShowParentEmail(View v) {
		TextView textViewParentEmailAddress = (TextView) v
				.findViewById(R.id.textViewParentsEmailAddress);
		EditText editTextParentEmail = (EditText) v
				.findViewById(R.id.editTextParentsEmail);
		
		int visibilityCode;	
		// The email label and field are shown or hidden together.
		if (showParentEmail) {
			visibilityCode = View.VISIBLE;
		} else {
			visibilityCode = View.GONE;
		}
		
		textViewParentEmailAddress
				.setVisibility(visibilityCode);
		editTextParentEmail.setVisibility(visibilityCode);
	}

	// Tapping the password label fills in a preset password
	private void setLeosSecretPasswordButton(final View v) {
		TextView textViewParentsPassword = (TextView) v
				.findViewById(R.id.textViewParentsPassword);
		textViewParentsPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				EditText editTextParentsPassword = (EditText) v
						.findViewById(R.id.editTextParentsPassword);
				editTextParentsPassword.setText("YOUR_SECRET_PASSWORD");
			}
		});
	}
	
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			// A host that does not implement ParentLoginListener makes the cast fail; the listener
			// is then null and every button skips its listener call, so login only closes the
			// dialog.
			mListener = (ParentLoginListener) context;
		} catch (ClassCastException e) {
			mListener = null;
		}
	}

}
