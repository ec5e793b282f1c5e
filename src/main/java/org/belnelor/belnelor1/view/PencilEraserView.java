/*
 * Shows a row of nine pencil images and an eraser as a color picker, and reports the chosen color
 * to an optional listener. Every click goes through onClick, which moves the old selection into
 * mPreviousSelectedView, maps the clicked view's id to a color and calls colorSelected.
 * colorSelected shrinks the previous image, enlarges the new one and then notifies the listener.
 * Pencils change by swapping long and short drawables, while the eraser changes its height
 * instead. Red is selected during construction, before any listener can be set, so that first
 * choice is never reported.
 */
package org.belnelor.belnelor1.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Utils;

public class PencilEraserView extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept to look up color and drawable resources on each click.
	 */
	private Context mContext;
	/**
	 * Image selected before the latest click; null until the first click, so the constructor's
	 * colorSelected has nothing to shrink.
	 */
	private ImageView mPreviousSelectedView;
	/**
	 * Currently enlarged image; never null after initLayout, which starts it at the red pencil.
	 */
	private ImageView mSelectedView;
	// notified whenever a pencil or the eraser is selected
	private OnColorSelectedListener mCallback;

	/**
	 * Receives the color as an ARGB int, with Color.WHITE for the eraser.
	 */
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	public PencilEraserView(Context context) {
		this(context, null);
	}

	public PencilEraserView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initLayout(context);
	}

	private void initLayout(Context context) {

		LayoutInflater li = LayoutInflater.from(context);
		// Attaching to this view makes the inflated children children of this LinearLayout, and
		// the returned view is this, so the lookups below search it.
		View view = li.inflate(R.layout.view_pencil_eraser, this, true);

		ImageView imageViewRed = (ImageView) view
				.findViewById(R.id.imageViewRed);
		ImageView imageViewOrange = (ImageView) view
				.findViewById(R.id.imageViewOrange);
		ImageView imageViewYellow = (ImageView) view
				.findViewById(R.id.imageViewYellow);
		ImageView imageViewGreen = (ImageView) view
				.findViewById(R.id.imageViewGreen);
		ImageView imageViewLtBlue = (ImageView) view
				.findViewById(R.id.imageViewLtBlue);
		ImageView imageViewBlue = (ImageView) view
				.findViewById(R.id.imageViewBlue);
		ImageView imageViewPurple = (ImageView) view
				.findViewById(R.id.imageViewPurple);
		ImageView imageViewBlack = (ImageView) view
				.findViewById(R.id.imageViewBlack);
		ImageView imageViewBrown = (ImageView) view
				.findViewById(R.id.imageViewBrown);
		ImageView imageViewEraser = (ImageView) view
				.findViewById(R.id.imageViewEraser);

		// All ten images share this one listener, and onClick tells them apart by id.
		imageViewRed.setOnClickListener(this);
		imageViewOrange.setOnClickListener(this);
		imageViewYellow.setOnClickListener(this);
		imageViewGreen.setOnClickListener(this);
		imageViewLtBlue.setOnClickListener(this);
		imageViewBlue.setOnClickListener(this);
		imageViewPurple.setOnClickListener(this);
		imageViewBlack.setOnClickListener(this);
		imageViewBrown.setOnClickListener(this);
		imageViewEraser.setOnClickListener(this);

		// default
		mPreviousSelectedView = null;
		mSelectedView = imageViewRed;
		// Makes the red pencil long; mCallback is still null here, so no listener hears this red.
		colorSelected(Color.RED);
	}

	@Override
	public void onClick(View v) {

		// The selection fields change before the switch, so colorSelected sees the pair it must
		// redraw.
		mPreviousSelectedView = mSelectedView;
		mSelectedView = ((ImageView) v);

		switch (v.getId()) {
		case R.id.imageViewRed:
			colorSelected(Color.RED);
			break;
		case R.id.imageViewOrange:
			// Colors with no Color constant come from color resources.
			colorSelected(mContext.getResources().getColor(R.color.pencil_orange));
			break;
		case R.id.imageViewYellow:
			colorSelected(Color.YELLOW);
			break;
		case R.id.imageViewGreen:
			colorSelected(Color.GREEN);
			break;
		case R.id.imageViewLtBlue:
			colorSelected(mContext.getResources().getColor(R.color.pencil_lt_blue));
			break;
		case R.id.imageViewBlue:
			colorSelected(Color.BLUE);
			break;
		case R.id.imageViewPurple:
			colorSelected(mContext.getResources().getColor(R.color.pencil_purple));
			break;
		case R.id.imageViewBlack:
			colorSelected(Color.BLACK);
			break;
		case R.id.imageViewBrown:
			colorSelected(mContext.getResources().getColor(R.color.pencil_brown));
			break;
		case R.id.imageViewEraser:
			// The eraser is reported as plain white, the same way a pencil color is.
			colorSelected(Color.WHITE);
			break;
		}
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		mCallback = listener;
	}

	private void colorSelected(int color) {
		// Shrink comes before lengthen: clicking the already selected image leaves both fields on
		// the same view, the later call wins, and it stays long.
		setPencilShort(mPreviousSelectedView);
		setPencilLong(mSelectedView);
		// The listener is optional; without one only the images change.
		if (mCallback != null) {
			mCallback.onColorSelected(color);
		}
	}

	/**
	 * Null is ignored, and an id outside the ten cases is left unchanged.
	 */
	private void setPencilLong(ImageView imageView) {
		if (imageView != null) {
			switch (imageView.getId()) {
			case R.id.imageViewRed:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_red_long));
				break;
			case R.id.imageViewOrange:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_orange_long));
				break;
			case R.id.imageViewYellow:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_yellow_long));
				break;
			case R.id.imageViewGreen:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_green_long));
				break;
			case R.id.imageViewLtBlue:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_lt_blue_long));
				break;
			case R.id.imageViewBlue:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_blue_long));
				break;
			case R.id.imageViewPurple:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_purple_long));
				break;
			case R.id.imageViewBlack:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_black_long));
				break;
			case R.id.imageViewBrown:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_brown_long));
				break;
			// The eraser keeps its drawable and is lengthened by height instead.
			case R.id.imageViewEraser:
				setImageLong(imageView);
				break;
			}
		}
	}

	private void setPencilShort(ImageView imageView) {
		if (imageView != null) {
			switch (imageView.getId()) {
			case R.id.imageViewRed:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_red_short));
				break;
			case R.id.imageViewOrange:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_orange_short));
				break;
			case R.id.imageViewYellow:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_yellow_short));
				break;
			case R.id.imageViewGreen:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_green_short));
				break;
			case R.id.imageViewLtBlue:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_lt_blue_short));
				break;
			case R.id.imageViewBlue:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_blue_short));
				break;
			case R.id.imageViewPurple:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_purple_short));
				break;
			case R.id.imageViewBlack:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_black_short));
				break;
			case R.id.imageViewBrown:
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pencil_brown_short));
				break;
			case R.id.imageViewEraser:
				setImageShort(imageView);
				break;
			}
		}
	}

	/**
	 * Sets the eraser back to 70 dp tall. The cast assumes its parent is a LinearLayout; any other
	 * parent would throw ClassCastException.
	 */
	private void setImageShort(ImageView iv) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv
				.getLayoutParams();
		params.height = Utils.convertDpToPixel(70);
		iv.setLayoutParams(params);
	}

	private void setImageLong(ImageView iv) {
		// Centers the drawable without scaling inside the 180 dp height.
		iv.setScaleType(ImageView.ScaleType.CENTER);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv
				.getLayoutParams();
		params.height = Utils.convertDpToPixel(180);
		iv.setLayoutParams(params);
	}
}
