/*
 * Builds one animation that moves a target through a sequence of points. The points are split into
 * x and y int arrays, and one ObjectAnimator per axis plays them together in an AnimatorSet; the
 * ShowcaseView overload drives its showcaseX and showcaseY properties.
 */
package com.jalnovia.showcaseview.utils;

import android.graphics.Point;

import com.jalnovia.showcaseview.ShowcaseView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class PointAnimator {
	public static Animator ofPoints(Object target, String xPropName,
			String yPropName, Point... values) {
		AnimatorSet animatorSet = new AnimatorSet();
		int xs[] = new int[values.length], ys[] = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			Point point = values[i];
			xs[i] = point.x;
			ys[i] = point.y;
		}

		// Each axis steps through its values in order, and its setter is looked up by property
		// name at runtime.
		Animator xUpdate = ObjectAnimator.ofInt(target, xPropName, xs);
		Animator yUpdate = ObjectAnimator.ofInt(target, yPropName, ys);
		animatorSet.playTogether(xUpdate, yUpdate);
		return animatorSet;
	}

	public static Animator ofPoints(ShowcaseView sv, Point... values) {
		return ofPoints(sv, "showcaseX", "showcaseY", values);
	}
}
