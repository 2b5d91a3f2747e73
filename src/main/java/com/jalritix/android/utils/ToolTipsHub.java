/*
 * Process-wide coordinator for four hub tooltips (category, featured, see-all-in-store and
 * see-all-online), shown one at a time over anchor views in two tooltip containers. A screen
 * registers its containers, anchors, resources and a timestamp key with initToolTip.
 * showNextTipAvailableHub then removes every current tip and picks the first eligible one by
 * testing bits 1, 2, 4 and 8 of Settings.tips in that order. Tapping a tip removes it, sets its
 * bit and asks for the next, so tips chain until all are dismissed or none qualifies. clean
 * forgets the references only when given the key of the latest initToolTip.
 */
package com.jalritix.android.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;

import java.util.Arrays;

public class ToolTipsHub {

    private Resources resources;
    private View anchorCategory;
    private View anchorSeeAllInStore;
    private View anchorSeeAllOnline;
    private View anchorFeatured;
    private ToolTipRelativeLayout container;
    private ToolTipRelativeLayout containerScroll;
    private ToolTipView mToolTipViewCategory;
    private ToolTipView mToolTipViewSeeAllInStore;
    private ToolTipView mToolTipViewSeeAllOnline;
    private ToolTipView mToolTipViewFeatured;
    /**
     * Timestamp from the latest initToolTip; clean compares against it so an older screen cannot
     * wipe a newer screen's views.
     */
    private long key;
    /**
     * Extra condition for the in-store tip only; callers set the field directly.
     */
    public boolean nearMeVisible = true;

    private static ToolTipsHub sInstance = null;

    public static ToolTipsHub getInstance() {
        if (sInstance == null) {
            sInstance = new ToolTipsHub();
        }
        return (sInstance);
    }

    public static void killInstance() {
        sInstance = null;
    }

    /**
     * Returns false and leaves the state as it is when another screen has initialised since.
     */
    public boolean clean(long timestamp) {
        boolean clean = false;
        // E.g. screen A inits with 100 and screen B then with 200: A's clean(100) returns false
        // and B's views stay registered.
        if (key == timestamp) {
            mToolTipViewCategory = null;
            mToolTipViewSeeAllInStore = null;
            mToolTipViewSeeAllOnline = null;
            mToolTipViewFeatured = null;
            container = null;
            containerScroll = null;

            anchorCategory = null;
            anchorSeeAllInStore = null;
            anchorSeeAllOnline = null;
            anchorFeatured = null;
            resources = null;
            clean = true;
        }
        return clean;
    }

    public void initToolTip(ToolTipRelativeLayout container, ToolTipRelativeLayout containerScroll, View anchorCategory, View anchorFatured, View anchorSeeAllInStore,
            View anchorSeeAllOnline, Resources resources, long timestamp) {
        this.container = container;
        this.containerScroll = containerScroll;
        this.anchorCategory = anchorCategory;
        anchorFeatured = anchorFatured;
        this.anchorSeeAllInStore = anchorSeeAllInStore;
        this.anchorSeeAllOnline = anchorSeeAllOnline;
        this.resources = resources;
        key = timestamp;

    }

    /**
     * The flag blocks only the category tip directly; it is also captured by each click handler,
     * so chained calls reuse the value given here.
     */
    public void showNextTipAvailableHub(boolean currentLocationIsDisplayed) {
        // Every shown tip view is removed here; the references are nulled below.
        cleanToolTips(new ToolTipView[]{mToolTipViewCategory, mToolTipViewFeatured, mToolTipViewSeeAllInStore, mToolTipViewSeeAllOnline});
        // The references are nulled after removal, so each null check in the conditions below
        // holds and the choice rests on the bits and other conditions.
        mToolTipViewCategory = null;
        mToolTipViewFeatured = null;
        mToolTipViewSeeAllInStore = null;
        mToolTipViewSeeAllOnline = null;
        // Nothing is shown before initToolTip or after a successful clean, or when
        // Utils.isCountrySupported returns false for the current country id as a string.
        if (resources != null && Utils.isCountrySupported(String.valueOf(ApplicationContext.getInstance().getCurrentCountryId()))) {

            // First match wins: e.g. tips = 3 with nearMeVisible false skips category, featured
            // and in-store and shows see-all-online; with tips = 0 and no location displayed,
            // category comes first.
            if ((Settings.tips & 1) != 1 && mToolTipViewCategory == null && !currentLocationIsDisplayed) {
                addToolTipCategory(currentLocationIsDisplayed);
            } else if ((Settings.tips & 2) != 2 && mToolTipViewFeatured == null && mToolTipViewCategory == null
                    && !Arrays.asList(resources.getStringArray(R.array.onlinecodes_only_countries)).contains(ApplicationContext.getInstance().getCurrentCountryId() + "")) {
                // Featured and in-store are skipped when the country id is in
                // onlinecodes_only_countries; see-all-online has no such check, so there, e.g.
                // tips = 1 leads straight to it.
                addToolTipFeatured(currentLocationIsDisplayed);

            } else if ((Settings.tips & 4) != 4 && mToolTipViewSeeAllInStore == null && mToolTipViewFeatured == null
                    && !Arrays.asList(resources.getStringArray(R.array.onlinecodes_only_countries)).contains(ApplicationContext.getInstance().getCurrentCountryId() + "")
                    && nearMeVisible) {
                addToolTipSeeAllInStore(currentLocationIsDisplayed);

            } else if ((Settings.tips & 8) != 8 && mToolTipViewSeeAllOnline == null && mToolTipViewFeatured == null) {
                addToolTipSeeAllOnline(currentLocationIsDisplayed);

            }
        }

    }

