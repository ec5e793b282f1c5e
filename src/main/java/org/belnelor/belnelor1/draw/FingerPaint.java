package org.belnelor.belnelor1.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.belnelor.belnelor1.util.Debugger;

public class FingerPaint implements View.OnTouchListener {

	//Constants
	private static final String TAG = "FingerPaint";
	private static final boolean DEBUG = false;
	private static final int MAX_VALUE = 100000;
	private static final int MIN_VALUE = -100000;
	private static final float TOUCH_TOLERANCE = 0; // Any movement is significant
	
	// Instance Variables
	private Canvas mCanvas;
	private Paint pencilPaint;
	private Path mPath;
	private ImageView fingerPaintView;
	private Bitmap mBitmap;
	private float mX, mY;
	private Rect bounds;
	
	public FingerPaint(ImageView imageView)
	{
		Debugger.d(TAG, "FingerPaint Constructor");

		fingerPaintView = imageView;
		// The view must already be laid out; Bitmap.createBitmap throws IllegalArgumentException
		// when the width or height is zero.
		mBitmap = Bitmap.createBitmap(fingerPaintView.getWidth(), fingerPaintView.getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = setupBlankCanvas(mBitmap, fingerPaintView);
		fingerPaintView.setOnTouchListener(this);
		setBitmap(mBitmap);
		pencilPaint = setupPaint(5, Color.RED);
		mPath = new Path();
		// Starts inverted so the first touch sets all four sides; getScaledBitmap treats these
		// values as "nothing drawn".
		bounds = new Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE);
	}
	public void setPaintColor(int newColor)
	{
		pencilPaint.setColor(newColor);
	}
	public int getPaintColor()
	{
		return pencilPaint.getColor();
	}
	public void setPaintWidth(int newWidth)
	{
		pencilPaint.setStrokeWidth(newWidth);
	}
	private Paint setupPaint(int thickness, int color)
	{
		Paint pencilPaint = new Paint();
		pencilPaint.setAntiAlias(true);
		pencilPaint.setDither(true);
		pencilPaint.setColor(color);
		pencilPaint.setStyle(Paint.Style.STROKE);
		pencilPaint.setStrokeJoin(Paint.Join.ROUND);
		pencilPaint.setStrokeCap(Paint.Cap.ROUND);
		pencilPaint.setStrokeWidth(thickness);

		return pencilPaint;
	}
	private Canvas setupBlankCanvas(Bitmap map, ImageView paintArea)
	{
		Rect blankRectangle;
		Paint whitePaint;
		Canvas tempCanvas;
		
		blankRectangle = new Rect(0, 0, paintArea.getWidth(), paintArea.getHeight());
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		tempCanvas = new Canvas(map);
		tempCanvas.drawRect(blankRectangle, whitePaint);
		
		return tempCanvas;
	}
	public void setBitmap(Bitmap map)
	{
		fingerPaintView.setImageBitmap(map);
	}
	/**
	 * Redraws the current stroke onto the backing bitmap and pushes it to the view, so finished
	 * strokes stay baked into mBitmap.
	 */
	protected void Draw()
	{
		mCanvas.drawBitmap(mBitmap, 0, 0, null);

		mCanvas.drawPath(mPath, pencilPaint);
		fingerPaintView.setImageBitmap(mBitmap);
	}
	
	/*
	 * Function: touch_*()
	 * Purpose: Paints the drawing as the user draws
	 */
	private void touch_start(float x, float y) 
	{
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
	private void touch_move(float x, float y) 
	{
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // With a tolerance of 0 this is always true, so every move event adds a segment.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint of the last and new points, using the last point as control,
            // which smooths the stroke; e.g. last (10,10), new (20,30) ends the curve at (15,20).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }
    
	private void touch_up()
	{
        mPath.lineTo(mX, mY);
        // The stroke with its final segment is painted before the path is cleared, so the next
        // stroke does not redraw this one.
        mCanvas.drawPath(mPath, pencilPaint);
        mPath.reset();
    }
	
	/*
	 * Function: onTouch()
	 * Purpose:  Reads where the user touched on the screen and draws
	 */
	public boolean onTouch(View arg0, MotionEvent event) 
	{
		float x = event.getX();
		float y = event.getY();
		// Every touch event widens the crop bounds, including the up event.
		addToRect(x, y);
		
		switch (event.getAction()){
		 case MotionEvent.ACTION_DOWN:
			 touch_start(x, y);
			 Draw();
			 break;
		 case MotionEvent.ACTION_UP:
			 touch_up();
			 Draw();
			 break;
		 case MotionEvent.ACTION_MOVE:
			 touch_move(x, y);
			 Draw();
			 break;
		}
		
		// Returning true consumes the down event, which is needed to keep receiving move and up
		// events.
		return true;
	}
	
	/*
	 * Function: addToRect()
	 * Purpose: Adds the newly drawn line to our bounding rectangle. The
	 * 		bounding rectangle defines the bounds for what we will crop
	 * 		the image to.
	 */
	private void addToRect(float x, float y)
	{
		if(x < bounds.left)
			bounds.left = (int)x;
		if(x > bounds.right)
			bounds.right = (int)x;
		if(y < bounds.top)
			bounds.top = (int)y;
		if(y > bounds.bottom)
			bounds.bottom = (int)y;
	}
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
	/*
	 * Function: getScaledBitmap()
	 * Purpose: Crops the bitmap image to only include the drawing, making it
	 * 		size appropriate for sending.
	 */
	public Bitmap getScaledBitmap()
	{
		int padding = 10;
		int x = 0, y = 0, width=0, height=0;
		Bitmap retMap;
		boolean isNoDrawing = false;
		
		// Add a little bit of space around the drawing
		x = (bounds.left - padding >= 0 ? bounds.left - padding : 0);
		y = (bounds.top - padding >= 0 ? bounds.top - padding : 0);
	
		// Width and Height
		width = bounds.right - bounds.left + padding + padding;
		// Clamps so the crop never runs past the right or bottom edge, which createBitmap would
		// reject.
		if(x + width > mBitmap.getWidth())
			width = mBitmap.getWidth() - x;
		height = bounds.bottom - bounds.top + padding + padding;
		if(y + height > mBitmap.getHeight())
			height = mBitmap.getHeight() - y;
		
		/*
		 * Checks to make sure we actually drew anything; otherwise the bounds
		 * are still at their initial values and there is nothing to crop.
		 */
		isNoDrawing = bounds.left == MAX_VALUE ||
				bounds.right == MIN_VALUE ||
				bounds.top == MAX_VALUE ||
				bounds.bottom == MIN_VALUE;
		
		// Null means nothing was drawn; callers must handle it.
		if(isNoDrawing)
			retMap = null;
		else
		{
			try {
				retMap = Bitmap.createBitmap(mBitmap, x, y, width, height);
			}catch(java.lang.OutOfMemoryError e) {
				// Image wasn't cropped, fall back to the full bitmap
				retMap = mBitmap;
			}
		}
		
		return retMap;
	}
}
