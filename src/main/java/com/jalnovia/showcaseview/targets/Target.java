package com.jalnovia.showcaseview.targets;

import android.graphics.Point;

/**
 * Something a ShowcaseView can point at.
 */
public interface Target {

	/**
	 * @return the point to showcase, in window coordinates
	 */
	Point getPoint();
}
