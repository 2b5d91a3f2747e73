/*
 * Scroll container that moves the first few children of its content by a fraction of the scroll
 * distance and keeps an optional header collapsing above an anchor view. init reads the attributes
 * that name the header and anchor and set the parallax factors. onFinishInflate then picks the
 * parallax views and finds the header and anchor. onLayout captures the header heights, top margin
 * and anchor top, which updatePadding (from onMeasure) and updateHeader (from layout and every
 * scroll change) then use. Both layout and scroll changes are forwarded to the optional
 * OnScrollChangedListener.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.jalritix.android.R;

import java.util.ArrayList;

public class ParallaxScrollViewWithHeader extends ScrollView {

    private static final float DEFAULT_PARALLAX_FACTOR = 1.9f;
    private static final int DEFAULT_PARALLAX_VIEWS = 1;
    private static final float DEFAULT_INNER_PARALLAX_FACTOR = 1.9f;

    /**
     * Filled once in onFinishInflate, in child order; a view's position in this list decides the
     * divisor it gets in onScrollChanged.
     */
    private ArrayList<ParallaxedView> parallaxedViews;
    private int numOfParallaxViews = DEFAULT_PARALLAX_VIEWS;
    private float innerParallaxFactor = DEFAULT_INNER_PARALLAX_FACTOR;
    private float parallaxFactor = DEFAULT_PARALLAX_FACTOR;
    private View header;
    private View headerAnchor;
    private int headerId;
    private int headerAnchorId;

    public float getHeaderScaleValue() {
        return headerScaleValue;
    }

    /**
     * Starts at 1 and keeps that value until updateHeader first runs with both header and anchor
     * present.
     */
    private float headerScaleValue = 1;

    /**
     * Captured in onLayout, but onMeasure runs before layout, so updatePadding sees the value from
     * the previous layout pass (0 on the very first).
     */
    private int anchorY;
    private int headerMaxH;
    private int headerMinH;
    private int headerTopMargin;
    /**
     * The bottom padding from attributes, kept so that updatePadding adds any extra room to this
     * value rather than to its own earlier additions.
     */
    private int initialPaddingBottom;
    /* A Listener that will react on scroll changes */
    private OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Skips init, so no header or anchor is looked up, the factor and view-count defaults stay,
     * and initialPaddingBottom stays 0.
     */
    public ParallaxScrollViewWithHeader(Context context) {
        super(context);
        parallaxedViews = new ArrayList<>();

    }

    public ParallaxScrollViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        parallaxedViews = new ArrayList<>();
        init(context, attrs);
    }

    public ParallaxScrollViewWithHeader(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        parallaxedViews = new ArrayList<>();
        init(context, attrs);

    }

    protected void init(Context ctx, AttributeSet attrs) {

        // Indices into R.styleable.ParallaxScroll: 1 header, 2 header anchor,
        // 3 inner parallax factor, 4 parallax factor, 5 number of parallax views
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.ParallaxScroll);
        // Header ids are taken only when both attributes are given, and onFinishInflate also
        // requires both to be non-zero.
        if (ta.hasValue(1) && ta.hasValue(2)) {
            headerId = ta.getResourceId(1, 0);
            headerAnchorId = ta.getResourceId(2, 0);
        }
        parallaxFactor = ta.getFloat(4, DEFAULT_PARALLAX_FACTOR);
        innerParallaxFactor = ta.getFloat(3, DEFAULT_INNER_PARALLAX_FACTOR);
        numOfParallaxViews = ta.getInt(5, DEFAULT_PARALLAX_VIEWS);
        // Lets content still draw inside the bottom padding, which updatePadding may enlarge to
        // add scroll room.
        setClipToPadding(false);
        initialPaddingBottom = getPaddingBottom();
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePadding();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            if (header instanceof ScrollViewHeader) {
                headerMaxH = ((ScrollViewHeader) header).getMaxHeight();
                headerMinH = ((ScrollViewHeader) header).getMinHeight();
            } else {
                headerMaxH = header.getHeight();
                headerMinH = header.getHeight();
            }

            anchorY = headerAnchor.getTop();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            if (layoutParams != null)
                headerTopMargin = layoutParams.topMargin;
            else
                headerTopMargin = 0;
        }
        updateHeader();
        // Passes equal old and new positions so the listener can refresh after layout without a
        // real scroll having happened.
        if (null != mOnScrollChangedListener) {
            mOnScrollChangedListener.onScrollChanged(this, getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children already inflated at this point are wrapped; children added later are never
        // parallaxed.
        makeViewsParallax();
        if (headerId != 0 && headerAnchorId != 0) {
            header = findViewById(headerId);
            headerAnchor = findViewById(headerAnchorId);
        }

    }

    private void makeViewsParallax() {
        if (getChildCount() > 0) {
            if (getChildAt(0) instanceof ViewGroup) {
                ViewGroup root = (ViewGroup) getChildAt(0);
                // Only direct children of the single content child count; for example, 1 requested
                // view and 4 children gives 1.
                int numOfChildren = Math.min(numOfParallaxViews, root.getChildCount());
                for (int i = 0; i < numOfChildren; i++) {
                    ParallaxedView view = new ParallaxedView(root.getChildAt(i));
                    parallaxedViews.add(view);
                }

            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each later view's divisor is multiplied by innerParallaxFactor: with t at 190 and both
        // factors at 1.9, the first view gets a translationY of 100 and the second about 52.6.
        float factor = parallaxFactor;
        for (ParallaxedView v : parallaxedViews) {
            v.setOffset(t / factor);
            factor *= innerParallaxFactor;
        }

        updateHeader();
        if (null != mOnScrollChangedListener) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }

    private void updatePadding() {
        if (header != null && headerAnchor != null) {

            // This is the scroll distance at which the header reaches its minimum height, while
            // offscroll is the range the content allows without extra padding. For example, anchor
            // top 600, margin 0 and minimum height 100 give 500; content 1200 tall in a 1000-tall
            // view allows 200, so 300 is added to the original bottom padding.
            int padding = anchorY - (headerTopMargin + headerMinH);
            int newPadding = initialPaddingBottom;

            int scrollableHeight = getChildAt(0).getMeasuredHeight();
            int offscroll = scrollableHeight - getMeasuredHeight();
            if (padding > offscroll)
                newPadding += padding - offscroll;

            // Padding is only set when it differs, since setPadding requests another layout.
            if (getPaddingBottom() != newPadding)
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), newPadding);
        }

    }

    private void updateHeader() {
        if (header != null && headerAnchor != null) {
            int scrollY = getScrollY();
            int anchorY = this.anchorY; // The original anchor top is used
            int anchH = headerMaxH;

            float height;
            int headerTop;
            // With anchor top 500, margin 0, maximum 300 and minimum 100: at scroll 100 the header
            // stays 300 tall at top 200, just above the anchor. At scroll 300 it is pinned at the
            // visible top (top 300) and shrunk to 200. From scroll 400 on it stays 100 tall.
            if (anchorY - anchH - headerTopMargin - scrollY >= 0) { // keep at max height
                height = headerMaxH;
                headerTop = anchorY - headerMaxH;
            } else { // The Anchor Disappearing emulation should start.
                if (anchorY - headerMinH - headerTopMargin - scrollY >= 0) {// There is still some resize
                    height = anchorY - headerTopMargin - scrollY;// There is still some distance available
                } else { // resize ended
                    height = headerMinH;
                }
                headerTop = scrollY + headerTopMargin;
            }

            if (header instanceof ScrollViewHeader) {
                ((ScrollViewHeader) header).setHeight(height);
            }
            header.setY(headerTop);

            // calculate scale
            float resizeRange = (float) (headerMaxH - headerMinH);
            // headerScaleValue climbs from 0 with no scroll to 1 once fully collapsed: the sticky
            // travel plus the shrink, divided by the combined range. resizeRange is 0 when max
            // equals min, and the shrink term is then 0.
            int scrollRange = anchorY - headerMaxH - headerTopMargin;
            // With the same numbers, scrollRange and resizeRange are both 200. Scroll 100 gives
            // (200 - 100 + 0) / 400 = 0.25, scroll 300 gives (200 - 0 + 100) / 400 = 0.75, and
            // scroll 400 gives 1.
            headerScaleValue = (scrollRange - (headerTop - headerTopMargin - scrollY)
                    + (headerMaxH - height)) / (scrollRange + resizeRange);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener mOnScrollChangedListener) {
        this.mOnScrollChangedListener = mOnScrollChangedListener;
    }

    /**
     * Receives both real scroll changes and the refresh that follows each layout.
     */
    public interface OnScrollChangedListener {
        public void onScrollChanged(ParallaxScrollViewWithHeader view, int l, int t, int oldl, int oldt);
    }

    /**
     * A header that can change its height while the view scrolls
     */
    public interface ScrollViewHeader {
        public void setHeight(float height);

        /**
         * Read on every layout pass; updateHeader moves the height between getMinHeight and this
         * value.
         */
        public int getMaxHeight();

        public int getMinHeight();
    }

}
