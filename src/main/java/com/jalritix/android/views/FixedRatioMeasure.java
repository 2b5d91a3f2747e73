package com.jalritix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalritix.android.R;

/**
 * Measures a view that can have a fixed ratio between height and width.
 */
public class FixedRatioMeasure {
    /**
     * A class to make passing width and height results
     */
    public static class Size {
        int w, h;

        public Size(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    private float mWidth2Height = 0;
    private float mHeight2Width = 0;
    private boolean mIsSquare;

    /**
     * Should the ratio be forced and not calculate whether the other ratio is bigger than dimensions.
     */
    private boolean mForce;

    public FixedRatioMeasure(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ViewFixedRatio);
        // Attributes are read by index in the ViewFixedRatio styleable order: 0 force, 1
        // height-to-width, 2 square, 3 width-to-height.
        mWidth2Height = a.getFloat(3, 0);
        mHeight2Width = a.getFloat(1, 0);
        mIsSquare = a.getBoolean(2, false);
        mForce = a.getBoolean(0, false);
        a.recycle();
    }

    /**
     * Should be called on override of measure.
     *
     * @return a Size object for view size
     */
    public Size measure(int widthMeasureSpec, int heightMeasureSpec, int maxWidth, int maxHeight) {
        int width = maxWidth;
        int height = maxHeight;

        // With no ratio set, the max dimensions are returned unchanged.
        if (mWidth2Height != 0 || mHeight2Width != 0 || mIsSquare) {
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            // Square wins over both ratios and takes the smaller side, e.g. 300x200 gives 200x200.
            if (mIsSquare) {
                //Is a square
                //Check which is smaller.
                width = (maxWidth < maxHeight) ? maxWidth : maxHeight;
                height = width;
            } else if (mWidth2Height != 0) {
                //Width is determined
                width = (int) (maxHeight * mWidth2Height);

                //Check that the it is smaller or equal to the max
                if (mForce || width <= maxWidth || widthMode == View.MeasureSpec.UNSPECIFIED) {
                    //Is smaller width -> height will be determined by width
                    height = maxHeight;
                } else {
                    //Too large.
                    //Determine height by width
                    height = (int) (maxWidth / mWidth2Height);
                    width = maxWidth;
                }
            } else if (mHeight2Width != 0) {
                //Height is determined
                height = (int) (maxWidth * mHeight2Width);

                //Check that the it is smaller or equal to the max
                if (mForce || height <= maxHeight || heightMode == View.MeasureSpec.UNSPECIFIED) {
                    //Is smaller width -> will be determined by width
                    width = maxWidth;
                } else {
                    //Too large.
                    //Determine width by height
                    width = (int) (maxHeight / mHeight2Width);
                    height = maxHeight;
                }
            }
        }

        return new Size(width, height);
    }
}
