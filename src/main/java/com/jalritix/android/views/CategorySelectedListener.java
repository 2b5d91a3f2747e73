package com.jalritix.android.views;

import com.jalritix.android.items.Category;

/**
 * A listener to know when a category has been selected.
 */
public interface CategorySelectedListener {

    /**
     * Called with the category the user picked.
     */
    void categorySelected(Category cat);

}
