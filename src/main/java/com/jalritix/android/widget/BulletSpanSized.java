package com.jalritix.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet of a given radius in front of a paragraph that is indented by a given width; the
 * bullet takes the text colour.
 */
public class BulletSpanSized implements LeadingMarginSpan
{
	private final int mBulletRadius;
	private final int mListIndent;

	public BulletSpanSized(int bulletRadius, int listIndent)
	{
		mBulletRadius = bulletRadius;
		mListIndent = listIndent;
	}

	@Override
	public int getLeadingMargin(boolean first)
	{
		return mListIndent;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout)
	{
		// Only the first line of the span gets the bullet.
		if (((Spanned) text).getSpanStart(this) == start)
		{
			Paint.Style style = p.getStyle();
			p.setStyle(Paint.Style.FILL);
			float cy = (top + bottom) / 2f;
			c.drawCircle(x + dir * mBulletRadius, cy, mBulletRadius, p);
			p.setStyle(style);
		}
	}
}
