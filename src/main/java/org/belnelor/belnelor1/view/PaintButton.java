package org.belnelor.belnelor1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shows a sample stroke of its line width across its middle. Width 0 draws the
 * thinnest line, as the drawing paint does for that width.
 */
public class PaintButton extends Button {

	private final Paint paint;

	public PaintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setLineWidth(int width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		float margin = getWidth() / 5f;
		canvas.drawLine(margin, y, getWidth() - margin, y, paint);
	}
}
