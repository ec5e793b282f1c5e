/*
 * Keeps the message given to setup across recreation: onSaveInstanceState stores it under
 * KEY_MESSAGE and onCreateDialog reads it back before filling the text view, so a recreated dialog
 * shows the same text. The dialog is also shown early from onCreateDialog, skipped for a finishing
 * activity.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.CreateParentAccountActivity;

/**
 * Message dialog whose login button closes it and opens CreateParentAccountActivity.
 */
public class ParentLoginDialogNew extends DialogFragment {

	private static final String KEY_MESSAGE = "message";
	private String message;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A dialog the system recreates gets its message back from the saved state.
		if (savedInstanceState != null) {
			message = savedInstanceState.getString(KEY_MESSAGE);
		}
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_parent_login_new);
		TextView tvLogin = (TextView) dialog.findViewById(R.id.tvLogin);
		TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
		tvDesc.setText(message);
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(getActivity(), CreateParentAccountActivity.class));
			}
		});
		// A BadTokenException here is ignored so creation still returns the dialog.
		if (!getActivity().isFinishing()) {
			try{
			dialog.show();
			}catch (WindowManager.BadTokenException e) {
			}
		}
		return dialog;
	}

	public void setup(String message) {
		this.message = message;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null message is saved as null and restores as null, leaving the description empty.
		outState.putString(KEY_MESSAGE, message);
	}
	

}
