package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

public class UtilsAndroid {

	/**
	 * Keeps the activity in the orientation it has now, so turning the device does not recreate
	 * it.
	 */
	public static void lockScreenOrientation(Activity activity) {
		activity.setRequestedOrientation(getOrientation(activity));
	}

	/**
	 * The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value (PORTRAIT, LANDSCAPE,
	 * REVERSE_PORTRAIT or REVERSE_LANDSCAPE), from the display rotation and whether the device is
	 * naturally portrait or landscape.
	 */
	public static int getOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height >= width)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
		if (naturalPortrait) {
			switch (rotation) {
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				default:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			switch (rotation) {
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				default:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	}
}
