/*
 * An overlay header that sits above a list and slides up out of view or back down as the list
 * scrolls. setListView puts an empty placeholder header at the top of the list so rows start below
 * the overlay. The owner must forward the list's scroll callbacks to onScroll, which sums the
 * deltas from ListViewHelper. Near the top of the list the overlay tracks the placeholder;
 * elsewhere, enough movement one way animates it fully shown or fully hidden. Motion runs in one
 * of two modes chosen by flags: a frame-by-frame ease toward a target, or a ScrollerCompat
 * animation. computeScroll advances whichever mode is active.
 */
package com.jalritix.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalritix.android.R;

public class ListCollapsableHeader extends FrameLayout
{
	private static final int SETTLE_DURATION = 600;
	
	/**
	 * Both offsets are given in dp and scaled by the display density in init.
	 */
	private int mMoveOffset = 10;
	private float mFollowOffset = 3f;
	private static final int MOVE_OFFSET = 10;
	private static final int FOLLOW_OFFSET = 3;

	private View mBgView;
	private AbsListView mListView;
	private ListViewHelper mListViewHelper;
	private ScrollerCompat mScroller;
	private boolean mHeaderAdded = false;
	private View mHeaderView;
	private FrameLayout mHeaderViewContainer;

	/**
	 * Running sum of scroll deltas, clamped to plus or minus mMoveOffset; reaching either bound
	 * triggers showing or hiding.
	 */
	private int mScrollD = 0;
	/**
	 * Current vertical scroll as a float so the one-third easing steps are not lost to rounding.
	 */
	private float mScrollCurrent = 0;
	private float mScrollToManualFollow;
	private boolean mFollowScroller = false;
	private boolean mFollowManual = false;

	public ListCollapsableHeader(Context context)
	{
		this(context, null);
	}

