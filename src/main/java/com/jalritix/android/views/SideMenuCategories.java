/*
 * Builds a vertical column of category rows from a list, capped at a maximum count, and reports
 * taps on any row to one listener. setCategories replaces the list and the cap, removes the
 * existing children and rebuilds them. Each row carries its Category as its view tag, and the
 * shared click handler reads that tag back to report which category was chosen.
 */
package com.jalritix.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

import java.util.Iterator;
import java.util.List;

public class SideMenuCategories extends LinearLayout {

	/**
	 * Held by reference and iterated in createViews, so setCategories must not be given null or
	 * the iterator call throws.
	 */
	private List<Category> mCategories;
	private CategorySelectedListener mListener;
	/**
	 * Default cap, replaced on every setCategories call.
	 */
	private int mMaxItems = 3;



	public SideMenuCategories(final Context context) {
		super(context);

		init();
	}

	public SideMenuCategories(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@TargetApi(11)
	public SideMenuCategories(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public void setOnCategorySelecktedListener(
			final CategorySelectedListener listener) {
		// May be null, in which case row clicks are ignored.
		mListener = listener;
	}

	public void setCategories(final List<Category> categories, final int maxItems) {
		mCategories = categories;
		mMaxItems = maxItems;

		// Clearing first makes repeated calls replace the rows instead of appending to them.
		removeAllViews();
		createViews();
	}

	private void init() {

		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		setOrientation(VERTICAL);
	}

	private void createViews() {
		final Iterator<Category> iterator = mCategories.iterator();
		final Context context = getContext();
		final Resources res = getResources();
		final int h = res.getDimensionPixelSize(R.dimen.menu_button_height);

		// Stops at whichever comes first, the end of the list or the cap: 5 categories with
		// maxItems 3 give three rows, and a cap of zero or less gives none.
		for (int i = 0; iterator.hasNext() && i < mMaxItems; i++) {
			final Category cat = iterator.next();
			SideMenuCategoryItem viewItem = new SideMenuCategoryItem(context);
			viewItem.fillView(cat);
			viewItem.setTag(cat);
			viewItem.setOnClickListener(onClickListener);
			addView(viewItem);

			// Read after addView, because a freshly constructed view has no layout params until
			// its parent assigns default ones when it is added.
			ViewGroup.LayoutParams params = viewItem.getLayoutParams();
			params.height = h;
			viewItem.setLayoutParams(params);
		}

		requestLayout();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (mListener != null) {
				// The tag was set to the row's Category in createViews, so this cast holds for
				// every row built there.
				mListener.categorySelected((Category) v.getTag());
			}
		}
	};

	/**
	 * Returns the child index of v, or -1 when v is not a SideMenuCategoryItem or not a direct
	 * child of this layout.
	 */
	private int getViewPostion(final View v) {
		if (v instanceof SideMenuCategoryItem) {

			final int n = this.getChildCount();
			for (int i = 0; i < n; i++) {
				if (v == this.getChildAt(i)) {
					return i;
				}
			}
		}

		return -1;
	}
}
