/*
 * Shows a themed popup with a title, a description and one text field, and hands the field's text
 * to a listener when OK is tapped, while Cancel only closes. setup stores the title, message and
 * listener that onCreateDialog reads, so setup has to run before the dialog is created; values set
 * later are not shown.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Globals;

public class ETTVDialog extends DialogFragment {
	private OnOKClickListener callback;
	private String title;
	private String message;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_folder_layout);

		LinearLayout llPopup = (LinearLayout) dialog.findViewById(R.id.llPopup);
		llPopup.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
		TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
		tvOk.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
		tvCancel.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);

		final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		final TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
		final EditText etFolderName = (EditText) dialog
				.findViewById(R.id.etFolderName);

		tvDesc.setText(message);
		tvTitle.setText(title);
		
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK does nothing while the field is empty or no listener is set, so the dialog
				// stays open; otherwise it closes first and then passes the text, so the listener
				// runs with the dialog already dismissed.
				if(callback!=null && !etFolderName.getText().toString().isEmpty()){
					dialog.dismiss();
					callback.onOKClicked(etFolderName.getText().toString());
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The dialog is shown here as well as by the fragment; a finishing activity skips this,
		// and a BadTokenException from an invalid window is swallowed so creation still returns
		// the dialog.
		if (!getActivity().isFinishing()) {
			try{
			dialog.show();
			}catch (WindowManager.BadTokenException e) {
			}
		}
		
		return dialog;
	}
	
	public void setup(String title, String message, OnOKClickListener listener){
		this.title=title;
		this.message=message;
		this.callback=listener;
	}
	
	public interface OnOKClickListener {
		public void onOKClicked(String folderText);
	}

}
