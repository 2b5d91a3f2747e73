/*
 * A single category row: on construction it inflates its layout into itself and keeps the image
 * and label views, then fillView copies a Category's image and name into them.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

public class SideMenuCategoryItem extends RelativeLayout {

	private ImageView mImage;
	private TextView mTitle;

    public SideMenuCategoryItem(Context context) {
        super(context);
        init();
    }

    public SideMenuCategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideMenuCategoryItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

	private void init() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot true the inflated views become children of this layout, so the
		// findViewById lookups below find them; fillView depends on both lookups succeeding.
		inflater.inflate(R.layout.side_menu_category_item, this, true);

		mImage = (ImageView) findViewById(R.id.category_image);
		mTitle = (TextView) findViewById(R.id.category_label);
	}

	public void fillView(Category cat) {
		mImage.setImageDrawable(cat.getImage());
		// The name also serves as the image's content description for accessibility services.
		mImage.setContentDescription(cat.getName());
		mTitle.setText(cat.getName());
	}

}
