/*
 * A palette of nine pencils and an eraser, inflated into this layout. Each tap marks the tapped
 * view as selected and the previous one as unselected. colorSelected then draws the old pencil
 * short, draws the new one long, and reports the color to the listener. Pencils show this by
 * swapping drawables. The eraser instead changes its height (70dp short, 120dp long) and reports
 * white. At construction red starts selected. mCallback is still null then, so a listener set
 * later is not told about red until the user taps.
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

public class PencilEraserLandView extends LinearLayout implements View.OnClickListener {

    /**
     * mPreviousSelectedView is null only until the first tap, and setPencilShort ignores null.
     */
    private ImageView mSelectedView, mPreviousSelectedView;
    private OnColorSelectedListener mCallback;
    /**
     * Used to look up color and drawable resources after construction.
     */
    private Context mContext;

    public interface OnColorSelectedListener {
        public void onColorSelected(int color);
    }

    public PencilEraserLandView(Context context) {
        this(context, null);
    }

    public PencilEraserLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the children become part of this LinearLayout and the returned
        // view is this layout itself.
        View v = inflater.inflate(R.layout.view_pencil_eraser_land, this, true);

        final ImageView imageViewRed = (ImageView) v.findViewById(R.id.imageViewRed);
        final ImageView imageViewOrange = (ImageView) v.findViewById(R.id.imageViewOrange);
        final ImageView imageViewYellow = (ImageView) v.findViewById(R.id.imageViewYellow);
        final ImageView imageViewGreen = (ImageView) v.findViewById(R.id.imageViewGreen);
        final ImageView imageViewLtBlue = (ImageView) v.findViewById(R.id.imageViewLtBlue);
        final ImageView imageViewBlue = (ImageView) v.findViewById(R.id.imageViewBlue);
        final ImageView imageViewPurple = (ImageView) v.findViewById(R.id.imageViewPurple);
        final ImageView imageViewBlack = (ImageView) v.findViewById(R.id.imageViewBlack);
        final ImageView imageViewBrown = (ImageView) v.findViewById(R.id.imageViewBrown);
        final ImageView imageViewEraser = (ImageView) v.findViewById(R.id.imageViewEraser);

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
        // Marks red as selected with no previous view, so only red's long drawable is applied.
        mPreviousSelectedView = null;
        mSelectedView = imageViewRed;
        colorSelected(Color.RED);
    }

    @Override
    public void onClick(View v) {
        // Previous is saved before selected is replaced. When the same view is tapped twice, both
        // refer to it: it is set short, then long, and ends up long.
        mPreviousSelectedView = mSelectedView;
        mSelectedView = (ImageView)v;
        // Four colors come from resources and the rest are framework constants. The eraser reports
        // Color.WHITE.
        switch (v.getId()) {
            case R.id.imageViewRed: colorSelected(Color.RED); break;
            // A color resource is read on every tap, not cached.
            case R.id.imageViewOrange: colorSelected(
                    mContext.getResources().getColor(R.color.pencil_orange)); break;
            case R.id.imageViewYellow: colorSelected(Color.YELLOW); break;
            case R.id.imageViewGreen: colorSelected(Color.GREEN); break;
            case R.id.imageViewLtBlue: colorSelected(
                    mContext.getResources().getColor(R.color.pencil_lt_blue)); break;
            case R.id.imageViewBlue: colorSelected(Color.BLUE); break;
            case R.id.imageViewPurple: colorSelected(
                    mContext.getResources().getColor(R.color.pencil_purple)); break;
            case R.id.imageViewBlack: colorSelected(Color.BLACK); break;
            case R.id.imageViewBrown: colorSelected(
                    mContext.getResources().getColor(R.color.pencil_brown)); break;
            case R.id.imageViewEraser: colorSelected(Color.WHITE); break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports but not the image changes.
     */
    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mCallback = listener;
    }

    private void colorSelected(int color) {
        // Short must come before long so that a repeated tap on the same view leaves it long.
        setPencilShort(mPreviousSelectedView);
        setPencilLong(mSelectedView);
        // Callbacks run after the images are updated, so a listener sees the new state.
        if (mCallback != null) {
            mCallback.onColorSelected(color);
        }
    }

    /**
     * An id outside the ten cases leaves the view unchanged.
     */
    private void setPencilLong(ImageView view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.imageViewRed:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_red_long_land));
                    break;
                case R.id.imageViewOrange:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_orange_long_land));
                    break;
                case R.id.imageViewYellow:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_yellow_long_land));
                    break;
                case R.id.imageViewGreen:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_green_long_land));
                    break;
                case R.id.imageViewLtBlue:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_lt_blue_long_land));
                    break;
                case R.id.imageViewBlue:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_blue_long_land));
                    break;
                case R.id.imageViewPurple:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_purple_long_land));
                    break;
                case R.id.imageViewBlack:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_black_long_land));
                    break;
                case R.id.imageViewBrown:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_brown_long_land));
                    break;
                // The eraser has no long drawable; it is grown by changing its layout height
                // instead.
                case R.id.imageViewEraser:
                    setImageLong(view);
                    break;
            }
        }
    }

    /**
     * Mirrors setPencilLong with the short drawables.
     */
    private void setPencilShort(ImageView view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.imageViewRed:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_red_short_land));
                    break;
                case R.id.imageViewOrange:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_orange_short_land));
                    break;
                case R.id.imageViewYellow:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_yellow_short_land));
                    break;
                case R.id.imageViewGreen:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_green_short_land));
                    break;
                case R.id.imageViewLtBlue:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_lt_blue_short_land));
                    break;
                case R.id.imageViewBlue:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_blue_short_land));
                    break;
                case R.id.imageViewPurple:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_purple_short_land));
                    break;
                case R.id.imageViewBlack:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_black_short_land));
                    break;
                case R.id.imageViewBrown:
                    view.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_pencil_brown_short_land));
                    break;
                // Undoes the eraser's height change when another view is selected.
                case R.id.imageViewEraser:
                    setImageShort(view);
                    break;
            }
        }
    }

    /**
     * The scale type is not reset here, so once CENTER has been set on the first selection it
     * stays.
     */
    private void setImageShort(ImageView imageView) {
        // This cast requires the eraser's parent to be a LinearLayout; any other params type
        // throws ClassCastException.
        LinearLayout.LayoutParams lp
            = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Utils.convertDpToPixel turns 70dp into pixels, and setLayoutParams triggers a new layout
        // at that height.
        lp.height = Utils.convertDpToPixel(70f);
        imageView.setLayoutParams(lp);
    }

    private void setImageLong(ImageView imageView) {
        // CENTER keeps the eraser image at its own size rather than stretching it to the taller
        // 120dp box.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams lp
            = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = Utils.convertDpToPixel(120f);
        imageView.setLayoutParams(lp);
    }
}
