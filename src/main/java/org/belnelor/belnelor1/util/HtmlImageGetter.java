/*
 * Supplies images for img tags when HTML is rendered into a TextView. getDrawable returns an empty
 * UrlDrawable at once and fills it later, so the text can be laid out before the image arrives.
 * Web sources are loaded by an asynchronous task from UtilsImages, and data sources are decoded
 * from the text after their comma. Either path updates the container view, adjusting its height
 * when modifyHeight is true.
 */
package org.belnelor.belnelor1.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

import org.belnelor.belnelor1.view.UrlDrawable;

public class HtmlImageGetter implements Html.ImageGetter {

	private static final boolean DEBUG = false;

	public static final String TAG = "HtmlImageGetter";

	Context context;
	TextView container;
	boolean modifyHeight;

	public HtmlImageGetter(Context context, TextView textView, boolean modifyHeight) {
		this.context = context;
		this.container = textView;
		this.modifyHeight = modifyHeight;
	}

	@Override
	public Drawable getDrawable(String source) {

		UrlDrawable urlDrawable = new UrlDrawable();
		if (source != null) {
			// startsWith("http") also matches https sources.
			if (source.startsWith("http")) {

				try {
					UtilsImages image = new UtilsImages();
					UtilsImages.LoadImageFromNetTask backgroundTask = image.new LoadImageFromNetTask(context, urlDrawable, container, modifyHeight);
					String[] params = new String[] {source};
					// If the executor rejects the task, the error is ignored and the placeholder
					// stays empty.
					backgroundTask.execute(params);
				} catch (RejectedExecutionException e) {}
			} else if (source.startsWith("data")) {
				try {
					Bitmap bm = UtilsImages.convertPicStrToBitmap(trim(source));
					Drawable drawable = UtilsImages.convertBitmapToDrawable(context, bm);
					UtilsImages.setViewTreeObserverToSetDrawable(context, drawable, urlDrawable, container, modifyHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sources that are neither web nor data, and all failed loads, leave this placeholder
		// empty.
		return urlDrawable;

	}

	/**
	 * Drops the data URI's header, up to and including its comma, e.g. "data:image/png;base64,".
	 */
	public static String trim(String path){
		// With no comma, indexOf gives -1, the prefix is empty and the whole string is returned.
		String prefix = path.substring(0, path.indexOf(',') + 1);
        return path.substring(prefix.length(), path.length());
	}
}
