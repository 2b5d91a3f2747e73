/*
 * Wraps a Volley-backed network image in a layout with three stacked children: the image, an
 * indeterminate progress spinner centred over it, and a full-size selector view on top. The image
 * view reports load results to an internal listener. That listener switches between image and
 * spinner, then forwards the same callback to an optional outer listener set with setListener.
 * Every setImageUrl overload passes App.getImageLoader() and true to the image view, optionally
 * setting the scale type first or passing a BitmapParser along.
 */
package com.jalritix.android.list.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.BitmapParser;
import com.android.volley.toolbox.ImageLoader;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;

public class PrealoaderImageView extends RelativeLayout {

    private NetworkImageView mImageView;
    private ProgressBar mBar;
    private View mSelector;
    /**
     * Internal listener given to the image view in init. It sets visibility before the outer
     * listener runs, so an outer listener sees the views already switched.
     */
    private ImageLoader.ImageListener mListener = new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the placeholder drawable replaces whatever was shown and the spinner is
            // hidden, so a failed load ends on a plain image rather than a spinning bar.
            mImageView.setImageResource(R.drawable.white_background);
            mImageView.setVisibility(View.VISIBLE);
            mBar.setVisibility(View.GONE);

            if (mOutListener != null) mOutListener.onErrorResponse(error);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley's ImageLoader can call back at once with no bitmap while a request is
            // pending; that case keeps the spinner up, and a real bitmap swaps the two views.
            if (response.getBitmap() != null) {
                mImageView.setVisibility(View.VISIBLE);
                mBar.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.GONE);
                mBar.setVisibility(View.VISIBLE);
            }

            if (mOutListener != null) mOutListener.onResponse(response, isImmediate);
        }
    };
    /**
     * Null means results are handled only internally; the internal listener reads this field on
     * each callback, so replacing it affects later results.
     */
    private ImageLoader.ImageListener mOutListener;


    public void setListener(ImageLoader.ImageListener listener) {
        this.mOutListener = listener;
    }

    public PrealoaderImageView(Context context) {
        // Passes null attributes so every constructor ends in the same init path.
        this(context, null);
    }

    public PrealoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    @SuppressLint("NewApi")
    public PrealoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Add order sets drawing order: the selector is added last so it draws above both the image
     * and the spinner.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER);

        mImageView = new NetworkImageView(context);
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageViewLayoutParams);
        // Uses the same drawable as the error path and hideImage as the image view's default.
        mImageView.setDefaultImageResId(R.drawable.white_background);
        mImageView.setAdjustViewBounds(false);
        mImageView.setListener(mListener);
        addView(mImageView);

        mBar = new ProgressBar(context);
        mBar.setIndeterminate(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBar.setLayoutParams(layoutParams);
        addView(mBar);

        mSelector = new View(context);
        LayoutParams selectorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSelector.setLayoutParams(selectorParams);
        mSelector.setBackgroundResource(R.drawable.selector_dark);
        addView(mSelector);
    }

    /**
     * Only swaps the drawable; image and spinner visibility stay as the last callback left them.
     */
    public void hideImage() {
        mImageView.setImageResource(R.drawable.white_background);
    }

    public void setImageUrl(String url, BitmapParser parser) {
        mImageView.setImageUrl(url, App.getImageLoader(), true, parser);
    }

    public void setImageUrl(String url) {
        mImageView.setImageUrl(url, App.getImageLoader(), true);
    }

    public void setImageUrl(String url, ImageView.ScaleType scaleType) {
        // The scale type is set before the load starts, so the bitmap uses it when it arrives.
        mImageView.setScaleType(scaleType);
        mImageView.setImageUrl(url, App.getImageLoader(), true);
    }

    public void setImageUrl(String url, ImageView.ScaleType scaleType, BitmapParser parser) {
        mImageView.setScaleType(scaleType);
        mImageView.setImageUrl(url, App.getImageLoader(), true, parser);
    }
}
