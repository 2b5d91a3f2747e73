/*
 * Holds one view and sets its vertical translation to the given offset; a null view is ignored.
 */
package com.jalritix.android.views;

import android.view.View;

public class ParallaxedView {
    protected View view;

    public ParallaxedView(View view) {
        this.view = view;
    }

    public void setOffset(float offset) {
        if (view != null) {
            view.setTranslationY(offset);
        }
    }
}
