/*
 * FrameLayout that rewrites its measure specs before normal measuring so it keeps a fixed shape:
 * square, width from height, or height from width, chosen in that order of priority from XML
 * attributes. With no attributes, or all three unset, it measures like a plain FrameLayout. mForce
 * decides whether a derived size is imposed exactly or keeps the parent's mode.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalritix.android.R;

public class FrameLayoutFixedRatio extends FrameLayout {
    private float mWidth2Height = 0;
    private float mHeight2Width = 0;
    private boolean mIsSquare;
    private boolean mForce;


    /**
     * This constructor skips init, so both ratios stay 0, square is false and no ratio is applied.
     */
    public FrameLayoutFixedRatio(final Context context) {
        super(context);
    }

    public FrameLayoutFixedRatio(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FrameLayoutFixedRatio(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    /**
     * Attributes are read by index in the ViewFixedRatio styleable order (0 force, 1
     * height-to-width, 2 square, 3 width-to-height); both ratios default to 0, meaning unset.
     */
    private void init(final AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewFixedRatio);
        mWidth2Height = a.getFloat(3, 0);
        mHeight2Width = a.getFloat(1, 0);
        mIsSquare = a.getBoolean(2, false);
        mForce = a.getBoolean(0, false);
        a.recycle();
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        if (mWidth2Height != 0 || mHeight2Width != 0 || mIsSquare) {


            int widthSize = MeasureSpec.getSize(width);
            int widthMode = MeasureSpec.getMode(width);

            int heightSize = MeasureSpec.getSize(height);
            int heightMode = MeasureSpec.getMode(height);


            // Both specs take the smaller size together with its mode; e.g. width 300 AT_MOST and
            // height 500 EXACTLY both become 300 AT_MOST.
            if (mIsSquare) {
                final boolean widthBase = (widthSize < heightSize);
                widthSize = widthBase ? widthSize : heightSize;
                widthMode = widthBase ? widthMode : heightMode;
                height = width = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            } else if (mWidth2Height != 0) {
                // Width is derived from the height size and truncated: height 200 with ratio 1.5
                // gives width 300; mForce makes it EXACTLY, otherwise the incoming width mode is
                // kept.
                widthSize = (int) (heightSize * mWidth2Height);
                widthMode = mForce ? MeasureSpec.EXACTLY : widthMode;
                width = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            } else if (mHeight2Width != 0) {
                // Mirror of the case above: width 400 with ratio 0.75 gives height 300, and the
                // height spec is rebuilt the same way.
                heightSize = (int) (widthSize * mHeight2Width);
                heightMode = mForce ? MeasureSpec.EXACTLY : heightMode;
                height = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
            }
        }


        super.onMeasure(width, height);
    }
}
