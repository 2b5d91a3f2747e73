package com.jalritix.android.views.countdown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One digit, 0 to 9, that changes with a flip: it folds away, takes the new value and unfolds.
 */
public class FlipDigit extends AppCompatTextView {

    /**
     * Half of a flip; a whole flip takes twice this.
     */
    static final int HALF_FLIP_MS = 150;

    private int mDigit;

    /**
     * Told when a flip has finished, with the type of the spinner that flipped.
     */
    public interface OnAnimationComplete {
        void onComplete(int type);
    }

    public FlipDigit(Context context) {
        this(context, null);
    }

    public FlipDigit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setDigit(0);
    }

    public int getDigit() {
        return mDigit;
    }

    /**
     * Shows the digit at once; values outside 0..9 wrap, so -1 shows 9.
     */
    public void setDigit(int digit) {
        mDigit = ((digit % 10) + 10) % 10;
        setText(String.valueOf(mDigit));
    }

    /**
     * Flips to the digit and then runs the given action.
     */
    void flipTo(final int digit, final Runnable onEnd) {
        animate().cancel();
        animate().scaleY(0f).setDuration(HALF_FLIP_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setDigit(digit);
                animate().scaleY(1f).setDuration(HALF_FLIP_MS).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                });
            }
        });
    }
}
