package com.jalritix.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A sheet over a floating action button that shrinks back into the button in a circle (nothing in
 * the app grows it out of the button).
 */
public class SheetLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 350;

    private FloatingActionButton mFab;
    private OnFabAnimationEndListener mListener;

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    public SheetLayout(Context context) {
        super(context);
    }

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFab(FloatingActionButton fab) {
        mFab = fab;
    }

    /**
     * To be told when the sheet has grown out of the button; kept only, as nothing grows it.
     */
    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        mListener = listener;
    }

    /**
     * Shrinks the sheet back into the button and shows the button again.
     */
    public void contractFab() {
        int[] centre = getFabCentre();
        Animator hide = ViewAnimationUtils.createCircularReveal(this, centre[0], centre[1],
                getFullRadius(centre), mFab.getWidth() / 2f);
        hide.setDuration(ANIMATION_DURATION);
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.INVISIBLE);
                mFab.setVisibility(View.VISIBLE);
            }
        });
        hide.start();
    }

    /**
     * The button's centre in this layout's coordinates.
     */
    private int[] getFabCentre() {
        int[] fabOnScreen = new int[2];
        int[] sheetOnScreen = new int[2];
        mFab.getLocationOnScreen(fabOnScreen);
        getLocationOnScreen(sheetOnScreen);
        return new int[]{
                fabOnScreen[0] - sheetOnScreen[0] + mFab.getWidth() / 2,
                fabOnScreen[1] - sheetOnScreen[1] + mFab.getHeight() / 2};
    }

    /**
     * Distance from the centre to the farthest corner of the layout.
     */
    private float getFullRadius(int[] centre) {
        int dx = Math.max(centre[0], getWidth() - centre[0]);
        int dy = Math.max(centre[1], getHeight() - centre[1]);
        return (float) Math.hypot(dx, dy);
    }
}
