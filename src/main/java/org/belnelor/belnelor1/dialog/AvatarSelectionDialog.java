/*
 * Shows a grid of avatar images, from the male or female set named in the arguments, and returns
 * the tapped one as a Bitmap. Arguments must be set before the fragment is created. setup must be
 * called before the dialog is built, because initLayout attaches whatever listener exists at that
 * point.
 */
package org.belnelor.belnelor1.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.adapter.AvatarSelectionAdapter;

public class AvatarSelectionDialog extends DialogFragment {
	
	/**
	 * Values for MF_KEY, passed to the adapter to choose the avatar set; a missing key reads as 0.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 2;
	
	public static final String MF_KEY = "maleOrFemale";
	
	private int mfSelection;
	private AvatarSelectionAdapter adapter;
	private AdapterView.OnItemClickListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mfSelection = getArguments().getInt(MF_KEY);
		adapter = new AvatarSelectionAdapter(getActivity(), mfSelection);
	}
	
	/**
	 * The listener reads adapter at click time, decodes the item's drawable resource id into a
	 * Bitmap, passes it to callback and closes the dialog.
	 */
	public void setup(final OnAvatarSelectedListener callback) {
		listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int resId = adapter.getItem(position);
				Resources res = getActivity().getResources();
				Bitmap bm = BitmapFactory.decodeResource(res, resId);
				callback.onAvatarSelected(bm);
				dismiss();
			}
		};
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_avatar_select, null);
		initLayout(view);
		builder.setView(view);
		return builder.create();
	}
	
	private void initLayout(View view) {
		GridView gv = (GridView) view.findViewById(R.id.gridViewAvatarSelect);
		gv.setAdapter(adapter);
		// If setup has not been called yet, listener is null and taps on the grid do nothing.
		gv.setOnItemClickListener(listener);
	}
	
	
	public interface OnAvatarSelectedListener {
		public void onAvatarSelected(Bitmap bm);
	}
}
