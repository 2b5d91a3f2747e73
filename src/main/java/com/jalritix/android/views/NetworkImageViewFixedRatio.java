/*
 * Image view loaded from a URL whose measured size comes from a FixedRatioMeasure built from the
 * view's XML attributes. onMeasure lets the superclass measure first, then passes the specs and
 * size limits to it and applies the width and height it returns.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.jalritix.android.volley.NetworkImageView;

/**
 * NetworkImageView whose size follows the ViewFixedRatio attributes.
 */
public class NetworkImageViewFixedRatio extends NetworkImageView {

    /**
     * Built in every constructor and read only in onMeasure.
     */
    private FixedRatioMeasure mMeasure;

    public NetworkImageViewFixedRatio(Context context) {
        super(context);
        // Created from code, the view has no XML attributes, so null is passed.
        mMeasure = new FixedRatioMeasure(context, null);
    }

    public NetworkImageViewFixedRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasure = new FixedRatioMeasure(context, attrs);
    }

    public NetworkImageViewFixedRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMeasure = new FixedRatioMeasure(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured first, so getMeasuredWidth and getMeasuredHeight hold the image's own size for
        // a spec with no limit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's limits bound the ratio; with no limit the image's own size is used.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getMeasuredHeight() : MeasureSpec.getSize(heightMeasureSpec);
        FixedRatioMeasure.Size size = mMeasure.measure(widthMeasureSpec, heightMeasureSpec, maxWidth, maxHeight);
        // The returned size replaces the superclass's measurement.
        setMeasuredDimension(size.w, size.h);
    }
}
