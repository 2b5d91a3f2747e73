/*
 * ViewPager whose touch swiping is switched by one flag, checked before the pager's own touch
 * handling; page changes made in code are not affected.
 */
package com.jalritix.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off; pages can still be changed in code.
 */
public class SelectiveViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes until setPaging(false) is called.
     */
    private boolean mPaging = true;

    public SelectiveViewPager(Context context) {
        super(context);
    }

    public SelectiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaging(boolean paging) {
        mPaging = paging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, the superclass never sees the event and false is returned, so the
        // touch goes unconsumed.
        return mPaging && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking drags away from its pages.
        return mPaging && super.onInterceptTouchEvent(ev);
    }
}
