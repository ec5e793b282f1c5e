/*
 * Targets a view by its centre in window coordinates, recomputed from the view's current position
 * and size on every getPoint call.
 */
package com.jalnovia.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * Targets a specific View based on its ID.
 */
public class ViewTarget implements Target {

	private final View mView;

	public ViewTarget(View view) {
		mView = view;
	}

	public ViewTarget(int viewId, Activity activity) {
		this( activity.findViewById( viewId ) );
	}

	@Override
	public Point getPoint() {

		int[] location = new int[2];
		mView.getLocationInWindow(location);

		// Example: a view at (100, 40) sized 61x20 gives (130, 50), since integer division drops
		// the half pixel.
		int x = location[0] + mView.getWidth() / 2;
		int y = location[1] + mView.getHeight() / 2;
		return new Point(x, y);
	}
}
