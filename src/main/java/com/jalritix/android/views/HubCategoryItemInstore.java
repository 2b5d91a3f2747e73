/*
 * Category tile for the in-store list whose image container sinks when pressed and springs back
 * when released. onLayout records the container's resting top and keeps the description just below
 * the image; drawableStateChanged animates the container's y between that rest value and 8% of it
 * whenever the pressed state flips.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalritix.android.R;
import com.jalritix.android.items.Category;

public class HubCategoryItemInstore extends RelativeLayout {

    private View mImageContainer;
    private ImageView mImage;
    private TextView mDescription;
    private ObjectAnimator mAnimator;
    private Interpolator mInterpolator = new OvershootInterpolator();
    private boolean mWasPressed = false;
    private float mImageTop = 0;

    public HubCategoryItemInstore(final Context context) {
        super(context);
        init();
    }

    public HubCategoryItemInstore(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubCategoryItemInstore(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.hub_category_item_instore, this, true);
        mImageContainer = findViewById(R.id.image_container);
        mImage = (ImageView) findViewById(R.id.image_view);
        mDescription = (TextView) findViewById(R.id.description);
        mAnimator = new ObjectAnimator();
        mAnimator.setTarget(mImageContainer);
        mAnimator.setPropertyName("y");
    }

    /**
     * Cancels any press animation and returns the container to its rest position, so a refilled
     * tile never shows a leftover offset.
     */
    public void fillView(final Category category) {
        mImage.setBackgroundDrawable(category.getImage());
        mDescription.setText(category.getName());
        mAnimator.cancel();
        ViewHelper.setY(mImageContainer, mImageTop);
    }

    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // The rest position is captured only while idle, so a pressed or animating offset is never
        // recorded as the top.
        if (!isPressed() && !mAnimator.isRunning()) {
            mImageTop = mImageContainer.getTop();
        }
        ViewHelper.setY(mDescription, mImage.getBottom() + getResources().getDimension(R.dimen.category_desc_padding));
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a change in pressed state restarts the animation; other drawable state changes such
        // as focus leave it running.
        if (mWasPressed != isPressed()) {
            mAnimator.cancel();
            if (isPressed()) {
                // Example: a rest top of 50 px animates to y 4 over 200 ms with overshoot; release
                // returns it to 50 over 100 ms.
                mAnimator.setFloatValues(mImageTop * 0.08f);
                mAnimator.setInterpolator(mInterpolator);
                mAnimator.setDuration(200);
            } else {
                mAnimator.setFloatValues(mImageTop);
                mAnimator.setInterpolator(null);
                mAnimator.setDuration(100);
            }
            mAnimator.start();
            mWasPressed = isPressed();
        }

    }
}
