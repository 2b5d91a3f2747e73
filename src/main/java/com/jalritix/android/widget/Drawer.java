/*
 * Declares drawer operations to show, hide, expand or collapse it, plus a hook for list scroll
 * events.
 */
package com.jalritix.android.widget;

import android.widget.AbsListView;

public interface Drawer {
	
	void showOrCollapse();
	void show();
	void hide();
	void expand();
	void collapse();
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	
}
