/*
 * Stand-in for the supertooltips library's ToolTipRelativeLayout (its served 3.0.0 has no
 * ToolTip.withWidth, which the app calls), written from the app's utils/ToolTips* classes and the
 * screens that hold one (ActCoupons, ActOffers, ActGiftcloudListSlider): a RelativeLayout laid
 * over the content in which showToolTipForView places a ToolTipView pointing at a given view.
 */
package com.nhaarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a tooltip that points at view (which need not be a child of this layout). */
    public ToolTipView showToolTipForView(ToolTip toolTip, android.view.View view) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip, view);
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return toolTipView;
    }
}
