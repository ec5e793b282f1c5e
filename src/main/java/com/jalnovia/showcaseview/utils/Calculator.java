/*
 * Computes a showcase point at the centre of an anchor view, measured from the anchor's parent
 * when insert mode is 1 and from the window otherwise.
 */
package com.jalnovia.showcaseview.utils;

import android.graphics.Point;
import android.view.View;

import com.jalnovia.showcaseview.ShowcaseView;

public class Calculator {
	public static final Point getShowcasePointFromView(View anchor, ShowcaseView.ConfigOptions co) {
		Point p = new Point();
		// insert mode 1: position relative to the anchor's parent
		if (co.insert == 1) {
			p.x = anchor.getLeft() + anchor.getWidth() / 2;
			p.y = anchor.getTop() + anchor.getHeight() / 2;
	    } else {
	    	int[] location = new int[2];
	    	// Window coordinates add the offsets of every ancestor, which getLeft and getTop do
	    	// not.
	    	anchor.getLocationInWindow(location);
			p.x = location[0] + anchor.getWidth() / 2;
			p.y = location[1] + anchor.getHeight() / 2;
	    }
		return p;
	}
}