	public ListCollapsableHeader(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ListCollapsableHeader(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		float density = getResources().getDisplayMetrics().density;
		// mMoveOffset is an int, so the product is truncated: density 2.625 gives 26.
		mMoveOffset *= density;
		mFollowOffset *= density;

		mScroller = ScrollerCompat.create(context);

		ensureBgView();
		// As the lowest child, the background scrolls with the rest of the content when the header
		// collapses, rather than staying fixed the way a view's own background does under
		// scrollTo.
		addView(mBgView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setListView(AbsListView listView)
	{
		mListView = listView;
		mListViewHelper = new ListViewHelper(mListView);
		
		LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with the list as parent but not attached. It sits in the
		// container only while this view is not GONE, so a hidden overlay leaves an empty
		// placeholder. Other AbsListView types get no placeholder.
		mHeaderView = infalter.inflate(R.layout.view_banner_empty_header, mListView, false);
		mHeaderViewContainer = new FrameLayout(listView.getContext());

		if(mListView instanceof ListView)
			((ListView)mListView).addHeaderView(mHeaderViewContainer, null, false);
		else if(mListView instanceof StaggeredGridView)
			((StaggeredGridView)mListView).addHeaderView(mHeaderViewContainer, null, false);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(Drawable background)
	{
		// The superclass constructor can set the background from attributes before init runs, so
		// the view is created on demand here and in each background setter.
		ensureBgView();
		mBgView.setBackground(background);
	}
	
	@Override
	public void setBackgroundColor(int color)
	{
		ensureBgView();
		mBgView.setBackgroundColor(color);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		ensureBgView();
		mBgView.setBackgroundDrawable(background);
	}
	
	@Override
	public void setBackgroundResource(int resid)
	{
		ensureBgView();
		mBgView.setBackgroundResource(resid);
	}
	
	@Override
	public Drawable getBackground()
	{
		ensureBgView();
		return mBgView.getBackground();
	}

	private void ensureBgView()
	{
		if(mBgView == null)
			mBgView = new View(getContext());
	}

	@Override
	public void setVisibility(int visibility)
	{
		int current = getVisibility();
		// Any change of visibility stops both motion modes and snaps back to the fully shown
		// position.
		if(current != visibility)
		{
			mFollowScroller = false;
			mFollowManual = false;
			mScrollCurrent = 0;
			mScrollToManualFollow = 0;
			mScroller.abortAnimation();
			scrollTo(0, 0);
		}

		// INVISIBLE still counts as visible and keeps the placeholder filled; only GONE empties
		// it.
		boolean visible = visibility != GONE;	
		if(visible)
		{
			if(!mHeaderAdded)
			{
				mHeaderAdded = true;
				mHeaderViewContainer.addView(mHeaderView);
			}
		}
		else if(mHeaderAdded)
		{
			mHeaderAdded = false;
			mHeaderViewContainer.removeView(mHeaderView);
		}
		super.setVisibility(visibility);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// setListView must have been called first. The helper reports how far the list moved since
		// the last callback.
		int d = mListViewHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if(d != 0 && getVisibility() != View.GONE)
		{
			mScrollD += d;
			if(mScrollD > mMoveOffset)
				mScrollD = mMoveOffset;
			else if(mScrollD < -mMoveOffset)
				mScrollD = -mMoveOffset;

			int h = getHeight();
			int y = -getScrollY();

			View firstItem = view.getChildAt(0);
			// Example: if the placeholder's top is 40 above the padding, firstTop is -40, and the
			// overlay is scrolled to 40 so it lines up with the placeholder.
			int firstTop = firstItem.getTop() - view.getPaddingTop();

			// At the top of the list a negative delta always follows the placeholder, and a
			// positive one follows it only if the placeholder is lower than the overlay.
			if(firstVisibleItem == 0)
			{
				if(d < 0)
					scrollTo(-firstTop);
				else if(firstTop > y)
					scrollTo(-firstTop);
			}
			else if(mScrollD == mMoveOffset)
				smoothScrollTo(0);
			else if(mScrollD == -mMoveOffset)
				smoothScrollTo(h);
		}
	}

	private void scrollTo(int y)
	{
		mFollowScroller = false;

		// If no easing is in progress, the move is made at once; otherwise the target is replaced
		// and easing continues from the current position.
		if(mScrollCurrent == mScrollToManualFollow)
		{
			mFollowManual = false;
			mScrollCurrent = mScrollToManualFollow = y;

			scrollTo(0, y);
		}
		else
		{
			mFollowManual = true;
			mScrollToManualFollow = y;

			// If we've been scrolling with the smooth scroller, stop it now
			mScroller.abortAnimation();

			// Start the animation from the current position
			computeScroll();
		}
	}

	private void smoothScrollTo(int y)
	{
		// Nothing happens when already at the target. The scroller start and distance truncate the
		// float position.
		if(y != mScrollCurrent)
		{
			mFollowManual = false;
			mFollowScroller = true;

			// Only start a new scroll if this will be a different final position
			// or we're not already animating. We don't wan't to glitch the scroller
			if(mScroller.getFinalY() != y || mScroller.isFinished())
				mScroller.startScroll(0, (int) mScrollCurrent, 0, (int) (y - mScrollCurrent), SETTLE_DURATION);
			
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll()
	{
		// The scroller is advanced on every frame, but manual easing takes priority over it.
		boolean continuseSettling = mScroller.computeScrollOffset();
		if(mFollowManual)
		{
			float d = mScrollCurrent - mScrollToManualFollow;
			if(d < 0)
				d = -d;
			
			if(d < mFollowOffset)
			{
				mScrollCurrent = mScrollToManualFollow;
				mFollowManual = false;
			}
			else
				mScrollCurrent += (mScrollToManualFollow - mScrollCurrent) / 3f;
				
			scrollTo(0, (int) mScrollCurrent);
			ViewCompat.postInvalidateOnAnimation(this);
		}
		else if(continuseSettling && mFollowScroller)
		{
			mScrollCurrent = mScroller.getCurrY();
			scrollTo(0, (int) mScrollCurrent);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
