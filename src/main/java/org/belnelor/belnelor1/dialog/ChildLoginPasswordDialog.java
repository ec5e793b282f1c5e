/*
 * Shows a full-screen password prompt that cannot be cancelled, for the first active child account
 * in the database. It checks the typed password against the one saved in default shared
 * preferences. A match shows a progress dialog, starts TabsActivity with the selected account's
 * serial and finishes the host activity. An empty or wrong entry opens a LoginStatusDialog. Logout
 * deletes that account, clears the saved username and reports "logout" to the host through the
 * listener set in onAttach.
 */
package org.belnelor.belnelor1.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.SplashActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;

public class ChildLoginPasswordDialog extends DialogFragment {

	/**
	 * Null when the host activity does not implement ChildLoginListener, and then the login button
	 * ignores taps.
	 */
	private ChildLoginDialog.ChildLoginListener mListener;

    /**
     * Both are read from preferences in onCreateDialog and default to "" when the key is absent;
     * childPassword is the only value a typed password is compared with.
     */
    String childUsername,childPassword;
	List<ChildAccount> childAccounts;

	CircleImageView ivAvatar;
	TextView tvUserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops outside touches and the back key from dismissing the dialog, so back is left to
		// the key listener below.
		setCancelable(false);
	}

	@Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        childUsername = sharedPrefs.getString("child_username_new","");
		childPassword = sharedPrefs.getString("child_password_new","");

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Consuming back keeps the dialog from closing alone; finishing the activity
				// closes the whole screen behind it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().finish();
					return true; // Don't go back on back press
				} else
					return false;
			}
		});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_password_child_login,
				null);

		dialog.setContentView(view);

        // Opened with the static SplashActivity context rather than this fragment's activity.
        DB db=new DB(SplashActivity.context);
        childAccounts=db.getActiveChildAccounts();

		ivAvatar=(CircleImageView)view.findViewById(R.id.ivAvatar);

        tvUserName=(TextView)view.findViewById(R.id.tvUserName);

		// Must run after ivAvatar and tvUserName are found, because it writes into them.
		showFirstChildAccount();

		view.findViewById(R.id.btnLogout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(childAccounts.isEmpty()){
							return;
						}

						// Re-selects index 0, so logout always removes the account shown on
						// screen; the empty case has already returned above.
						AppFields.setSelectedChildAccount(childAccounts.get(0));
						if(childAccounts.size()>0) {
							ChildAccount selectChildAccount=AppFields.getSelectedChildAccount();
							DB db=new DB(getActivity());
							db.deleteChildAccountByUsername(selectChildAccount);
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.context);
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // Only the username key is blanked; the saved password entry is left
                            // as it is.
                            editor.putString("child_username_new", "");
                            editor.commit();
						}
						mListener.onChildLogin("logout", "logout");
					}
				});
		view.findViewById(R.id.btnLogin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

                        Globals.hideSoftKeyboard(getActivity());

                        // Looks the field up in the inflated view captured from onCreateDialog on
                        // each tap.
                        EditText etPassword=(EditText)view.findViewById(R.id.etChildPassword);

                        String password=etPassword.getText().toString();


						if (mListener != null) {

							// Checked before the comparison, so with a saved password of "" an
							// empty entry still gets the password-required message instead of
							// logging in.
							if (password.isEmpty()) {
                                LoginStatusDialog loginStatusDialog = new LoginStatusDialog();
                                loginStatusDialog.setup(getString(R.string.password_required));
                                loginStatusDialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
								return;
							}

							if(password.equals(childPassword)){

								// --Create Progress Dialog--//
								MyProgressDialog.start(getActivity(), getString(R.string.loading),
										getString(R.string.please_wait));

								Intent intent = new Intent(getActivity(),
										TabsActivity.class);
								// With no active accounts nothing was selected, and TabsActivity
								// starts without the extra.
								if (AppFields.getSelectedChildAccount() != null)
									intent.putExtra("selectedChildAccount", AppFields
											.getSelectedChildAccount().getSerial());
								getActivity().startActivity(intent);
								getActivity().finish();

							}
							else{
                                LoginStatusDialog loginStatusDialog = new LoginStatusDialog();
                                loginStatusDialog.setup(getString(R.string.invalid_pass));
                                loginStatusDialog.show(getActivity().getSupportFragmentManager(), "loginStatusDialog");
							}

						}
					}

				});

		return dialog;
	}

	private void showFirstChildAccount() {
		// With no active accounts, the name and avatar keep whatever the layout defines.
		if (childAccounts.isEmpty()||childAccounts.size()==0) {
			return;
		}
        AppFields.setSelectedChildAccount(childAccounts.get(0));
        // Concatenating with "" shows a null username as the text "null" instead of throwing.
        tvUserName.setText(""+childAccounts.get(0).getUsername());
        String strAvatar=childAccounts.get(0).getBase64Photo();

        // A null photo skips loading, leaving the layout's default image.
        if(strAvatar!=null)
            UtilsImages.setPicWithViewTreeObserver(ivAvatar,strAvatar,getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A failed cast is caught and leaves the listener null instead of stopping the attach.
			mListener = (ChildLoginDialog.ChildLoginListener) activity;
		} catch (ClassCastException e) {
			mListener = null;
		}
	}
}
