/*
 * Process-wide holder for a single gift-category tooltip, shown over an anchor view inside a
 * tooltip container after a screen hands over its views and resources through initToolTip.
 * Settings.tips is used as a bit set of dismissed tips, and this class reads and sets its 64 bit.
 * Showing first removes any tip already present; tapping the tip removes it and records the bit,
 * so it is not offered again. clean drops the references without removing a shown tip, and
 * killInstance discards the singleton.
 */
package com.jalritix.android.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.jalritix.android.R;
import com.jalritix.android.general.L;

public class ToolTipsGiftcloud {

    private View anchorCategories;
    private ToolTipRelativeLayout containerScroll;
    private ToolTipView mToolTipGiftCategories;
    private Resources resources;

    /**
     * Created lazily by getInstance and reset to null by killInstance, so the next getInstance
     * starts with empty fields.
     */
    private static ToolTipsGiftcloud sInstance = null;

    public static ToolTipsGiftcloud getInstance() {
        if (sInstance == null) {
            sInstance = new ToolTipsGiftcloud();
        }
        return (sInstance);
    }

    public static void killInstance() {
        sInstance = null;
    }

    public void clean() {

        mToolTipGiftCategories = null;
        containerScroll = null;
        anchorCategories = null;
        resources = null;

    }

    /**
     * Must run before showNextTipAvailable; while resources is null no tip is built.
     */
    public void initToolTip(ToolTipRelativeLayout containerScroll, View anchorCategories, Resources resources) {

        this.containerScroll = containerScroll;
        this.anchorCategories = anchorCategories;
        this.resources = resources;

    }

    public void showNextTipAvailable() {
        // A tip already on screen is removed before its reference is dropped, so tips never stack.
        removeTip(mToolTipGiftCategories);
        mToolTipGiftCategories = null;
        // The 64 bit set means the tip was dismissed before; e.g. tips = 65 gives 65 & 64 = 64, so
        // nothing is shown.
        if ((Settings.tips & 64) != 64) {
            addToolTipFavourite();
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
     * Returns true only when a non-null view was hidden and removed, letting callers record a
     * dismissal only for a tip that was on screen.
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

    private void addToolTipFavourite() {
        L.d("ToolTipsHub", "addToolTipFavourite", "TIPS: " + Settings.tips);
        if (resources != null) {
            ToolTip tip3 = new ToolTip().withText(resources.getString(R.string.tip_gifts)).withColor(resources.getColor(R.color.tool_tip_blue)).withTextColor(Color.WHITE).withShadow()
                    .withWidth((int) resources.getDimension(R.dimen.tooltip_content_width)).withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
            // API level 10 and below get the tip without animation.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                tip3.withAnimationType(ToolTip.AnimationType.NONE);
            }

            mToolTipGiftCategories = containerScroll.showToolTipForView(tip3, anchorCategories);
            mToolTipGiftCategories.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    // The identity check ignores clicks from a tip that has since been replaced by
                    // a newer one.
                    if (toolTipView == mToolTipGiftCategories) {

                        removeFavouriteTip();

                    }
                }
            });
        }
    }

    public void removeFavouriteTip() {
        // The bit is added only when a tip was removed, so a call with no tip showing leaves
        // Settings.tips unchanged.
        if (removeTip(mToolTipGiftCategories)) {
            mToolTipGiftCategories = null;
            Settings.tips += 64;
        }
    }
}
