package com.jalritix.android.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Follows the scrolling of a list and tells by how many pixels its content moved between two
 * scroll callbacks.
 */
public class ListViewHelper
{
	private final AbsListView mListView;
	private int mLastFirstVisibleItem = -1;
	private int mLastTop;
	private int mLastHeight;

	public ListViewHelper(AbsListView listView)
	{
		mListView = listView;
	}

	/**
	 * Pixels the content moved since the last call: positive when it moved down (the list was
	 * scrolled towards its start), negative when it moved up; 0 when it cannot be told.
	 */
	public int onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		View first = mListView.getChildAt(0);
		if (first == null)
		{
			return 0;
		}
		int top = first.getTop();
		int d = 0;
		if (mLastFirstVisibleItem == firstVisibleItem)
		{
			d = top - mLastTop;
		}
		else if (mLastFirstVisibleItem >= 0 && mLastFirstVisibleItem + 1 == firstVisibleItem)
		{
			// the old first row went off the top; this row stood right below it
			d = top - (mLastTop + mLastHeight);
		}
		else if (mLastFirstVisibleItem - 1 == firstVisibleItem && mListView.getChildAt(1) != null)
		{
			// the old first row is now the second one
			d = mListView.getChildAt(1).getTop() - mLastTop;
		}
		mLastFirstVisibleItem = firstVisibleItem;
		mLastTop = top;
		mLastHeight = first.getHeight();
		return d;
	}
}
