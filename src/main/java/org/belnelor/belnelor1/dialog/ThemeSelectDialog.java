/*
 * Lets the user choose a theme from a grid of the colors in Globals.actionBarColor. The panel
 * background and the round preview image follow the currently selected theme index, and Cancel
 * dismisses the dialog. The grid adapter receives the dialog, the activity and the color array, so
 * the per-item selection is handled inside SelectThemeGridAdapter rather than by the grid's item
 * listener.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.adapter.SelectThemeGridAdapter;
import org.belnelor.belnelor1.util.Globals;

public class ThemeSelectDialog extends DialogFragment{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog=new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.color_select_layout);
		dialog.show();
		LinearLayout llReport=(LinearLayout)dialog.findViewById(R.id.llReport);
		llReport.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
		CircleImageView ivAvatarCamera=(CircleImageView)dialog.findViewById(R.id.ivAvatarCamera);
		ivAvatarCamera.setImageResource(Globals.actionBarColor[Globals.getSelectedTheme(getActivity())]);
		View rvCancel=dialog.findViewById(R.id.rvCancel);
		rvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		GridView gvTheme=(GridView)dialog.findViewById(R.id.gvTheme);
		// The dialog itself is handed to the adapter along with the color array, one grid cell per
		// entry.
		SelectThemeGridAdapter adapter=new SelectThemeGridAdapter(dialog, getActivity(), Globals.actionBarColor);
		gvTheme.setAdapter(adapter);
		gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		return dialog;
	}
	
}
