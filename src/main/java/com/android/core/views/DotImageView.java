/*
 * Draws a horizontal row of dot bitmaps as a page indicator, showing the "on" bitmap at the
 * current position and the "off" bitmap everywhere else. Callers set the count with setDotCount,
 * which also resets the position to 0, and then move the highlight with setPosition. Both setters
 * call invalidate, so onDraw repaints from the shared dotCount and position fields.
 */
package com.android.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.core.R;

public class DotImageView extends ImageView {

	private Bitmap page, current;

	private int dotCount, position;

	private int startX;

	public DotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		page = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.dot_off);
		current = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.dot_on);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Offsets from the horizontal centre using the dimension resources. getWidth()/2 is
		// integer division, so a width of 201 gives 100. For example, width 200, 3 dots, dots1 of
		// 10 and dots2 of 4 give 100 - 30 + 8 = 78.
		startX = (int) ((getWidth() / 2)
				- dotCount
				* getResources().getDimension(R.dimen.dots1)
				+ (dotCount - 1) * getResources().getDimension(R.dimen.dots2));

		// If position is outside 0..dotCount-1, no dot is highlighted. With a count of 0, nothing
		// is drawn.
		for (int i = 0; i < dotCount; i++) {

			if (i == position) {
				canvas.drawBitmap(
						current,
						startX + (i
								* getResources().getDimension(R.dimen.dots3) + getResources()
								.getDimension(R.dimen.dots4)), 0, null);
			} else {
				canvas.drawBitmap(
						page,
						startX + (i
								* getResources().getDimension(R.dimen.dots3) + getResources()
								.getDimension(R.dimen.dots4)), 0, null);
			}

		}

	}

	/**
	 * Swaps the bitmap without invalidating, so the change shows only on the next redraw.
	 */
	public void setDotOff(Context c, int id) {
		page = BitmapFactory.decodeResource(c.getResources(), id);
	}

	public void setDotOn(Context c, int id) {
		current = BitmapFactory.decodeResource(c.getResources(), id);
	}

	public void setDotCount(int count) {
		position = 0;
		dotCount = count;
		invalidate();

		setVisibility(VISIBLE);
	}

	public void setPosition(int p) {
		position = p;

		invalidate();
	}

}
