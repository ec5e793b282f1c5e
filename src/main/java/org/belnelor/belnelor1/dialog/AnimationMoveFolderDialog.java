/*
 * Shows a short animation of an item moving from one named folder to another, then closes itself.
 * setFolders must be called before the dialog is shown. The folder names are also saved in the
 * instance state, so a recreated dialog shows the same labels. The move animation plays twice,
 * counted by the counter field, before the fragment dismisses.
 */
package org.belnelor.belnelor1.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.view.ImageViewWithLabel;

public class AnimationMoveFolderDialog extends DialogFragment {
	
	protected static final String TAG = "AnimationMoveFolderDialog";
	
	private String toFolder;
	private String fromFolder;
	
	public AnimationMoveFolderDialog() {
	}
	
	/**
	 * Call this before showing; onCreateDialog reads these fields when it builds the labels, and a
	 * null name leaves its label empty.
	 */
	public void setFolders(String toFolder, String fromFolder) {
		this.toFolder = toFolder;
		this.fromFolder = fromFolder;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("toFolder", toFolder);
		outState.putString("fromFolder", fromFolder);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A dialog the system recreates gets the folder names back from the saved state.
		if (savedInstanceState != null) {
			toFolder = savedInstanceState.getString("toFolder");
			fromFolder = savedInstanceState.getString("fromFolder");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_anim_move_folder, null);
		initLayout(view);
		builder.setView(view);
		return builder.create();
	}
	
	private void initLayout(View view) {
		ImageViewWithLabel lblFromFolder = (ImageViewWithLabel) view.findViewById(R.id.ivlFromFolder);
		lblFromFolder.getImageView().setBackgroundResource(R.drawable.ic_folder_70);
		lblFromFolder.getTextView().setText(fromFolder);
		
		ImageViewWithLabel lblToFolder = (ImageViewWithLabel) view.findViewById(R.id.ivlToFolder);
		lblToFolder.getImageView().setBackgroundResource(R.drawable.ic_folder_70);
		lblToFolder.getTextView().setText(toFolder);
		
		ImageView ivAnimate = (ImageView) view.findViewById(R.id.imageView3);
		
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_folder_anim);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Debugger.d(TAG, "counter: " + counter + " limit: 1");
				counter ++;
				// Integer division: the first end raises counter from 0 to 1, and 1/2 is 0, so the
				// animation restarts; the second raises it to 2, and 2/2 is 1, so the dialog is
				// dismissed.
				if(counter / 2 < 1) {
					animation.reset();
					animation.startNow();
				} else {
					dismiss();
				}
				
			}
		});
		
		ivAnimate.startAnimation(animation);
	}
	
	/**
	 * It is not saved in the instance state, so a recreated dialog starts counting again from 0.
	 */
	int counter = 0;
	
}
