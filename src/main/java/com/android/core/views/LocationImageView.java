/*
 * Image view that paints a white bold number over its image to show a branch count, placed
 * four-fifths of the way across its width.
 */
package com.android.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.core.R;

public class LocationImageView extends ImageView {
	
	Paint white = new Paint();
	
	int branchCount = 0;

	public LocationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		white.setColor(Color.WHITE);
		white.setSubpixelText(true);
		white.setFakeBoldText(true);
		
		white.setTextSize(context.getResources().getDimension(R.dimen.singleOffer_map_text));
		
	}
	
	public void setBranchCount(int count) {
		branchCount = count;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only the underlying image is drawn when the view is disabled or the count is zero.
		if (!isEnabled() || branchCount == 0)
			return;
		
		// Counts of 10 or more show "+" because only one character fits. A width of 303 gives
		// (303/5)*4 = 60*4 = 240, since the division is integer.
		if(branchCount > 9) {
			canvas.drawText("+", (getWidth() / 5) * 4, getContext().getResources().getDimension(R.dimen.singleOffer_map_text_pos), white);
		} else {
			canvas.drawText(""+branchCount, (getWidth() / 5) * 4, getContext().getResources().getDimension(R.dimen.singleOffer_map_text_pos), white);
		}

	}

}
