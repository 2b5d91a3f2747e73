/*
 * A RelativeLayout that takes over every touch gesture from its children, so only the layout
 * itself handles touches.
 */
package com.jalritix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutTouchIntercepting extends RelativeLayout
{
	public RelativeLayoutTouchIntercepting(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public RelativeLayoutTouchIntercepting(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RelativeLayoutTouchIntercepting(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Returning true at the first DOWN routes the whole gesture to this layout's onTouchEvent;
		// children never see it.
		return true;
	}
}
