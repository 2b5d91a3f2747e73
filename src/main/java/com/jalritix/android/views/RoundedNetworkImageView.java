/*
 * Network image clipped to the oval inside its bounds. Every constructor installs an outline
 * provider and turns on outline clipping, so a square view shows a circle.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.jalritix.android.volley.NetworkImageView;

/**
 * NetworkImageView drawn inside a circle (the oval of its bounds), as for a profile picture.
 */
public class RoundedNetworkImageView extends NetworkImageView {

    public RoundedNetworkImageView(Context context) {
        super(context);
        init();
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all constructors, so each way of building the view gets the same clipping.
     */
    private void init() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read at each outline query, so the oval follows the view; a 100 by
                // 60 view gets an ellipse, not a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline only shapes shadows and the image stays rectangular.
        setClipToOutline(true);
    }
}
