/*
 * Hosts ContactManagerDialog in its CHILD state and narrows the activity's window to a share of
 * the screen width. UtilsImages.handleActivityResult passes returned images to a listener. The
 * listener forwards each image to the dialog, found by its tag, and dialogFinished reports
 * RESULT_OK to the caller.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.ContactManagerDialog;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsAndroid;
import org.belnelor.belnelor1.util.UtilsImages;

public class ContactManagerActivity extends FragmentActivity {
	public static final String TAG = "ContactManagerActivity";
	private static final boolean DEBUG = false;
	public static final String TAG_DIALOG = "ContactManagerDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_manager);
		Debugger.d("ActName", TAG);
		
		// On recreation the fragment manager restores the earlier dialog under the same tag, so
		// adding it again would stack a second copy.
		if(savedInstanceState == null){
			ContactManagerDialog dialog = ContactManagerDialog.newInstance(ContactManagerDialog.State.CHILD);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, dialog, TAG_DIALOG).commit();
		}
		// Runs on every create, so a recreated activity recomputes the width for its current
		// orientation.
		setWidth();
	}

	private void setWidth() {
		// 95% of screen width in portrait, 65% otherwise
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double widthMod = isPortrait() ? 0.95 : 0.65;
		// Example: 1080 pixels wide gives 1026 in portrait; 1920 wide gives 1248 otherwise. The
		// cast drops any fraction.
		int widthOfScreen = (int) (metrics.widthPixels * widthMod);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = widthOfScreen;
		getWindow().setAttributes(params);
	}

	private boolean isPortrait() {
		int rotation = UtilsAndroid.getOrientation(this);
		// Any value other than these two constants gets the narrower landscape share.
		return (rotation == Configuration.ORIENTATION_PORTRAIT || rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilsImages.OnImageReturnedListener listener = new UtilsImages.OnImageReturnedListener() {
			@Override
			public void onImageReturned(Bitmap bm) {
				updateContactImage(bm);
			}
		};
		UtilsImages.handleActivityResult(listener, this, requestCode, resultCode, data);
	}

	public void updateContactImage(Bitmap bm) {
		// Null when no fragment carries this tag; the image is then dropped.
		ContactManagerDialog dialog = (ContactManagerDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
		if (dialog != null) {
			dialog.callUpdateContactImage(bm);
		}
	}

	/**
	 * Sets an OK result and closes the activity.
	 */
	public void dialogFinished() {
		setResult(RESULT_OK);
		finish();
	}

}
