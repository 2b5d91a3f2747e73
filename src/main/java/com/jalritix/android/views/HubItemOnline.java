/*
 * Shows an online venue tile: a network-loaded logo drawn through a border parser, the trading
 * name as a fallback label, and the first title as a description. It also lifts the logo's
 * container while the tile is pressed. The press handling matches the near-me tile: onLayout
 * records the resting top, drawableStateChanged animates toward 15% of it and back, and fillView
 * cancels any move and resets the container.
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
import com.jalritix.android.volley.BorderBitmapParser;

public class HubItemOnline extends RelativeLayout {
   
    private TextView mLabel;
   
    private NetworkImageView mImage;

    private TextView mDescription;
    
    private View mImageContainer;
    
    private ObjectAnimator mAnimator;
    
    private BitmapParser PARSER = new BorderBitmapParser();
  
    private Interpolator mInterpolator = new OvershootInterpolator();
 
    /**
     * Pressed state at the last drawable-state change.
     */
    private boolean mWasPressed = false;
 
    private float mImageTop = 0;

    public HubItemOnline(Context context) {
        super(context);
        init();
    }

    public HubItemOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubItemOnline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.hub_item_online, this, true);
        
        mImageContainer = findViewById(R.id.image_container);
        mLabel = (TextView) findViewById(R.id.label);
        mImage = (NetworkImageView) findViewById(R.id.image_view);
        mDescription = (TextView) findViewById(R.id.description);
        
        mAnimator = new ObjectAnimator();
        mAnimator.setTarget(mImageContainer);
        mAnimator.setPropertyName("y");
    }

    public void fillView(Venue venue) {
        // Hidden until the image request fails; the error listener then shows the name instead.
        mLabel.setVisibility(View.GONE);
        mLabel.setText(venue.getTradingName());
        String branchLogoPath = venue.getBranchImagePath();
        String venueLogoPath = venue.getVenueImagePath();
        String offerLogoPath = venue.getImagePath();
        // The logo is picked in the order branch, venue, then offer image. E.g. with no branch
        // logo but a venue logo, the venue logo is used; with none, the image gets a null URL.
        String path = null;
        if (branchLogoPath != null) {
            path = branchLogoPath;
        } else if (venueLogoPath != null) {
            path = venueLogoPath;
        } else if (offerLogoPath != null) { 
            path = offerLogoPath;
        }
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
        if (path != null) {
            String imagePath = Utils.getImagePath(
                    null, 
                    path, 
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
        mDescription.setText(venue.getFirstTitle());
        // Cancelling first stops a running press animation from moving the container after the
        // reset.
        mAnimator.cancel();
        ViewHelper.setY(mImageContainer, mImageTop);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rest position is updated only while not pressed and not animating, so a press in
        // progress does not change it.
        if (!isPressed() && !mAnimator.isRunning()) {
            mImageTop = mImageContainer.getTop();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a change in pressed state starts a move; other drawable-state changes pass through.
        if (mWasPressed != isPressed()) {
            mAnimator.cancel();
            if (isPressed()) {
                // Pressed: y moves to 15% of the rest top with overshoot over 200 ms (top 80 gives
                // 12). Released: y returns to 80 linearly over 100 ms.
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
