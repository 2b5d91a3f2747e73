/*
 * A venue header that collapses between a maximum and a minimum height as a
 * ParallaxScrollViewWithHeader reports its height. Each layout pass measures the logo, its margins
 * and the text section to find those bounds. setHeight then scales the logo from its top edge,
 * moves the text section and title text, and fades in a shadow under the header.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalritix.android.R;

/**
 * Paralax Venue header.
 */

public class ParalaxVenueHeader extends RelativeLayout implements ParallaxScrollViewWithHeader.ScrollViewHeader {

    private View mLogo;
    private View mText;
    private View mTextSection;
    private View mShadow;

    private int logoH;
    private int logoTopMargin;
    private int logoBotMargin;
    private int maxH;
    private int minH;
    private int textLeftMargin;

    public ParalaxVenueHeader(Context context) {
        super(context);
        init();
    }

    public ParalaxVenueHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParalaxVenueHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_venue_header, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mShadow = findViewById(R.id.fake_header_container_shadow);
        mLogo = findViewById(R.id.Venue_img_logo);
        mTextSection = findViewById(R.id.text_section);
        mText = findViewById(R.id.Venue_txt_offerTitle);

        // A pivot at the top edge makes scaling shrink the logo upward, keeping its top margin
        // fixed.
        mLogo.setPivotY(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Re-read on every layout so the bounds follow size changes; setHeight relies on these
        // values.
        logoH = mLogo.getHeight();
        LayoutParams logoParams = (LayoutParams) mLogo.getLayoutParams();
        logoTopMargin = logoParams.topMargin;
        logoBotMargin = logoParams.bottomMargin;

        // At full height the logo is unscaled: for a 100 px logo with 10 px margins, maxH is 120.
        maxH = logoH + logoTopMargin + logoBotMargin;
        minH = mTextSection.getHeight();

        LayoutParams textParams = (LayoutParams) mText.getLayoutParams();
        // The logo height is subtracted because setHeight adds the scaled logo height back, so at
        // scale 1 the text sits at its layout left margin.
        textLeftMargin = textParams.leftMargin - logoH;
    }

    @Override
    public int getMaxHeight() {
        return maxH;
    }

    @Override
    public int getMinHeight() {
        return minH;
    }

    @Override
    public void setHeight(float heightPx) {
        // With the numbers above, a height of 70 gives (70 - 20) / 100, a scale of 0.5.
        float scale = (heightPx - logoTopMargin - logoBotMargin) / logoH;

        mLogo.setScaleX(scale);
        mLogo.setScaleY(scale);

        // Keeps the text section's bottom level with the header's current bottom edge.
        mTextSection.setY(heightPx - minH);

        mText.setX(textLeftMargin + (logoH * scale));
        mShadow.setY(heightPx);
        // Alpha is 0 at full height and 1 when fully collapsed; with maxH 120 and minH 40, a
        // height of 80 gives 0.5.
        mShadow.setAlpha((maxH - heightPx) / (maxH - minH));
    }
}
