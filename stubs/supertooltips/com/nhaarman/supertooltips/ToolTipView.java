/*
 * Stand-in for the supertooltips library's ToolTipView (its served 3.0.0 has no ToolTip.withWidth,
 * which the app calls), written from the app's utils/ToolTips* classes: the tooltip shown by
 * ToolTipRelativeLayout.showToolTipForView, a coloured text box with a small triangle pointing at
 * its view. It sits below the view, or above it when there is no room below, and follows the
 * view's place within the layout. A tap tells the OnToolTipViewClickedListener and then takes the
 * tooltip away; remove() takes it away.
 */
package com.nhaarman.supertooltips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class ToolTipView extends LinearLayout {

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    private static final long ANIMATION_MS = 250;

    private final ToolTip mToolTip;
    private final View mAnchor;
    private final PointerView mTopPointer;
    private final PointerView mBottomPointer;
    private OnToolTipViewClickedListener mListener;
    private boolean mShown;
    private boolean mRemoving;

    private final ViewTreeObserver.OnPreDrawListener mPlacer = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            place();
            return true;
        }
    };

    ToolTipView(Context context, ToolTip toolTip, View anchor) {
        super(context);
        mToolTip = toolTip;
        mAnchor = anchor;
        setOrientation(VERTICAL);

        int pointerSize = dp(10);
        mTopPointer = new PointerView(context, toolTip.color, true);
        addView(mTopPointer, new LayoutParams(2 * pointerSize, pointerSize));

        TextView text = new TextView(context);
        text.setText(toolTip.text);
        text.setTextColor(toolTip.textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setPadding(dp(12), dp(8), dp(12), dp(8));
        GradientDrawable box = new GradientDrawable();
        box.setColor(toolTip.color);
        box.setCornerRadius(dp(4));
        text.setBackground(box);
        addView(text, new LayoutParams(toolTip.width > 0 ? toolTip.width : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        mBottomPointer = new PointerView(context, toolTip.color, false);
        addView(mBottomPointer, new LayoutParams(2 * pointerSize, pointerSize));
        mBottomPointer.setVisibility(INVISIBLE);

        if (toolTip.shadow) {
            text.setElevation(dp(4));
            mTopPointer.setElevation(dp(4));
            mBottomPointer.setElevation(dp(4));
        }

        // Stays hidden until placed next to its view on the first draw.
        setAlpha(0f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onToolTipViewClicked(ToolTipView.this);
                }
                remove();
            }
        });
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        mListener = listener;
    }

    /** Takes the tooltip out of its layout (shrinking back into its view unless animation is NONE). */
    public void remove() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null || mRemoving) {
            return;
        }
        mRemoving = true;
        if (mToolTip.animationType == ToolTip.AnimationType.NONE || !mShown || getVisibility() != VISIBLE) {
            parent.removeView(this);
            return;
        }
        animate().cancel();
        animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                parent.removeView(ToolTipView.this);
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPlacer);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPlacer);
        super.onDetachedFromWindow();
    }

    /** Places the tooltip next to its view; runs before each draw. */
    private void place() {
        View parent = (View) getParent();
        if (parent == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] parentAt = new int[2];
        int[] anchorAt = new int[2];
        parent.getLocationInWindow(parentAt);
        mAnchor.getLocationInWindow(anchorAt);
        int anchorLeft = anchorAt[0] - parentAt[0];
        int anchorTop = anchorAt[1] - parentAt[1];
        int anchorCentre = anchorLeft + mAnchor.getWidth() / 2;

        int width = getWidth();
        int height = getHeight();
        float x = Math.max(0, Math.min(anchorCentre - width / 2, parent.getWidth() - width));
        int below = anchorTop + mAnchor.getHeight();
        boolean pointUp = below + height <= parent.getHeight() || anchorTop - height < 0;
        float y = pointUp ? below : anchorTop - height;

        PointerView pointer = pointUp ? mTopPointer : mBottomPointer;
        PointerView other = pointUp ? mBottomPointer : mTopPointer;
        float pointerX = Math.max(0, Math.min(anchorCentre - x - pointer.getWidth() / 2f, width - pointer.getWidth()));

        if (getX() != x) {
            setX(x);
        }
        if (getY() != y) {
            setY(y);
        }
        if (pointer.getTranslationX() != pointerX) {
            pointer.setTranslationX(pointerX);
        }
        if (pointer.getVisibility() != VISIBLE) {
            pointer.setVisibility(VISIBLE);
        }
        if (other.getVisibility() != INVISIBLE) {
            other.setVisibility(INVISIBLE);
        }

        if (!mShown) {
            mShown = true;
            if (mToolTip.animationType == ToolTip.AnimationType.NONE) {
                setAlpha(1f);
            } else {
                setPivotX(pointerX + pointer.getWidth() / 2f);
                setPivotY(pointUp ? 0 : height);
                setScaleX(0f);
                setScaleY(0f);
                animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).start();
            }
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /** The triangle, pointing up (tooltip below its view) or down (tooltip above it). */
    private static class PointerView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final boolean mUp;

        PointerView(Context context, int color, boolean up) {
            super(context);
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            mUp = up;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            mPath.reset();
            if (mUp) {
                mPath.moveTo(0, h);
                mPath.lineTo(w / 2f, 0);
                mPath.lineTo(w, h);
            } else {
                mPath.moveTo(0, 0);
                mPath.lineTo(w / 2f, h);
                mPath.lineTo(w, 0);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
