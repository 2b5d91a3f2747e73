/*
 * A VerticalSeekBar that skips entering the pressed state while its parent view is pressed, so
 * pressing a containing row does not also highlight the bar.
 */
package com.jalritix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DontPressWithParentVerticalSeekBar extends VerticalSeekBar
{
	public DontPressWithParentVerticalSeekBar(Context context)
	{
		super(context);
	}

	public DontPressWithParentVerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DontPressWithParentVerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(boolean pressed)
	{
		// Un-pressing is always passed on; pressing is dropped only when the parent is a View and
		// is pressed, so a null or non-View parent never blocks it.
		if(!pressed || !(getParent() instanceof View && ((View)getParent()).isPressed()))
			super.setPressed(pressed);
	}
}
