/*
 * Shows a plain one-button popup with the message stored by setup and closes when OK is tapped;
 * unlike the themed popups it sets no theme background. setup must run before onCreateDialog for
 * the message to appear.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.belnelor.belnelor1.R;

public class LoginStatusDialog extends DialogFragment {
	private String message;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_status_layout);

		TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);

		TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);

		tvDesc.setText(message);

		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Skipped while the activity is finishing; a BadTokenException is ignored so the dialog is
		// still returned.
		if (!getActivity().isFinishing()) {
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
			}
		}

		return dialog;
	}
	
	public void setup(String message) {
		this.message = message;
	}

}
