/*
 * Category tile whose title label slides inside the tile: shown, it sits at the bottom edge;
 * hidden, its top sits at the tile height. HubCategories drives it through showLabel and
 * hideLabel, and onLayout re-places the label whenever the tile height changes.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalritix.android.R;
import com.jalritix.android.items.Category;

public class HubItemCategory extends RelativeLayout implements HubLabeledItem {

    private ObjectAnimator mAnimator;
    private ImageView mImage;
    private TextView mTitle;
    /**
     * Desired label state; it is kept even before layout so the first onLayout puts the label
     * where it belongs.
     */
    private boolean mTitleVisible = true;
    private int mHeight = 0;
    private int mTitleHeight = 0;
    private Interpolator mInterpolator = new OvershootInterpolator();

    public HubItemCategory(final Context context) {
        super(context);
        init();
    }

    public HubItemCategory(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubItemCategory(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.hub_item_category, this, true);
        mImage = (ImageView) findViewById(R.id.category_image);
        mTitle = (TextView) findViewById(R.id.category_label);
        mAnimator = new ObjectAnimator();
        mAnimator.setTarget(mTitle);
        mAnimator.setPropertyName("y");
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        final int h = getHeight();
        // Recomputed only when the height changes; the title height includes its bottom margin, so
        // a shown label rests that margin above the bottom.
        if (h != mHeight) {
            mHeight = h;
            mTitleHeight = mTitle.getHeight();
            final MarginLayoutParams params = (MarginLayoutParams) mTitle.getLayoutParams();
            if(params != null){
                mTitleHeight += params.bottomMargin;
            }
            // A running animation is left to reach its own target.
            if (!mAnimator.isRunning()) {
                if (mTitleVisible) {
                    ViewHelper.setY(mTitle, mHeight - mTitleHeight);
                } else {
                    ViewHelper.setY(mTitle, mHeight);
                }
            }
        }

    }

    public void fillView(final Category cat) {
        mImage.setImageDrawable(cat.getImage());
        mImage.setContentDescription(cat.getName());
        mTitle.setText(cat.getName());
    }

    public void showLabel(final boolean animate) {
        // mHeight 0 means not yet laid out; only the flag is set, and onLayout applies it.
        if (!mTitleVisible && mHeight != 0) {
            mAnimator.cancel();
            if (animate) {
                mAnimator.setFloatValues(mHeight - mTitleHeight);
                // Random duration from 150 to 390 ms in 10 ms steps, so tiles changed together can
                // finish at different times.
                mAnimator.setDuration((int) (Math.random() * 25) * 10 + 150);
                mAnimator.setInterpolator(mInterpolator);
                mAnimator.start();
            } else {
                ViewHelper.setY(mTitle, mHeight - mTitleHeight);
            }
        }
        mTitleVisible = true;
    }

    public void hideLabel(final boolean animate) {
        if (mTitleVisible && mHeight != 0) {
            mAnimator.cancel();
            if (animate) {
                mAnimator.setFloatValues(mHeight);
                // Hiding is quicker, 50 to 240 ms, and has no overshoot.
                mAnimator.setDuration((int) (Math.random() * 20) * 10 + 50);
                mAnimator.setInterpolator(null);
                mAnimator.start();
            } else {
                ViewHelper.setY(mTitle, mHeight);
            }
        }
        mTitleVisible = false;
    }
}
