/*
 * Shows a featured venue tile with an image, a title and an exclusive marker, and slides the title
 * and marker in or out as the tile moves across its parent. fillView binds a venue. onLayout
 * caches the tile height and the heights of both overlays. update, called with the parent after
 * each move, compares the tile's distance from the parent's right edge with half its width and
 * moves the overlays. update reads the cached heights, so it needs a layout pass first; before
 * that every target is 0.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.core.items.Venue;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.items.PrealoaderImageView;

public class HubItemFeatured extends RelativeLayout {

    private PrealoaderImageView mImageNormal;

    private TextView mTitle;

    private ObjectAnimator mAnimatorExclusive;

    private ObjectAnimator mAnimatorTitle;

    private View mExclusive;

    /**
     * Starts true, so the overlays count as shown in their laid-out place: the first update that
     * finds the label visible changes nothing, and the first that finds it hidden moves them out.
     */
    private boolean mLabelVisible = true;

    /**
     * Distance from the parent's right edge at the previous update. The minimum-int start makes
     * the first difference in update huge, so the first switch places the overlays at once instead
     * of animating them.
     */
    private int mDistanceFromRight = Integer.MIN_VALUE;

    private int mHeight = 0;

    /**
     * Title height plus its bottom margin, and below it the same for the marker; update uses these
     * to stack the marker directly above the title.
     */
    private int mTitleHeight = 0;

    private int mExclusiveHeight = 0;

    private Interpolator mInterpolator = new OvershootInterpolator();

    public HubItemFeatured(Context context) {
        super(context);
        init();
    }

    public HubItemFeatured(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubItemFeatured(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.hub_item_featured, this, true);

        mTitle = (TextView) findViewById(R.id.featured_title);
        mExclusive = findViewById(R.id.featured_exclusive);
        mImageNormal = (PrealoaderImageView) findViewById(R.id.image_normal);
        
        mAnimatorExclusive = new ObjectAnimator();
        mAnimatorExclusive.setPropertyName("y");
        mAnimatorExclusive.setTarget(mExclusive);
        
        mAnimatorTitle = new ObjectAnimator();
        mAnimatorTitle.setTarget(mTitle);
        mAnimatorTitle.setPropertyName("y");
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int h = getHeight();
        // Heights are re-read only when the tile height changes, so a later layout at the same
        // height keeps the cached values.
        if (h != mHeight){
            mHeight = h;
            mTitleHeight = mTitle.getMeasuredHeight();   
            
            // A bottom margin counts toward the height, so the overlay rests that far above the
            // bottom edge; e.g. measured height 40 with margin 8 gives 48.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mTitle.getLayoutParams();
            if (params != null) {
                mTitleHeight += params.bottomMargin;                
            }
            
            mExclusiveHeight = mExclusive.getMeasuredHeight();
            
            params = (ViewGroup.MarginLayoutParams)mExclusive.getLayoutParams();
            if (params != null) {
                mExclusiveHeight += params.bottomMargin;                
            }            
        }   
    } 
    
    public void fillView(Venue venue) {
        // Made visible first because a previous venue may have left the image GONE. A featured
        // image fills the view with center-crop, otherwise a logo is centred unscaled, otherwise
        // the image is hidden.
        mImageNormal.setVisibility(View.VISIBLE);
        if (venue.getFeaturedImagePath() != null){
            mImageNormal.setImageUrl(
                    getImagePath(venue.getFeaturedImagePath(), Constants.FEATURED_IMAGE), 
                    ImageView.ScaleType.CENTER_CROP
            );
        } else if (venue.getImagePath() != null) {
            mImageNormal.setImageUrl(
                    getImagePath(venue.getImagePath(), Constants.LOGO), 
                    ImageView.ScaleType.CENTER
            );
        } else {
            mImageNormal.setVisibility(View.GONE);
        }
        mTitle.setText(venue.getFirstTitle());
        // Visibility and alpha both follow the flag; INVISIBLE keeps the marker's space in the
        // layout.
        mExclusive.setVisibility(venue.isFirstExclusive() ? View.VISIBLE : View.INVISIBLE);
        ViewHelper.setAlpha(mExclusive, venue.isFirstExclusive() ? 1 : 0);
    }
    
    public String getImagePath(String path, int type) {
        return Utils.getImagePath(null, path, null, getContext(), type);
    }
    
    public void update(ViewGroup parent){
        int l = getLeft();
        int w = getWidth();
        // Example: width 200 gives threshold 100. In a parent 1000 wide, left 850 gives distance
        // 150, so the label shows; left 950 gives 50, so it hides.
        int threshold = w/2;
        int totalW = parent.getWidth();
        int distanceFromRight = totalW - l; 
        boolean labelVisible = distanceFromRight > threshold;
        // Work happens only when the state changes, but the distance is stored on every call so
        // the next difference is measured from the latest position.
        if ( labelVisible != mLabelVisible ) {
            float d = mDistanceFromRight - distanceFromRight;
            if (d < 0 ) d = -d; // absolute value
            // A move of less than half the tile width since the last call is treated as gradual
            // and animated; a bigger jump, such as the first call, places the overlays at once.
            float minD = 0.5f * w;
            if (labelVisible){            
                mAnimatorExclusive.cancel();
                mAnimatorTitle.cancel();
                if (d < minD) {
                    mAnimatorTitle.setFloatValues(mHeight - mTitleHeight);
                    mAnimatorTitle.setDuration(250);
                    mAnimatorTitle.setInterpolator(mInterpolator);
                    mAnimatorTitle.start();
                    
                    // The marker starts just below the bottom edge and rises 50 ms after the
                    // title, both with overshoot over 250 ms. E.g. height 300, title 48 and marker
                    // 30 put the title at 252 and the marker at 222.
                    ViewHelper.setY(mExclusive, mHeight);
                    mAnimatorExclusive.setFloatValues(mHeight - mTitleHeight - mExclusiveHeight);
                    mAnimatorExclusive.setInterpolator(mInterpolator);
                    mAnimatorExclusive.setDuration(250);
                    mAnimatorExclusive.setStartDelay(50);
                    mAnimatorExclusive.start();
                } else {
                    ViewHelper.setY(mTitle, mHeight - mTitleHeight);
                    ViewHelper.setY(mExclusive, mHeight - mTitleHeight - mExclusiveHeight);
                }
            } else {
                mAnimatorExclusive.cancel();
                mAnimatorTitle.cancel();               
                if (d < minD) {
                    // Hiding sends both overlays to y = mHeight, just past the bottom edge, over
                    // 150 ms with a null interpolator, which the animator treats as linear.
                    mAnimatorTitle.setFloatValues(mHeight);
                    mAnimatorTitle.setInterpolator(null);
                    mAnimatorTitle.setDuration(150);
                    mAnimatorTitle.start();
                    
                    mAnimatorExclusive.setFloatValues(mHeight);
                    mAnimatorExclusive.setInterpolator(null);
                    mAnimatorExclusive.setDuration(150);
                    mAnimatorExclusive.setStartDelay(50);
                    mAnimatorExclusive.start();
                } else {
                    ViewHelper.setY(mTitle, mHeight);
                    ViewHelper.setY(mExclusive, mHeight);
                }
            }
            mLabelVisible = labelVisible;
        }
        mDistanceFromRight = distanceFromRight; 
    }
}
