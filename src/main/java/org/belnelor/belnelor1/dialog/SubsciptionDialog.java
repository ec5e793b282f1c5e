/*
 * Non-cancelable fragment popup whose only button starts MainActivity. setCancelable(false) in
 * onCreate keeps back presses and outside touches from closing it. The click handler does not
 * dismiss the fragment; it launches the activity from the fragment's own context.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.MainActivity;

public class SubsciptionDialog extends DialogFragment{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCancelable(false);
	}
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_subscription, null);
		dialog.setContentView(layout);
		
		layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				SubsciptionDialog.this.startActivity(new Intent(getActivity(),MainActivity.class));
			}
		});
		
		return dialog;
	}
	
	
	

}
