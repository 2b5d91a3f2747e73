/*
 * Contract for banner views that HubCategories fills with their Category and the online flag.
 */
package com.jalritix.android.views;

import com.jalritix.android.items.Category;

public interface HubItemBanner {
    public void fillView(boolean useOnline, final Category category);
}
