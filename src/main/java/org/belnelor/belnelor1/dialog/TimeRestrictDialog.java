/*
 * Blocking notice that closes the tab screen, reached through the static TabsActivity.activity,
 * when the user taps OK or presses back. setup must supply the text before the fragment is shown,
 * because onCreateDialog reads the field directly. onSaveInstanceState stores it under
 * KEY_MESSAGE, so a recreated instance shows the same text.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.TabsActivity;

public class TimeRestrictDialog extends DialogFragment{

	private static final String KEY_MESSAGE = "message";
	private String message;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A dialog the system recreates gets its message back from the saved state.
		if (savedInstanceState != null) {
			message = savedInstanceState.getString(KEY_MESSAGE);
		}
		final Dialog dialog=new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.time_restrict_layout);
		TextView tvOk=(TextView)dialog.findViewById(R.id.tvOk);
		TextView tvDesc=(TextView)dialog.findViewById(R.id.tvDesc);
		tvDesc.setText(message);
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tab activity is finished before this dialog is dismissed, so OK leaves that
				// screen and does not just close the popup.
				TabsActivity.activity.finish();
				dialog.dismiss();
			}
		});
		if (!getActivity().isFinishing()) {
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
			}
		}
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                // Back is consumed by returning true, so it finishes the tab activity instead of
                // reaching the dialog's own back handling. Every other key returns false and
                // passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	TabsActivity.activity.finish();
                	return true;
                }
                return false;
            }
        });
		return dialog;
	}

	public void setup(String message) {
		this.message = message;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_MESSAGE, message);
	}
	
	

}
