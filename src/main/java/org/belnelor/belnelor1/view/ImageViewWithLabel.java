/*
 * Inflates a layout holding an image and a text label into this RelativeLayout and exposes both
 * views, so callers set the picture and the label text directly.
 */
package org.belnelor.belnelor1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belnelor.belnelor1.R;

public class ImageViewWithLabel extends RelativeLayout {
	
	public static final String TAG = "ImageButtonWithLabel";
	private ImageView iv;
	private TextView tv;
	
	public ImageViewWithLabel(Context context) {
		this(context, null);
	}
	
	public ImageViewWithLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.image_view_with_label, this, true);
		iv = (ImageView) view.findViewById(R.id.imageButton);
		tv = (TextView) view.findViewById(R.id.textView);
	}
	
	/**
	 * Returns the inflated image view; callers set its picture through it.
	 */
	public ImageView getImageView() {
		return iv;
	}
	
	public TextView getTextView() {
		return tv;
	}
}
