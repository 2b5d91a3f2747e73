package com.jalritix.android.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.BitmapParser;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's NetworkImageView with an outside listener, an optional fade-in for images that come
 * from the network (not from the memory cache) and an optional parser applied to each loaded bitmap.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    private static final int FADE_IN_MS = 500;

    private ImageLoader.ImageListener mListener;
    private BitmapParser mParser;
    private boolean mFadeIn;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Told of every load result after the view has handled it; one listener, a new one replaces it.
     */
    public void setListener(ImageLoader.ImageListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, false, null);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, boolean fadeIn) {
        setImageUrl(url, imageLoader, fadeIn, null);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, boolean fadeIn, BitmapParser parser) {
        mFadeIn = fadeIn;
        mParser = parser;
        super.setImageUrl(url, imageLoader == null ? null : new ListenerLoader(imageLoader));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(mParser != null && bm != null ? mParser.parse(bm) : bm);
    }

    /**
     * Hands the view's own requests to the given loader and adds this view's listener and fade-in.
     */
    private class ListenerLoader extends ImageLoader {
        private final ImageLoader mLoader;

        ListenerLoader(ImageLoader loader) {
            super(null, null);
            mLoader = loader;
        }

        @Override
        public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
                ImageView.ScaleType scaleType) {
            return mLoader.get(requestUrl, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    listener.onResponse(response, isImmediate);
                    if (mFadeIn && !isImmediate && response.getBitmap() != null) {
                        AlphaAnimation fade = new AlphaAnimation(0, 1);
                        fade.setDuration(FADE_IN_MS);
                        startAnimation(fade);
                    }
                    if (mListener != null) mListener.onResponse(response, isImmediate);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                    if (mListener != null) mListener.onErrorResponse(error);
                }
            }, maxWidth, maxHeight, scaleType);
        }
    }
}
