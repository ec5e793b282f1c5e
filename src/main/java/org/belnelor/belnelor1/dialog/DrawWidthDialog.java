/*
 * Shows a translucent popup of five PaintButtons, each drawing one of the WIDTHS line widths, and
 * reports the tapped width to the listener given by setup before closing. onCreateDialog themes
 * the popup, gives each button its width and makes this fragment the click handler for all five.
 * onClick maps the button id back to the same WIDTHS index, so setup must be called before a tap
 * for any width to be delivered.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.view.PaintButton;

public class DrawWidthDialog extends DialogFragment implements View.OnClickListener{
	public static final String TAG = "Draw Width Dialog";
	
	private OnWidthSelectedListener callback;
	
	/**
	 * Widths in button order: button1 gets index 0 through button5 index 4, and onClick must use
	 * the same mapping, so adding a width needs a matching button in dialog_draw_width and a new
	 * case in onClick.
	 */
	public static final int WIDTHS[] = {0,5,10,15,20};
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_draw_width);
		LinearLayout llPopup = (LinearLayout) dialog.findViewById(R.id.llPopup);
		// The background is picked by indexing Globals.popupBgArray with the selected theme
		// number, so that array needs an entry for every theme value.
		llPopup.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
		
		PaintButton paintButton = (PaintButton) dialog.findViewById(R.id.button1);
		paintButton.setLineWidth(WIDTHS[0]);
		paintButton.setOnClickListener(this);
		
		paintButton = (PaintButton) dialog.findViewById(R.id.button2);
		paintButton.setLineWidth(WIDTHS[1]);
		paintButton.setOnClickListener(this);
		
		paintButton = (PaintButton) dialog.findViewById(R.id.button3);
		paintButton.setLineWidth(WIDTHS[2]);
		paintButton.setOnClickListener(this);
		
		paintButton = (PaintButton) dialog.findViewById(R.id.button4);
		paintButton.setLineWidth(WIDTHS[3]);
		paintButton.setOnClickListener(this);
		
		paintButton = (PaintButton) dialog.findViewById(R.id.button5);
		paintButton.setLineWidth(WIDTHS[4]);
		paintButton.setOnClickListener(this);
		
		return dialog;
	}
	
	/**
	 * Gives the listener told of the tapped width. A dialog the system recreates has lost it, and
	 * then only closes.
	 */
	public void setup(OnWidthSelectedListener listener){
		callback = listener;
	}
	@Override
	public void onClick(View v) {
		if (callback == null) {
			dismiss();
			return;
		}
		// For example, a tap on button3 sends WIDTHS[2], which is 10, then dismisses; a view id
		// outside the five cases does nothing and leaves the dialog open.
		switch (v.getId()) {
		case R.id.button1:
			callback.onWidthSelected(WIDTHS[0]);
			dismiss();
			break;
		case R.id.button2:
			callback.onWidthSelected(WIDTHS[1]);
			dismiss();
			break;
		case R.id.button3:
			callback.onWidthSelected(WIDTHS[2]);
			dismiss();
			break;
		case R.id.button4:
			callback.onWidthSelected(WIDTHS[3]);
			dismiss();
			break;
		case R.id.button5:
			callback.onWidthSelected(WIDTHS[4]);
			dismiss();
			break;

		}
	}
	
	public interface OnWidthSelectedListener{
		public void onWidthSelected(int value);
	}
	
}
