/*
 * Shows a themed popup confirming an avatar change, which the user closes with its OK button.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Globals;

public class AvatarUpdatedDialog extends DialogFragment {

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		
		//setting custom layout to dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before findViewById below can find llPopup and tvOk.
		dialog.setContentView(R.layout.avatar_updated_layout);
		
		dialog.show();
		// Set background of popup
		LinearLayout llPopupLayout = (LinearLayout) dialog.findViewById(R.id.llPopup);
		// Both backgrounds come from the Globals arrays at the index of the selected theme, so
		// they follow the user's theme setting.
		llPopupLayout.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
				
		// Sets background of OK button
		TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
		tvOk.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
				
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the Dialog instance captured above directly.
				dialog.dismiss();
			}
		});
		
		
		return dialog;
	}

}
