/*
 * Shows a themed one-button popup with the message passed to setup and closes when OK is tapped.
 * The message is read only in onCreateDialog, so setup must come first; a message set afterwards
 * is not shown.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Globals;

public class EmailSentDialog extends DialogFragment {

	private String message;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_email_sent);
		
		LinearLayout llPopup = (LinearLayout) dialog.findViewById(R.id.llPopup);
		llPopup.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
		
		TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
		tvOk.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);

		TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
		tvDesc.setText(message);
		
		
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});

		// The early show is skipped for a finishing activity, and a BadTokenException is ignored
		// so the dialog is still returned.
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

}
