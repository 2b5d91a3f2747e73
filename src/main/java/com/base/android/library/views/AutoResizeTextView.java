package com.base.android.library.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to a minimum size, until it fits the view: within the
 * maximum number of lines and, when the height is fixed, within the height.
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize;
    }

    /**
     * @param minTextSize smallest size, in pixels, the text may be shrunk to
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || mMaxTextSize <= 0) {
            return;
        }
        mNeedsResize = false;
        boolean fixedHeight = getLayoutParams() != null && getLayoutParams().height >= 0;
        TextPaint paint = new TextPaint(getPaint());
        // getMaxLines is -1 when the limit is a height in pixels; the height check covers that case.
        int maxLines = getMaxLines() < 0 ? Integer.MAX_VALUE : getMaxLines();
        float size = mMaxTextSize;
        while (size > mMinTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getLineCount() <= maxLines && (!fixedHeight || layout.getHeight() <= height)) {
                break;
            }
            size = Math.max(mMinTextSize, size - 1);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
