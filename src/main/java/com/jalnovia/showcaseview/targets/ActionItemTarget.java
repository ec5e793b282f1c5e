/*
 * Wraps the action bar of the given activity: setUp asks BaseReflector for the reflector matching
 * the activity, takes its action bar view and stores it in an ActionBarViewWrapper.
 */
package com.jalnovia.showcaseview.targets;

import android.app.Activity;
import android.view.ViewParent;

import com.jalnovia.showcaseview.actionbar.ActionBarViewWrapper;
import com.jalnovia.showcaseview.actionbar.reflection.BaseReflector;

/**
 * Targets a specific ActionItem by ID.
 */
public class ActionItemTarget {

	private final Activity mActivity;
	private final int mItemId;

	public ActionItemTarget(Activity activity, int itemId) {
		mActivity = activity;
		mItemId = itemId;
	}
	protected void setUp() {
		ViewParent actionBarView = BaseReflector
				.getReflectorForActivity( mActivity)
				.getActionBarView();
		mActionBarWrapper = new ActionBarViewWrapper(actionBarView);
	}
	
	/**
	 * Null until setUp runs; package-private, so other classes in this package can reach it.
	 */
	ActionBarViewWrapper mActionBarWrapper;

}
