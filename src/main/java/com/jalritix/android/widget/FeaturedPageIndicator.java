/*
 * Shows the title and exclusive marker of the current featured offer and slides them in step with
 * a pager. Two copies of one layout are stacked in the frame. onPageScrolled records the page and
 * fraction, and scrollToPostion fills the first copy with the current page and the second with the
 * neighbour the offset moves toward. It then shifts both copies horizontally by that fraction of
 * their width so one slides out as the other slides in. The same placement is redone after
 * inflation and each layout pass, because offsets depend on the measured width.
 */
package com.jalritix.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.core.items.MultipleOffers;
import com.jalritix.android.R;
import com.jalritix.android.list.FeaturedImageAdapter;

public class FeaturedPageIndicator extends FrameLayout
{
	private View mView0, mView1;
	private TextView mTitle0, mTitle1;
	private View mExclusive0, mExclusive1;
	private Paint mPaint;
	private int mPosition = 0;
	private float mPositionOffset = 0f;
	private FeaturedImageAdapter mAdapter;

	public FeaturedPageIndicator(Context context)
	{
		this(context, null);
	}

	public FeaturedPageIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FeaturedPageIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without attaching, so each copy gets this frame's layout params but is added
		// explicitly below; both copies occupy the same area and differ only in scroll offset.
		mView0 = inflater.inflate(R.layout.view_featured_page_indicator, this, false);
		mTitle0 = (TextView) mView0.findViewById(R.id.featured_indicator_OfferTitle);
		mExclusive0 = mView0.findViewById(R.id.featured_indicator_OfferExclusive);
		
		mView1 = inflater.inflate(R.layout.view_featured_page_indicator, this, false);
		mTitle1 = (TextView) mView1.findViewById(R.id.featured_indicator_OfferTitle);
		mExclusive1 = mView1.findViewById(R.id.featured_indicator_OfferExclusive);
		
		addView(mView0);
		addView(mView1);
		
		// Read the display density so we can set the stroke width
		WindowManager man = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		man.getDefaultDisplay().getMetrics(outMetrics);
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(outMetrics.density * 1f);
		mPaint.setColor(0x88FFFFFF);
		
		setWillNotDraw(false);
	}
	
	public void setAdapter(FeaturedImageAdapter featuredAdapter)
	{
		mAdapter = featuredAdapter;
		// With an empty adapter the titles are left as they are, but the call below still resets
		// both scroll offsets.
		if(mAdapter.getCount() > 0)
		{
			MultipleOffers firstItem = mAdapter.getItem(0);
			mTitle0.setText(firstItem.getFirstTitle());
			mExclusive0.setVisibility(firstItem.isFirstExclusive() ? View.VISIBLE : View.GONE);
		}
		// Starts at page 0 with no offset, which fills the second copy too and places both views.
		onPageScrolled(0, 0f, 0);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		scrollToPostion();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Before layout the width is 0 and every offset comes out 0, so placement is repeated once
		// the real width is known.
		scrollToPostion();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		mPosition = position;
		mPositionOffset = positionOffset;
		
		scrollToPostion();
	}

	private void scrollToPostion()
	{
		int position = mPosition;
		float positionOffset = mPositionOffset;
		
		// A zero or positive offset pairs the page with the next one, a negative offset with the
		// previous one.
		int addon = positionOffset >= 0f ? 1 : -1;
		if(mAdapter != null && mAdapter.getCount() > 0)
		{
			int cnt = mAdapter.getCount();
			int id0 = position;
			int id1 = position + addon;
			// Neighbours wrap around: with 5 items, page 4 plus 1 gives 0, and page 0 minus 1
			// gives 4.
			if(id1 >= cnt)
				id1 -= cnt;
			if(id1<0)
				id1 += cnt;
			
			MultipleOffers item = mAdapter.getItem(id0);
			// Text and visibility are only reset when the title differs, so repeated scroll
			// callbacks for the same page do not redo them.
			if(item != null && !item.getFirstTitle().equals(mTitle0.getText().toString()))
			{
				mTitle0.setText(item.getFirstTitle());
				mExclusive0.setVisibility(item.isFirstExclusive() ? View.VISIBLE : View.GONE);
			}
			
			item = mAdapter.getItem(id1);
			if(item != null && !item.getFirstTitle().equals(mTitle1.getText().toString()))
			{
				mTitle1.setText(item.getFirstTitle());
				mExclusive1.setVisibility(item.isFirstExclusive() ? View.VISIBLE : View.GONE);
			}
		}
		int w = mView0.getWidth();
		// Example with width 300 and offset 0.25: the first copy scrolls by 75 and the second by
		// -225, so the second's content starts right where the first's ends and the two move as
		// one strip.
		int offset0 = (int) (w * positionOffset);
		int offset1 = (int) (w * (positionOffset - addon));
		mView0.scrollTo(offset0, 0);
		mView1.scrollTo(offset1, 0);
	}
}
