/*
 * Shows ContactManagerDialogNew in its CHILD state inside the layout's frame, under a custom
 * action bar with a back button and a contacts title. Images returned from other activities reach
 * the dialog in two ways. UtilsImages.handleActivityResult reports picked images through a
 * listener, and crop results are decoded from the crop output URI. Both go through
 * updateContactImage, which finds the dialog by TAG_DIALOG.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.ContactManagerDialogNew;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsAndroid;
import org.belnelor.belnelor1.util.UtilsImages;

public class AddContactActivity extends BaseClass {
	public static final String TAG = "ContactManagerActivity";
	private static final boolean DEBUG = false;
	public static final String TAG_DIALOG = "ContactManagerDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		Debugger.d("ActName", TAG);

		ContactManagerDialogNew dialog = ContactManagerDialogNew.newInstance(ContactManagerDialogNew.State.CHILD);
		// The tag is how updateContactImage finds this fragment later.
		getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, dialog, TAG_DIALOG).commit();
		actionBarSetting();
	}

	private void actionBarSetting() {
		UtilsImages.setActionBarBackground(getSupportActionBar(), this);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent; the action bar attaches it in setCustomView.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.custom_actionbar, null);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(v);

		// This lookup and the title lookup below rely on setCustomView having already placed the
		// custom view in the window.
		View btn = findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.contacts);

		// The custom view has a parent only after setCustomView. Clearing the toolbar's padding
		// and content insets lets the custom view span the whole bar.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setPadding(0, 0, 0, 0);
		parent.setContentInsetsAbsolute(0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes this activity, returning to whatever started it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setWidth() {
		// 95% of screen width in portrait, 65% otherwise
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1080-pixel-wide display gives 1026 pixels in portrait and 702 otherwise.
		double widthMod = isPortrait() ? 0.95 : 0.65;
		int widthOfScreen = (int) (metrics.widthPixels * widthMod);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = widthOfScreen;
		getWindow().setAttributes(params);
	}

	private boolean isPortrait() {
		int rotation = UtilsAndroid.getOrientation(this);
		// True only when UtilsAndroid.getOrientation returns one of these two constants; any other
		// value counts as not portrait.
		return (rotation == Configuration.ORIENTATION_PORTRAIT
				|| rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilsImages.OnImageReturnedListener listener = new UtilsImages.OnImageReturnedListener() {
			@Override
			public void onImageReturned(Bitmap bm) {
				updateContactImage(bm);
			}
		};
		Debugger.d("handleActivity", "Contact requestCode: " + requestCode);
		// Every result passes through here first, crop results included.
		UtilsImages.handleActivityResult(listener, this, requestCode, resultCode, data);

		// Cropped results arrive here; a cancelled or failed crop, or a null data intent, means no
		// image and leaves the contact unchanged.
		if (requestCode == UCrop.REQUEST_CROP) {
			Debugger.d("handleActivity", "Activity Data: " + data);
			if (resultCode == RESULT_OK && data != null) {
				Uri resultUri = UCrop.getOutput(data);
				Debugger.d("handleActivity", "Activity Data: " + resultUri);
				Debugger.d("handleActivity", "Activity uriToBitmap: " + Globals.uriToBitmap(this, resultUri));

				updateContactImage(Globals.uriToBitmap(this, resultUri));
			}
		}
	}

	public void updateContactImage(Bitmap bm) {
		// Null when no fragment carries this tag; the image is then dropped.
		ContactManagerDialogNew dialog = (ContactManagerDialogNew) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super discards what super stored, fragment state included. A recreated
		// activity therefore holds only the dialog that onCreate adds fresh.
		outState.clear();
	}

}
