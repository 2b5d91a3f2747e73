/*
 * Inflates the side menu item layout into itself during construction and keeps its label. fillView
 * then shows a category's name and uses the drawable named by the category's selector id as the
 * background.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

public class SideMenuButtonItem extends FrameLayout {

	private TextView mTitle;

	public SideMenuButtonItem(Context context) {
		super(context);
		init();
	}

	public SideMenuButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideMenuButtonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is attached to this frame, so it becomes this view's child and category_label
        // can be found right away; fillView relies on mTitle being set here.
        inflater.inflate(R.layout.menu_side_item, this, true);
        mTitle = (TextView) findViewById(R.id.category_label);
    }

    public void fillView(Category category) {
        mTitle.setText(category.getName());
        setBackground(getResources().getDrawable(category.getSelectorId()));
    }
}
