package com.jalnovia.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovia.showcaseview.targets.Target;
import com.jalnovia.showcaseview.utils.PointAnimator;

/**
 * Tutorial overlay laid over a whole activity: it dims the screen except for a circle around the
 * target point, shows a title and a text, and has a button. The button hides the overlay unless
 * its click was overridden; a tap anywhere on the overlay acts as a press of the button.
 */
public class ShowcaseView extends RelativeLayout {

	/**
	 * Options of the showcase. insert 1 means coordinates relative to the anchor's parent (see
	 * utils/Calculator); any other value means window coordinates.
	 */
	public static class ConfigOptions {
		public int insert = 0;
	}

	private static final int DIM_COLOR = Color.argb(190, 0, 0, 0);
	private static final long ANIMATION_DURATION = 300;

	private int showcaseX = -1;
	private int showcaseY = -1;
	private final float radius;

	private final Paint dimPaint;
	private final Paint ringPaint;
	private final Path dimPath = new Path();

	private final LinearLayout textBlock;
	private final TextView tvTitle;
	private final TextView tvText;
	private final Button button;

	public ShowcaseView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		radius = 48 * density;
		int padding = (int) (16 * density);

		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimPaint.setColor(DIM_COLOR);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);

		textBlock = new LinearLayout(context);
		textBlock.setOrientation(LinearLayout.VERTICAL);
		textBlock.setGravity(Gravity.CENTER_HORIZONTAL);
		textBlock.setPadding(padding, padding, padding, padding);
		tvTitle = new TextView(context);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvText = new TextView(context);
		tvText.setTextColor(Color.WHITE);
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textBlock.addView(tvTitle);
		textBlock.addView(tvText);
		addView(textBlock, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		button = new Button(context);
		button.setText(android.R.string.ok);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(padding, padding, padding, padding);
		addView(button, lp);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * Creates a showcase over the whole window of the activity and points it at the target once
	 * the window is laid out.
	 */
	public static ShowcaseView insertShowcaseView(Target target, Activity activity, int titleRes, int detailRes) {
		ShowcaseView sv = new ShowcaseView(activity);
		sv.setText(titleRes, detailRes);
		((ViewGroup) activity.getWindow().getDecorView()).addView(sv,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sv.setShowcase(target, false);
		return sv;
	}

	/**
	 * Replaces what the button does; the overlay then stays until the listener calls hide().
	 */
	public void overrideButtonClick(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	/**
	 * Points the showcase at the target. The point is read after layout, so a view target has its
	 * final position.
	 */
	public void setShowcase(final Target target, final boolean animate) {
		post(new Runnable() {
			@Override
			public void run() {
				Point p = target.getPoint();
				if (animate && showcaseX >= 0) {
					PointAnimator.ofPoints(ShowcaseView.this, new Point(showcaseX, showcaseY), p)
							.setDuration(ANIMATION_DURATION).start();
				} else {
					setShowcaseX(p.x);
					setShowcaseY(p.y);
				}
			}
		});
	}

	public void setText(int titleRes, int detailRes) {
		tvTitle.setText(titleRes);
		tvText.setText(detailRes);
	}

	public void hide() {
		setVisibility(View.GONE);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void setShowcaseX(int x) {
		showcaseX = x;
		placeText();
		invalidate();
	}

	public void setShowcaseY(int y) {
		showcaseY = y;
		placeText();
		invalidate();
	}

	/**
	 * The text goes below the circle when the target is in the upper half of the overlay, and at
	 * the top otherwise.
	 */
	private void placeText() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textBlock.getLayoutParams();
		if (showcaseY >= 0 && showcaseY < getHeight() / 2) {
			lp.topMargin = (int) (showcaseY + radius);
		} else {
			lp.topMargin = 0;
		}
		textBlock.setLayoutParams(lp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeText();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		dimPath.reset();
		dimPath.setFillType(Path.FillType.EVEN_ODD);
		dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (showcaseX >= 0 && showcaseY >= 0) {
			dimPath.addCircle(showcaseX, showcaseY, radius, Path.Direction.CW);
		}
		canvas.drawPath(dimPath, dimPaint);
		if (showcaseX >= 0 && showcaseY >= 0) {
			canvas.drawCircle(showcaseX, showcaseY, radius, ringPaint);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * The overlay takes every touch, so nothing under it is pressed; lifting the finger presses
	 * the button.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			button.performClick();
		}
		return true;
	}
}
