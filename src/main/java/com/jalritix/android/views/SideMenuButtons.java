/*
 * Vertical list of SideMenuButtonItem rows built from a category list, with each row tagged with
 * its category. One shared click listener reads that tag and reports the category to the
 * registered CategorySelectedListener. setSelected and setUnselected find a row by its category
 * and switch its bold label and selected state through setRowSelected and setRowUnselected.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

import java.util.Iterator;
import java.util.List;

public class SideMenuButtons extends LinearLayout {

	private List<Category> mCategories;
	private CategorySelectedListener mListener;

	/** Reports the category stored as the clicked view's tag */
	private View.OnClickListener	onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.categorySelected((Category) v.getTag());
			}

		}
	};

	public void setOnCategorySelecktedListener(CategorySelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces all rows. The list must not be null, and the field holds the caller's list itself.
	 */
	public void setCategories(List<Category> categories) {
		mCategories = categories;
		removeAllViews();
		createViews();
	}

	public SideMenuButtons(Context context) {
		super(context);
		init();
	}

	public SideMenuButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideMenuButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        setOrientation(VERTICAL);
    }

	/** Creates and adds views for categories */
	private void createViews() {
		Context ctx = getContext();
		for (Iterator<Category> iterator = mCategories.iterator(); iterator.hasNext();) {
			Category category = (Category) iterator.next();
			SideMenuButtonItem view = new SideMenuButtonItem(ctx);
			view.fillView(category);
			view.setTag(category);
			view.setOnClickListener(onClickListener);
			addView(view);
		}
		requestLayout();
	}

	public void setSelected(Category category) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Compares by identity, so only the same Category instance given to setCategories
			// matches. The first match wins, and no match does nothing.
			if (getChildAt(i).getTag() == category) {
				setRowSelected(getChildAt(i));
				return;
			}
		}
	}

    public void setUnselected(Category category) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getTag() == category) {
                setRowUnselected(getChildAt(i));
                return;
            }
        }
    }

    public void setRowSelected(View row) {
		if (row != null) {
			TextView textView = null;
			if (row instanceof TextView) {
				textView = (TextView) row;
			}
			else {
				// search recursively for view with tag
				View v = row.findViewWithTag(getResources().getString(R.string.menu_selectable_tag));
				textView = (TextView) v;
			}

			if (textView != null) {
				textView.setTypeface(Typeface.DEFAULT_BOLD);
				// The selected flag goes on the label's parent, which must be a FrameLayout.
				FrameLayout l = (FrameLayout) textView.getParent();
				l.setSelected(true);
			}
		}
	}

    public void setRowUnselected(View row) {
        if (row != null) {
            TextView textView = null;
            if (row instanceof TextView) {
                textView = (TextView) row;
            } else {
                // search recursively for view with tag
                View v = row.findViewWithTag(getResources().getString(
                        R.string.menu_selectable_tag));
                textView = (TextView) v;
            }

            if (textView != null) {
                // A null typeface puts the label back to the default face, undoing the bold set by
                // setRowSelected.
                textView.setTypeface(null);
                FrameLayout l = (FrameLayout) textView.getParent();
                l.setSelected(false);
            }
        }
    }

}
