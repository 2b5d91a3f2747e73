/*
 * Lays out hub category tiles and banners as absolutely positioned children of a FrameLayout and
 * slides tile labels in or out as the window scrolls. setCategories rebuilds the children from a
 * Category list with banners kept first; onMeasure places banners in a column, then a top row of
 * large tiles, then lower rows of smaller tiles, hiding tiles past the row limits. A scroll
 * listener calls adjustLabels, which uses the window position and the height stored by onMeasure.
 * Clicks pass the tile's Category to the listener.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

public class HubCategories extends FrameLayout {

    private int mMaxRows;
    private float mDensity;
    private int mWidth;
    private int mHeight;
    private int mDisplayHeight;
    private List<Category> mCategories;
    private int mTopItemCnt;
    private int mItemCnt;
    private CategorySelectedListener mListener;
    private ViewTreeObserver observer;
    private float mThresholdMax;
    private float mThresholdMin;
    private float mThresholdDelta;
    /**
     * Category count after which the start of a new lower row ends the visible tiles; replaced by
     * the three-argument setCategories.
     */
    private int mEnoughItems = 3;
    /**
     * Number of banner children, which createViews keeps at the front of the child list; onMeasure
     * subtracts it to get category indices.
     */
    private int mBannersCount = 0;
    boolean mBlocked = false;
    private boolean mUseOnline = false;

    public HubCategories(final Context context) {
        super(context);
        init();
    }

    public HubCategories(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HubCategories(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnCategorySelecktedListener(CategorySelectedListener listener) {
        mListener = listener;
    }

    /**
     * Read when banners are filled in createViews, so it must be set before setCategories to take
     * effect.
     */
    public void setUseOnline(boolean useOnline) {mUseOnline = useOnline;}

    public void setCategories(List<Category> categories, int maxRow, int enough) {
        mEnoughItems = enough;
        setCategories(categories, maxRow);
    }

    public void setCategories(List<Category> categories, int maxRow) {
        this.mCategories = categories;
        mMaxRows = maxRow;
        removeAllViews();
        mBannersCount = 0;
        createViews();
        // Before the first measure mHeight is 0 and this does nothing; labels are then first
        // adjusted on a scroll.
        adjustLabels(false);
    }
    
    public void hideLabelsPermanent() {
        // Hides without animation and then blocks, so later scrolls cannot bring labels back until
        // showLabelsIfNeeded.
        hideLabels();
        mBlocked = true;
    }
    
    public void hideLabels() {
        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            final View view = getChildAt(i);
            if (view instanceof HubLabeledItem) {
                ((HubLabeledItem) view).hideLabel(false);
            }
        }
    }
    
    public void showLabelsIfNeeded() {
    	mBlocked = false;
    	adjustLabels(true);
    }

    private void init() {
        final WindowManager mng = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        mng.getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        mDisplayHeight = metrics.heightPixels;
        // Label thresholds in pixels: the margin grows from 0 to 30 dp as more of the view lies
        // below the screen, plus a fixed 10 dp.
        mThresholdMax = 30.f * mDensity;
        mThresholdMin = 0.f * mDensity;
        mThresholdDelta = 10 * mDensity;
        ensureViewTreeObserver();
    }

    ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            adjustLabels(true);
        }
    };

    private void ensureViewTreeObserver() {
        // A ViewTreeObserver can die when the view moves to another tree, so a fresh one is
        // fetched; removing before adding keeps the listener registered only once.
        if (observer == null || !observer.isAlive()) {
            observer = getViewTreeObserver();
            observer.removeOnScrollChangedListener(scrollChangedListener);
            observer.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureViewTreeObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        final ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnScrollChangedListener(scrollChangedListener);
        }
        observer = null;
        super.onDetachedFromWindow();
    }

    private void adjustLabels(boolean animate) {
        if(mBlocked)
            return;
        if (mHeight > 0) {
            final int location[] = new int[2];
            getLocationInWindow(location);
            final int distFromTop = location[1];
            final int distFromBottom = mDisplayHeight - distFromTop;
            // Fraction of the view below the screen bottom. Example: display 1920 px, view top at
            // 1200, height 1000 gives distFromBottom 720 and v 0.28; at density 3 the margin is 90
            // × 0.28 = 25.2, so threshold is 694.8.
            final float v = (float) (mHeight - distFromBottom) / mHeight;
            float threshold = mThresholdMin + (mThresholdMax - mThresholdMin) * v;
            threshold = distFromBottom - threshold;
            final int n = getChildCount();
            for (int i = 0; i < n; i++) {
                final View view = getChildAt(i);
                if (view instanceof HubLabeledItem && view.getVisibility() != View.GONE) {
                    final int bottom = view.getBottom();
                    // Child bottoms are relative to this view, like threshold; continuing the
                    // example, a label shows only when the tile's bottom is less than 694.8 - 30 =
                    // 664.8.
                    if (bottom < threshold - mThresholdDelta) {
                        ((HubLabeledItem) view).showLabel(animate);
                    } else {
                        ((HubLabeledItem) view).hideLabel(animate);
                    }
                }
            }
        }
    }

    private void createViews() {
        final Iterator<Category> iterator = mCategories.iterator();
        final Context context = getContext();
        while (iterator.hasNext()) {
            Category cat = iterator.next();
            // A banner is built from the class named by its category, which needs a public
            // constructor taking a Context, or from the default banner class when no name is
            // given.
            if (cat.isBanner()) {
                try {
                    String cName = cat.getViewClassName();
                    Object o = null;
                    if (cName != null) {
                        Class<?> bannerClass = Class.forName(cName);
                        Constructor<?> constructor = bannerClass.getConstructor(Context.class);
                        o = constructor.newInstance(context);
                    } else {
                        o = new HubItemVodafoneBanner(context);
                    }
                    if (o instanceof HubItemBanner) {
                        ((HubItemBanner) o).fillView(mUseOnline, cat);
                    }
                    View viewItem = (View) o;
                    viewItem.setTag(cat);
                    viewItem.setOnClickListener(onClickListener);
                    // Inserting at the banner count keeps banners in list order ahead of all
                    // category tiles.
                    addView(viewItem, mBannersCount);
                    mBannersCount += 1;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                HubItemCategory viewItem = new HubItemCategory(context);
                viewItem.fillView(cat);
                viewItem.setTag(cat);
                viewItem.setOnClickListener(onClickListener);
                addView(viewItem);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mWidth = width;
        int bottom = 0;

        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        WindowManager mng = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mng.getDefaultDisplay().getMetrics(metrics);
        // Screen height minus the action bar; it decides the landscape cap and limits a top tile
        // to half of it.
        int height = mng.getDefaultDisplay().getHeight() - actionBarHeight;

        // spaceVertical separates columns through left margins, and spaceHorizontal separates rows
        // through top margins.
        final float spaceVertical = 3 * mDensity;
        final float spaceHorizontal = 20 * mDensity;


        // One top column per 135 dp, capped at 5 in landscape and 4 in portrait; e.g. 360 dp gives
        // 2. Below 135 dp this is kept at 1.
        int columnCountA = Math.max(1, (int) Math.floor((width / mDensity) / 135));
        columnCountA = (width > height) ? ((columnCountA > 5) ? 5 : columnCountA) : ((columnCountA > 4) ? 4 : columnCountA);

        int columnCount = columnCountA + 1;

        // Example at 1080 px and density 3: columnCountA is 2, so top tiles are (1080 - 9) / 2 =
        // 535.5 wide and 670.5 tall with the 135 px label space, given a screen height above 1071.
        final float topItemWidth = (width - spaceVertical) / columnCountA;
        final float topItemHeight = ((topItemWidth > height / 2) ? height / 2 : topItemWidth) + 45 * mDensity;

        // Same example: lower rows have three tiles of (1080 - 18) / 3 = 354 px, each 489 px tall.
        final float itemWidth = (width - (columnCount - 1) * spaceVertical) / columnCount;
        final float itemHeight = itemWidth + 45 * mDensity;
        mTopItemCnt = columnCountA;
        mItemCnt = columnCount;
        final float bannerItemHeight = 75 * mDensity;

        final int n = getChildCount();


        boolean isSystemItemReached = false;
        int b = 0;
        // Banners occupy child indices 0 to bannerCount-1.
        int bannerCount = mBannersCount;

        for (b = 0; b < n; b++) {
            final View child = getChildAt(b);

            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Gravity is cleared so the margins set below place each child from the top-left
            // corner; children of other types get only this change.
            params.gravity = 0;
            if (child instanceof HubItemBanner) {
                // Banners stack in 95 dp steps by child index; bottom uses the measured height
                // from the previous pass, because children are measured by super.onMeasure
                // afterwards.
                params.topMargin = (int) (bannerItemHeight + spaceHorizontal) * b;
                bottom = params.topMargin + child.getMeasuredHeight();
            } else {
                if (child instanceof HubItemCategory) {
                    // The first columnCountA category tiles after the banners form the single top
                    // row under them.
                    if (b < columnCountA + bannerCount) {
                        child.setVisibility(View.VISIBLE);
                        params.width = (int) topItemWidth;
                        params.height = (int) topItemHeight;
                        params.leftMargin = (b - bannerCount) % columnCountA * (int) (topItemWidth + spaceVertical);
                        params.topMargin = (b - bannerCount) / columnCountA * (int) (topItemHeight + spaceHorizontal)
                                + (int) (bannerItemHeight + spaceHorizontal) * bannerCount;
                        bottom = params.topMargin + child.getMeasuredHeight();

                    } else {
                        // Row number among lower rows, starting at 1; e.g. with 1 banner,
                        // columnCountA 2 and columnCount 3, child 3 is the first tile of row 1.
                        final int row = (b - bannerCount - columnCountA) / columnCount + 1;
                        final boolean enoughedItems = b - bannerCount >= mEnoughItems;
                        final boolean isFirstItem = ((b - bannerCount - columnCountA) % columnCount == 0);

                        // Once enough items are shown, stop at the start of a new row
                        if (isSystemItemReached || (mMaxRows > 0 && isFirstItem && enoughedItems)) {
                            isSystemItemReached = true;
                            child.setVisibility(View.GONE);
                        } else if (row >= mMaxRows && mMaxRows > 0) {
                            child.setVisibility(View.GONE);
                        } else {
                            child.setVisibility(View.VISIBLE);
                            params.width = (int) itemWidth;
                            params.height = (int) itemHeight;
                            // Continuing the example at density 3, child 3 gets leftMargin 0 and
                            // topMargin 0 + 730 + 285 = 1015.
                            params.leftMargin = (b - bannerCount - columnCountA) % columnCount * (int) (itemWidth + spaceVertical);
                            params.topMargin = (b - bannerCount - columnCountA) / columnCount * (int) (itemHeight + spaceHorizontal)
                                    + (int) (topItemHeight + spaceHorizontal)
                                    + (int) (bannerItemHeight + spaceHorizontal) * bannerCount;
                            bottom = params.topMargin + child.getMeasuredHeight();
                        }
                    }
                }
            }
            child.setLayoutParams(params);
        }
        super.onMeasure(widthSpec, heightMeasureSpec);
        // Measured height becomes the bottom of the last child placed in index order, not the
        // largest bottom; GONE tiles leave it unchanged, and adjustLabels reads it through
        // mHeight.
        setMeasuredDimension(getMeasuredWidth(), bottom);
        mHeight = getMeasuredHeight();
        ensureViewTreeObserver();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ensureViewTreeObserver();
    }
    
    
    /**
     * Indices include banner children, so the first category tile reports the banner count.
     */
    private int getViewPostion(View v){
        int result = -1;

        // only category items report a position
        if(!(v instanceof HubItemCategory))
            return result;

        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            final View view = getChildAt(i);
            if(view == v) {
                return i;
            }
        }
        
        return result;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(mListener != null) {
                mListener.categorySelected((Category)v.getTag());
            }
        }
    };
}
