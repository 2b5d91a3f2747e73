/*
 * Shows a category banner: a banner image at the right or left edge and the category name in a
 * custom bold font. fillView sets the image alignment and content, and makes the name view both
 * mTitle and the target of the x animator. It then requests a layout. onLayout measures mTitle's
 * width, less any negative side margin, whenever the banner width changes. mTitle is null until
 * fillView runs, so layouts before the first fill skip that measurement.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.jalritix.android.R;
import com.jalritix.android.items.Category;
import com.jalritix.android.utils.Typefaces;

public class HubItemVodafoneBanner extends RelativeLayout implements HubItemBanner {

    private ImageView mImage;

    private TextView mTitle;
    
    private TextView mTitleInstore;
    
    private ObjectAnimator mAnimator;
    
    private Interpolator mInterpolator = new AnticipateOvershootInterpolator();
    
    /**
     * Title width after a negative left or right margin is subtracted, with that margin kept in
     * mTitleMargin; e.g. width 120 and left margin -20 give 100 and -20.
     */
    private int mTitleWidth;
            
    private int mTitleMargin = 0;

    /**
     * Banner width at the last measurement. It starts at 0, so the first layout after a fill with
     * a non-zero width measures the title.
     */
    private int mWidth;

    private int mTitleShownX;

    public HubItemVodafoneBanner(Context context) {
        super(context);
        init();
    }

    public HubItemVodafoneBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubItemVodafoneBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.hub_item_vodafone_banner, this, true);

        mImage = (ImageView) findViewById(R.id.category_image);
        mTitleInstore = (TextView) findViewById(R.id.category_label_instore);
        
        // Moves its target horizontally over 300 ms with anticipate-overshoot; the target is set
        // in fillView.
        mAnimator = new ObjectAnimator();
        mAnimator.setPropertyName("x");
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.setDuration(300);

        Typeface font = Typefaces.get(getContext(), "VodafoneRgBd.ttf");
        mTitleInstore.setTypeface(font);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        if (w != mWidth && mTitle != null){
            mWidth = w;
            mTitleWidth = mTitle.getWidth();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mTitle.getLayoutParams();
            if (params != null) {
                // The left margin is checked first; a negative right margin counts only when the
                // left one is not negative.
                if (params.leftMargin < 0) {
                    mTitleWidth += params.leftMargin;
                    mTitleMargin = params.leftMargin; 
                } else if (params.rightMargin < 0) {
                    mTitleWidth += params.rightMargin;
                    mTitleMargin = params.rightMargin; 
                }                        
            }  
        }   
    }

    @Override
    public void fillView(boolean useOnline, Category cat) {
        // The image sits at the right edge for online and at the left edge for in-store;
        // setLayoutParams applies the changed rules.
        LayoutParams params = (LayoutParams)mImage.getLayoutParams();
        if (params != null) {
            if (useOnline) {
                // addRule adds a rule on the existing params, so the alignment from an earlier
                // fill is cleared here.
                params.addRule(ALIGN_PARENT_LEFT, 0);
                params.addRule(ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(ALIGN_PARENT_RIGHT, 0);
                params.addRule(ALIGN_PARENT_LEFT);
            }
            mImage.setLayoutParams(params);
        }
        mImage.setImageDrawable(cat.getBannerInstore());
        // The content description carries the category name for accessibility services.
        mImage.setContentDescription(cat.getName());
        mTitleInstore.setText(cat.getName());
        mTitleInstore.setVisibility(View.VISIBLE);
        mAnimator.setTarget(mTitleInstore);
        mTitle = mTitleInstore;
        // Requests a layout so onLayout can measure the title now that mTitle is set.
        requestLayout();
    }
}
