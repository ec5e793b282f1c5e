/*
 * Lets the user finger-paint on an image view and attach the drawing to a new message. The layout
 * is inflated, its color picker and buttons are wired, and a FingerPaint is created only after the
 * drawing view's first layout pass. Color picks and width-dialog results are forwarded to that
 * FingerPaint. The chosen width is kept in selectedWidth so the eraser's fixed width doesn't
 * overwrite it. Attaching scales the bitmap, hands it to MessageHelperController, and returns to
 * the write tab of TabsActivity.
 */
package org.belnelor.belnelor1.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.dialog.DrawWidthDialog;
import org.belnelor.belnelor1.draw.FingerPaint;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.view.PencilEraserLandView;
import org.belnelor.belnelor1.view.PencilEraserView;

public class DrawingFragment extends TrackedActionBarFragment implements View.OnClickListener{
	public static final String TAG = "DrawingDialog";
	
	private ImageView ivDrawingArea;

	private FingerPaint fingerPaint;
	/**
	 * Brush width for colors other than white. It starts at 5 in onCreate and changes only when
	 * the width dialog reports a value while FingerPaint exists.
	 */
	private int selectedWidth;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		selectedWidth = 5;
		// Runs once per fragment creation, before anything can be drawn or attached.
		MessageHelperController.clearBitmapForMessage();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}

	private void initLayout(View v){
		ivDrawingArea = (ImageView) v.findViewById(R.id.imageViewDrawing);
		Button btnSize = (Button) v.findViewById(R.id.btnSize);
		// The same id holds either PencilEraserView or PencilEraserLandView, depending on the
		// inflated layout; a failed cast switches to the landscape class.
		try {
			PencilEraserView pePencil = (PencilEraserView) v.findViewById(R.id.pvColors);
			pePencil.setOnColorSelectedListener(new PencilEraserView.OnColorSelectedListener(){
				@Override
				public void onColorSelected(int color) {
					handleColorSelected(color);
				}
			});
		} catch (ClassCastException e) {
			PencilEraserLandView pePencil = (PencilEraserLandView) v.findViewById(R.id.pvColors);
			pePencil.setOnColorSelectedListener(new PencilEraserLandView.OnColorSelectedListener(){
				@Override
				public void onColorSelected(int color) {
					handleColorSelected(color);
				}
			});
		}
		
		Button btnAttach = (Button) v.findViewById(R.id.btnAttach);
		btnSize.setOnClickListener(this);
		btnAttach.setOnClickListener(this);
		
		
		ivDrawingArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// Removed at once, so the paint surface is built from the first layout pass, when
				// the view has its size.
				ivDrawingArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				initFingerPaint();
				
			}
		});
		
	}
	
	private void handleColorSelected(int color){
		// Color picks made before the first layout are dropped.
		if(fingerPaint != null){
			fingerPaint.setPaintColor(color);
			// White acts as the eraser at a fixed width of 30; any other color restores
			// selectedWidth. Example: choose 12, pick white and the width is 30, pick red and it
			// is 12 again.
			if(color == Color.WHITE){
				//eraser
				fingerPaint.setPaintWidth(30);
			} else {
				fingerPaint.setPaintWidth(selectedWidth);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.btnSize:
			brushClicked();
			break;

		case R.id.btnAttach:
			saveAttachClicked();
			break;
		}
	}
	
	

	private void initFingerPaint(){
		// The guard keeps the existing FingerPaint if this is ever reached again.
		if(fingerPaint == null){
			fingerPaint = new FingerPaint(ivDrawingArea);
		}
	}

	
	private void brushClicked(){
		DrawWidthDialog.OnWidthSelectedListener listener = new DrawWidthDialog.OnWidthSelectedListener(){
			@Override
			public void onWidthSelected(int width) {
				// The width is stored only when painting is ready, so a choice made earlier is
				// lost.
				if(fingerPaint != null){
					selectedWidth = width;
					fingerPaint.setPaintWidth(width);
				}
			}
		};

		DrawWidthDialog dialog = new DrawWidthDialog();
		dialog.setup(listener);
		dialog.show(getActivity().getSupportFragmentManager(), "drawWidthDialog");
	}

	private void saveAttachClicked(){
		Bitmap bitmapForMessage = fingerPaint.getScaledBitmap();

		// Both sides use the same dimension, so the attachment is always square, whatever the
		// drawing's shape.
		int w = (int) getResources().getDimension(R.dimen._300sdp);
		int h = (int) getResources().getDimension(R.dimen._300sdp);
		// Nothing drawn gives null: the write tab comes back without a picture.
		if(bitmapForMessage != null){
			bitmapForMessage = Bitmap.createScaledBitmap(bitmapForMessage, w, h, false);
			MessageHelperController.setBitmapToMessage(bitmapForMessage, 5);
		}

		Intent i = new Intent(getActivity(), TabsActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a TabsActivity already on the stack and finishes the
		// screens above it; setTab selects the write tab.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("setTab", "write_email");
		getActivity().startActivity(i);
	}
		
	private Bitmap getBitmapFromView(ImageView v){
		v.buildDrawingCache();
		return v.getDrawingCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_drawing, container, false);
		initLayout(rootView);
		return rootView;
	}

}
