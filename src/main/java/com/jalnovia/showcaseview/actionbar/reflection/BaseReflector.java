package com.jalnovia.showcaseview.actionbar.reflection;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

/**
 * Finds the action bar view of an activity.
 */
public class BaseReflector {

	private final Activity mActivity;

	private BaseReflector(Activity activity) {
		mActivity = activity;
	}

	public static BaseReflector getReflectorForActivity(Activity activity) {
		return new BaseReflector(activity);
	}

	/**
	 * The action bar is looked up by its id "action_bar": first the app's own (AppCompat decor
	 * action bar), then the platform's.
	 *
	 * @return the action bar view, or null when the window has none
	 */
	public ViewParent getActionBarView() {
		View decor = mActivity.getWindow().getDecorView();
		int id = mActivity.getResources().getIdentifier("action_bar", "id", mActivity.getPackageName());
		View actionBar = id == 0 ? null : decor.findViewById(id);
		if (actionBar == null) {
			id = mActivity.getResources().getIdentifier("action_bar", "id", "android");
			actionBar = id == 0 ? null : decor.findViewById(id);
		}
		return actionBar instanceof ViewParent ? (ViewParent) actionBar : null;
	}
}
