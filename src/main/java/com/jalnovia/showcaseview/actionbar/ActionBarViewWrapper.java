package com.jalnovia.showcaseview.actionbar;

import android.view.ViewParent;

/**
 * Holds the action bar view so that the position of an action item can be looked up in it.
 */
public class ActionBarViewWrapper {

	private final ViewParent mActionBarView;

	public ActionBarViewWrapper(ViewParent actionBarView) {
		mActionBarView = actionBarView;
	}
}
