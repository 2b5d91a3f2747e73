package com.jalritix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalritix.android.R;

/**
 * Vertical layout that shows only its top part until it is tapped, and all of it after; a second
 * tap collapses it again. While expanded it is in the selected state, for its children's looks.
 */
public class CollapsableLayout extends LinearLayout
{
	private int mCollapsedHeight;
	private boolean mExpanded = false;

	public CollapsableLayout(Context context)
	{
		this(context, null);
	}

	public CollapsableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		mCollapsedHeight = getResources().getDimensionPixelSize(R.dimen.collapsable_layout_collapsed_height);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mExpanded = !mExpanded;
				setSelected(mExpanded);
				requestLayout();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mExpanded && getMeasuredHeight() > mCollapsedHeight)
		{
			setMeasuredDimension(getMeasuredWidth(), mCollapsedHeight);
		}
	}
}
