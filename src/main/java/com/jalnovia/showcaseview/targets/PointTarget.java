package com.jalnovia.showcaseview.targets;

import android.graphics.Point;

/**
 * A target based on a single on-screen Point of interest.
 */
public class PointTarget implements Target {

	private final Point mPoint;

	/**
	 * A target representing a specific point on screen.
	 * @param point The point to target.
	 * @see ViewTarget
	 */
	public PointTarget(Point point) {
		// The caller's Point object is kept as given, so later changes to it move this target too.
		mPoint = point;
	}

	public PointTarget(int x, int y) {
		mPoint = new Point(x, y);
	}

	@Override
	public Point getPoint() {
		return mPoint;
	}
}
