/*
 * Shows a nearby venue tile: a network-loaded branch logo, the trading name as a fallback label,
 * and a distance with its unit. It also lifts the logo's container while the tile is pressed.
 * onLayout records the container's resting top, and drawableStateChanged animates between that top
 * and 15% of it on press and release. fillView cancels any running move and puts the container
 * back at rest, so a reused tile starts level.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.core.items.Venue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BitmapParser;
import com.android.volley.toolbox.ImageLoader;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.volley.BalloonBitmapParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class HubItemNearMe extends RelativeLayout {
 
    private TextView mLabel;
   
    private NetworkImageView mImage;

    private TextView mDistance;
    
    private View mImageContainer;
    
    private ObjectAnimator mAnimator;
    
    private BitmapParser PARSER = new BalloonBitmapParser();
  
    private Interpolator mInterpolator = new OvershootInterpolator();
 
    private boolean mWasPressed = false;
 
    private float mImageTop = 0;

    public HubItemNearMe(Context context) {
        super(context);
        init();
    }

    public HubItemNearMe(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubItemNearMe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.hub_item_nearme, this, true);

        mImageContainer = findViewById(R.id.image_container);
        mLabel = (TextView) findViewById(R.id.label);
        mImage = (NetworkImageView) findViewById(R.id.image_view);
        mDistance = (TextView) findViewById(R.id.distance);
        
        mAnimator = new ObjectAnimator();
        mAnimator.setTarget(mImageContainer);
        mAnimator.setPropertyName("y");
    }

    public void fillView(Venue venue) {
        // The label stays hidden unless the logo request fails; the error callback then shows the
        // name in its place. The listener is replaced on each fill.
        mLabel.setVisibility(View.GONE);
        mLabel.setText(venue.getTradingName());
        String branchLogoPath = venue.getBranchImagePath();
        mImage.setListener(new ImageLoader.ImageListener() {
            
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // no implementation
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mLabel.setVisibility(View.VISIBLE);
            }
        });
        if (branchLogoPath != null) {
            String imagePath = Utils.getImagePath(
                    null, 
                    venue.getBranchImagePath(), 
                    null, 
                    getContext(), 
                    44
            );
            mImage.setImageUrl(
                    imagePath, 
                    App.getImageLoader(), 
                    true,
                    PARSER
            );
            
                    
        } else {
            mImage.setImageUrl(null, App.getImageLoader());
        }
        mDistance.setText(getDistanceOffer(venue));
        // Cancelled before the reset, or a running press animation would keep moving the container
        // after it is placed at rest.
        mAnimator.cancel();
        ViewHelper.setY(mImageContainer, mImageTop);
    }

    private String getDistanceOffer(Venue venue) {        
        DecimalFormat dec = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
        // Two fixed decimals, using the default locale's separators.
        dec.applyPattern("#0.00");
        
        String ret = "";
        // Returns an empty string when there is no first branch or when the distance formats the
        // same as zero; e.g. 0.004 rounds to 0.00 and is hidden. Otherwise 1.5 gives 1.50, then a
        // space, then the unit name at index Settings.unit of the short unit list.
        if (venue.getFirstBranch() == null) {
            ret = "";
        } else {
            String distStr = dec.format(venue.getFirstBranch().getDistance());
            // Zero distance gives an empty string. The zero check uses the same locale format, so
            // it matches whatever decimal separator the locale uses.
            if (dec.format(0).equals(distStr) || distStr.length() == 0) {
                ret = "";
            } else {
                ret = distStr + " " + getResources().getStringArray(R.array.short_unit_list)[Settings.unit];
            }
        }
        return ret;        
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Captured only while the tile is not pressed and no animation runs, so the rest position
        // is not taken while the container is raised or moving.
        if (!isPressed() && !mAnimator.isRunning()) {
            mImageTop = mImageContainer.getTop();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Drawable state also changes for reasons other than pressing; comparing with the stored
        // flag acts only on a press or a release.
        if (mWasPressed != isPressed()) {
            mAnimator.cancel();
            if (isPressed()) {
                // A press lifts the container to 15% of its rest top with overshoot in 200 ms,
                // e.g. from 100 to 15. A release returns it to 100 linearly in 100 ms.
                mAnimator.setFloatValues(mImageTop * 0.15f);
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