    private void cleanToolTips(ToolTipView[] toolViews) {
        if (toolViews != null) {
            for (ToolTipView toolTipView : toolViews) {
                removeTip(toolTipView);
            }
        }

    }

    /**
     * Hides the view before removing it; the boolean result gates the bit updates in the remove
     * methods below.
     */
    private boolean removeTip(ToolTipView toolTipView) {
        boolean remove = false;
        if (toolTipView != null) {
            toolTipView.setVisibility(View.GONE);
            toolTipView.remove();
            remove = true;
        }
        return remove;
    }

    private void addToolTipCategory(final boolean currentLocationIsDisplayed) {
        ToolTip tip = new ToolTip().withText(resources.getString(R.string.tip_category)).withColor(resources.getColor(R.color.tool_tip_green)).withTextColor(Color.WHITE)
                .withWidth((int) resources.getDimension(R.dimen.tooltip_content_width)).withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            tip.withAnimationType(ToolTip.AnimationType.NONE);
        }

        // Only the category tip goes in container; the other three use containerScroll.
        mToolTipViewCategory = container.showToolTipForView(tip, anchorCategory);
        mToolTipViewCategory.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                // Clicks from a tip that has since been replaced are ignored.
                if (toolTipView == mToolTipViewCategory) {

                    removeCategoriesTipAndShowNexTip(currentLocationIsDisplayed);

                }
            }
        });
    }

    private void addToolTipFeatured(final boolean currentLocationIsDisplayed) {

        // Featured and both see-all tips use the see_all content width instead of the plain one.
        ToolTip tip1 = new ToolTip().withText(resources.getString(R.string.tip_featured)).withColor(resources.getColor(R.color.tool_tip_blue)).withTextColor(Color.WHITE)
                .withWidth((int) resources.getDimension(R.dimen.tooltip_content_width_see_all)).withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            tip1.withAnimationType(ToolTip.AnimationType.NONE);
        }
        mToolTipViewFeatured = containerScroll.showToolTipForView(tip1, anchorFeatured);
        mToolTipViewFeatured.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                if (toolTipView == mToolTipViewFeatured) {
                    removeFeaturedTippAndShowNextTip(currentLocationIsDisplayed);

                }
            }
        });
    }

    private void addToolTipSeeAllInStore(final boolean currentLocationIsDisplayed) {
        ToolTip tip2 = new ToolTip().withText(resources.getString(R.string.tip_see_all_in_store)).withColor(resources.getColor(R.color.tool_tip_orange)).withTextColor(Color.WHITE)
                .withWidth((int) resources.getDimension(R.dimen.tooltip_content_width_see_all)).withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            tip2.withAnimationType(ToolTip.AnimationType.NONE);
        }

        mToolTipViewSeeAllInStore = containerScroll.showToolTipForView(tip2, anchorSeeAllInStore);
        mToolTipViewSeeAllInStore.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                if (toolTipView == mToolTipViewSeeAllInStore) {

                    removeSeeAllInStoreTipAndShowNextTip(currentLocationIsDisplayed);

                }
            }
        });
    }

    private void addToolTipSeeAllOnline(final boolean currentLocationIsDisplayed) {
        ToolTip tip3 = new ToolTip().withText(resources.getString(R.string.tip_see_all_online)).withColor(resources.getColor(R.color.tool_tip_orange)).withTextColor(Color.WHITE)
                .withWidth((int) resources.getDimension(R.dimen.tooltip_content_width_see_all)).withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            tip3.withAnimationType(ToolTip.AnimationType.NONE);
        }

        mToolTipViewSeeAllOnline = containerScroll.showToolTipForView(tip3, anchorSeeAllOnline);
        mToolTipViewSeeAllOnline.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                if (toolTipView == mToolTipViewSeeAllOnline) {

                    removeSeeAllOnlineTipAndShowNextTip(currentLocationIsDisplayed);

                }
            }
        });
    }

    public void removeCategoriesTipAndShowNexTip(boolean currentLocationIsDisplayed) {
        if (removeTip(mToolTipViewCategory)) {
            mToolTipViewCategory = null;
            // Adds the bit only after an actual removal; e.g. tips = 0 becomes 1, and the next
            // pass moves on to featured.
            Settings.tips += 1;

            // Each pass shows at most one tip, so the chain advances only on the next tap rather
            // than looping here.
            showNextTipAvailableHub(currentLocationIsDisplayed);
        }
    }

    public void removeFeaturedTippAndShowNextTip(boolean currentLocationIsDisplayed) {
        if (removeTip(mToolTipViewFeatured)) {
            mToolTipViewFeatured = null;
            Settings.tips += 2;

            showNextTipAvailableHub(currentLocationIsDisplayed);
        }
    }

    public void removeSeeAllInStoreTipAndShowNextTip(boolean currentLocationIsDisplayed) {
        if (removeTip(mToolTipViewSeeAllInStore)) {
            mToolTipViewSeeAllInStore = null;
            Settings.tips += 4;

            showNextTipAvailableHub(currentLocationIsDisplayed);
        }
    }

    public void removeSeeAllOnlineTipAndShowNextTip(boolean currentLocationIsDisplayed) {
        if (removeTip(mToolTipViewSeeAllOnline)) {
            mToolTipViewSeeAllOnline = null;
            Settings.tips += 8;

            showNextTipAvailableHub(currentLocationIsDisplayed);
        }
    }

    /**
     * Hides or shows the category tip without removing it or setting its bit; does nothing when no
     * category tip is shown.
     */
    public void setVisibilityCategoriesTip(int visibility) {
        if (mToolTipViewCategory != null) {
            mToolTipViewCategory.setVisibility(visibility);
        }

    }
}
