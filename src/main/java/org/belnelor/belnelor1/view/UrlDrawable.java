package org.belnelor.belnelor1.view;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder handed to Html.fromHtml by HtmlImageGetter. The image loaded later is put into
 * drawable (with the bounds set on both), and draw passes the drawing on to it.
 */
public class UrlDrawable extends BitmapDrawable {

	public Drawable drawable;

	@SuppressWarnings("deprecation")
	public UrlDrawable() {
		super();
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws nothing until the image has arrived.
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
