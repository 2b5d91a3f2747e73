/*
 * Shows and dismisses a single redeem-coupon tooltip, and records in bit 128 of the shared
 * Settings.tips value that the user has closed it. A caller first hands the container, anchor view
 * and resources to initToolTip, then calls showNextTipAvailable. Clicking the tooltip runs
 * removeCouponTip, which hides it and sets the bit, so later calls show nothing. One process-wide
 * instance is reached through getInstance, and clean or killInstance drop what it holds.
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

public class ToolTipsCoupons {
    //region Fields
    private static ToolTipsCoupons sInstance;
    private ToolTipView mToolTipRedeemCoupon;
    private ToolTipRelativeLayout containerScroll;
    private View anchorRedeem;
    private Resources resources;
    //endregion

    //region Instance
    public static ToolTipsCoupons getInstance() {
        if (sInstance == null) {
            sInstance = new ToolTipsCoupons();
        }
        return sInstance;
    }

    public static void killInstance() {
        sInstance = null;
    }
    //endregion

    //region Public Methods
    public void clean() {
        // Only the references are dropped; a tooltip still on screen is not removed from its
        // container here.
        mToolTipRedeemCoupon = null;
        containerScroll = null;
        anchorRedeem = null;
        resources = null;
    }

    public void initToolTip(ToolTipRelativeLayout containerScroll, View anchorRedeem, Resources resources) {
        this.containerScroll = containerScroll;
        this.anchorRedeem = anchorRedeem;
        this.resources = resources;
    }

    public void showNextTipAvailable() {
        // Any tooltip already showing is removed first, so repeated calls do not stack two on the
        // anchor.
        removeTip(mToolTipRedeemCoupon);
        mToolTipRedeemCoupon = null;
        // Example: tips 0 masks to 0, so the tip is added; tips 128 or 130 masks to 128, so
        // nothing is shown.
        if ((Settings.tips & 128) != 128) {
            addToolTipCoupon();
        }
    }

    public void removeCouponTip() {
        if (removeTip(mToolTipRedeemCoupon)) {
            mToolTipRedeemCoupon = null;
            // Adding 128 sets the closed bit, because this tooltip only exists while that bit is
            // clear; for example tips 3 becomes 131.
            Settings.tips += 128;
        }
    }
    //endregion

    //region Private Methods
    private boolean removeTip(ToolTipView toolTip) {
        boolean result = false;
        // Returns false when nothing is showing, which lets removeCouponTip leave Settings.tips
        // unchanged.
        if (toolTip != null) {
            toolTip.setVisibility(View.GONE);
            toolTip.remove();
            result = true;
        }
        return result;
    }
    //endregion

    //region ToolTips Coupon Details
    private void addToolTipCoupon() {
        L.d("ToolTipsHub", "addToolTipCoupon", "TIPS: " + Settings.tips);
        // Without resources no tooltip is built and the field stays null. containerScroll and
        // anchorRedeem are used without a null check, so initToolTip must run first.
        if (resources != null) {
            ToolTip toolTip = new ToolTip()
                    .withText(resources.getString(R.string.tip_redeem_coupons))
                    .withColor(resources.getColor(R.color.tool_tip_green))
                    .withTextColor(Color.WHITE)
                    .withShadow()
                    .withWidth((int)resources.getDimension(R.dimen.tooltip_content_width))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
            mToolTipRedeemCoupon = containerScroll
                    .showToolTipForView(toolTip, anchorRedeem);

            mToolTipRedeemCoupon.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    // Comparing with the current field ignores a click from a tooltip that has
                    // since been replaced.
                    if (toolTipView == mToolTipRedeemCoupon) {
                        removeCouponTip();
                    }
                }
            });
        }
    }
    //endregion
}
