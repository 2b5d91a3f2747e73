package com.jalritix.android.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * ViewPager with a page transition effect. The adapter tells it the page object of each position
 * (setObjectForPosition) so that the pages being scrolled can be turned.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet
	}

	private static final float TABLET_ANGLE = 30f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Tablet) {
			// the page leaving turns away to the left, the one coming in turns in from the right
			turn(findViewFromObject(position), TABLET_ANGLE * offset);
			turn(findViewFromObject(position + 1), -TABLET_ANGLE * (1 - offset));
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		for (int i = 0; obj != null && i < getChildCount(); i++) {
			if (getAdapter().isViewFromObject(getChildAt(i), obj))
				return getChildAt(i);
		}
		return null;
	}

	private static void turn(View page, float angle) {
		if (page != null) {
			page.setPivotX(page.getMeasuredWidth() * 0.5f);
			page.setPivotY(page.getMeasuredHeight() * 0.5f);
			page.setRotationY(angle);
		}
	}
}
