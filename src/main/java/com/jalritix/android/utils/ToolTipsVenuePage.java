/*
 * Takes the user through two venue-page tooltips in order, favourite first and then save. Each one
 * the user closes is recorded as a bit of the shared Settings.tips value: 0x10 for favourite, 0x20
 * for save. After initToolTip supplies the container, both anchor views and the resources,
 * showNextTipAvailable removes whatever is showing and adds the first tip whose bit is still
 * clear. Clicking a tooltip sets its bit and calls showNextTipAvailable again, so the sequence
 * moves on to the next tip or ends. One instance is shared through getInstance until killInstance.
 */
package com.jalritix.android.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.jalritix.android.R;
import com.jalritix.android.general.L;

public class ToolTipsVenuePage {
    //region Fields
    private static ToolTipsVenuePage sInstance;
    private ToolTipView mToolTipViewFavourite;
    private ToolTipView mToolTipViewSave;
    private ToolTipRelativeLayout containerScroll;
    private View anchorFavourite;
    private View anchorSave;
    private Resources resources;
    //endregion

    //region Instance
    public static ToolTipsVenuePage getInstance() {
        if (sInstance == null) {
            sInstance = new ToolTipsVenuePage();
        }
        return sInstance;
    }

    public static void killInstance() {
        sInstance = null;
    }
    //endregion

    //region Public Methods
    public void clean() {
        mToolTipViewFavourite = null;
        mToolTipViewSave = null;
        containerScroll = null;
        anchorFavourite = null;
        anchorSave = null;
        resources = null;
    }

    public void initToolTip(ToolTipRelativeLayout containerScroll, View anchorFavourite, View anchorSave, Resources resources) {
        this.containerScroll = containerScroll;
        this.anchorFavourite = anchorFavourite;
        this.anchorSave = anchorSave;
        this.resources = resources;
    }

    public void showNextTipAvailable() {
        // Both current tooltips are removed and their fields cleared before the next one is
        // chosen, so at most one tip is visible after each call.
        cleanToolTips(new ToolTipView[] {mToolTipViewFavourite, mToolTipViewSave});
        mToolTipViewFavourite = null;
        mToolTipViewSave = null;

        // Worked case: tips 0 shows favourite, tips 0x10 shows save, and tips 0x30 shows neither.
        // Save is not offered while the favourite bit is clear.
        if ((Settings.tips & 0x10) != 0x10) {
            addToolTipFavourite();
        } else if ((Settings.tips & 0x20) != 0x20) {
            if (mToolTipViewFavourite == null) {
                addToolTipSaveOffer();
            }
        }
    }

    public void removeFavouriteTipAndShowNexTip() {
        // Only a tooltip that is actually showing sets its bit, so a second call after the field
        // is cleared changes nothing.
        if (removeTip(mToolTipViewFavourite)) {
            mToolTipViewFavourite = null;
            // Adding 0x10 sets the favourite bit, because this tip only exists while that bit is
            // clear. For example tips 0 becomes 0x10, and the following showNextTipAvailable then
            // offers the save tip.
            Settings.tips += 0x10;
            showNextTipAvailable();
        }
    }

    public void removeSaveTipAndShowNexTip() {
        if (removeTip(mToolTipViewSave)) {
            mToolTipViewSave = null;
            // Same pattern for the save bit: tips 0x10 becomes 0x30, so the next call shows no
            // tip.
            Settings.tips += 0x20;
            showNextTipAvailable();
        }
    }
    //endregion

    //region Private Methods
    private void cleanToolTips(ToolTipView[] toolTips) {
        // Null entries, such as a tip that was never shown, are skipped inside removeTip.
        if (toolTips != null) {
            for (ToolTipView toolTip : toolTips) {
                removeTip(toolTip);
            }
        }
    }

    private boolean removeTip(ToolTipView toolTip) {
        boolean result = false;
        if (toolTip != null) {
            toolTip.setVisibility(View.GONE);
            toolTip.remove();
            result = true;
        }
        return result;
    }
    //endregion

    //region ToolTips Main Design
    private void addToolTipFavourite() {
        L.d("ToolTipsHub", "addToolTipFavourite", "TIPS: " + Settings.tips);
        // Nothing is shown if initToolTip has not supplied resources. The container and anchor are
        // used without a null check, so initToolTip must run before showNextTipAvailable.
        if (resources != null) {
            ToolTip toolTip = new ToolTip()
                    .withText(resources.getString(R.string.tip_favourite))
                    .withColor(resources.getColor(R.color.tool_tip_green))
                    .withTextColor(Color.WHITE)
                    .withShadow()
                    .withWidth((int)resources.getDimension(R.dimen.tooltip_content_width))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
            mToolTipViewFavourite = containerScroll
                    .showToolTipForView(toolTip, anchorFavourite);

            mToolTipViewFavourite.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    // Comparing with the current field ignores clicks from a tooltip that has
                    // already been replaced or removed.
                    if (toolTipView == mToolTipViewFavourite) {
                        removeFavouriteTipAndShowNexTip();
                    }
                }
            });
        }
    }

    private void addToolTipSaveOffer() {
        L.d("ToolTipsHub", "addToolTipSaveOffer", "TIPS: " + Settings.tips);
        if (resources != null) {
            ToolTip toolTip = new ToolTip()
                    .withText(resources.getString(R.string.tip_save))
                    .withColor(resources.getColor(R.color.tool_tip_green))
                    .withTextColor(Color.WHITE)
                    .withShadow()
                    .withWidth((int)resources.getDimension(R.dimen.tooltip_content_width))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
            // Anchored to anchorSave; its click listener below moves the sequence on the same way
            // the favourite one does.
            mToolTipViewSave = containerScroll
                    .showToolTipForView(toolTip, anchorSave);

            mToolTipViewSave.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    if (toolTipView == mToolTipViewSave) {
                        removeSaveTipAndShowNexTip();
                    }
                }
            });
        }
    }
    //endregion
}
