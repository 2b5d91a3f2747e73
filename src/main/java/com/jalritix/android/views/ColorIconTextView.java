/*
 * Tints each compound drawable with the color the text has for the view's current drawable state.
 * Incoming drawables are mutated, kept in mDrawables and given a SRC_ATOP color filter. The tint
 * is reapplied whenever the drawables, the text color or the drawable state change, so the icons
 * follow the text through states such as pressed or selected.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView to handle drawable and color of compound drawables.
 */
public class ColorIconTextView extends TextView {

    /**
     * The Drawables
     */
    private Drawable[] mDrawables;

    public ColorIconTextView(Context context) {
        this(context, null);
    }

    public ColorIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Mutating first gives each drawable its own state, so the color filter added below does
        // not spread to other users of the same drawable resource.
        if (left != null)
            left = left.mutate();
        if (top != null)
            top = top.mutate();
        if (right != null)
            right = right.mutate();
        if (bottom != null)
            bottom = bottom.mutate();

        super.setCompoundDrawables(left, top, right, bottom);

        // Kept so that later text color or state changes can re-tint the same four drawables; null
        // slots are skipped when tinting.
        mDrawables = new Drawable[]{left, top, right, bottom};

        setDrawablesColor();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        setDrawablesColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setDrawablesColor();
    }

    /**
     * Set the drawable color based on the text color.
     */
    private void setDrawablesColor() {
        ColorStateList csl = getTextColors();
        // mDrawables stays null until drawables have been set, so color or state changes before
        // that tint nothing.
        if (csl != null && mDrawables != null) {
            // A state with no matching color falls back to 0, which as an ARGB int is fully
            // transparent.
            int colorForState = csl.getColorForState(getDrawableState(), 0x00);
            for (int i = 0; i < mDrawables.length; i++) {
                Drawable d = mDrawables[i];
                if (d != null)
                    d.setColorFilter(new PorterDuffColorFilter(colorForState, PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

}
