package com.jalritix.android.views.countdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A split-flap counter digit. It can flip to a value once, or count down by itself, one step a
 * second, reporting each time it passes 0.
 */
public class FlipmeterSpinner extends FrameLayout {

    private static final int TICK_MS = 1000;

    private final FlipDigit mDigit;
    private int mType;
    private boolean mStopped;
    private int mTickRun;
    private FlipDigit.OnAnimationComplete mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            countDown();
        }
    };

    public FlipmeterSpinner(Context context) {
        this(context, null);
    }

    public FlipmeterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDigit = new FlipDigit(context);
        addView(mDigit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The type is handed back to the listener, to tell the digits of a counter apart.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setOnAnimationComplete(FlipDigit.OnAnimationComplete listener) {
        mListener = listener;
    }

    public int getCurrentDigit() {
        return mDigit.getDigit();
    }

    /**
     * Shows the digit. With animate it then counts down from it: repeat 0 keeps flipping one step
     * a second until stopped and reports every pass from 0 to 9; any other repeat flips one step
     * and reports it.
     */
    public void initValues(int digit, boolean animate, int repeat) {
        removeCallbacks(mTick);
        mTickRun++;
        mDigit.setDigit(digit);
        if (animate) {
            if (repeat == 0) {
                postDelayed(mTick, TICK_MS);
            } else {
                flip(digit - 1);
            }
        }
    }

    /**
     * Shows the digit, flipping to it with animate and then reporting the flip. With repeat 0 the
     * digit goes on counting down from there.
     */
    public void setDigit(int digit, boolean animate, int repeat) {
        if (!animate) {
            mDigit.setDigit(digit);
        } else if (repeat == 0) {
            removeCallbacks(mTick);
            mTickRun++;
            mDigit.animate().cancel();
            mDigit.setDigit(digit);
            postDelayed(mTick, TICK_MS);
        } else {
            flip(digit);
        }
    }

    /**
     * true stops the counting down; false lets it run again once it is started.
     */
    public void stopAnimation(boolean stop) {
        mStopped = stop;
        if (stop) {
            removeCallbacks(mTick);
            mDigit.animate().cancel();
        }
    }

    private void flip(int digit) {
        mDigit.flipTo(digit, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(mType);
                }
            }
        });
    }

    private void countDown() {
        if (mStopped) {
            return;
        }
        final boolean passesZero = mDigit.getDigit() == 0;
        final int run = mTickRun;
        mDigit.flipTo(mDigit.getDigit() - 1, new Runnable() {
            @Override
            public void run() {
                if (mStopped || run != mTickRun) {
                    return;
                }
                postDelayed(mTick, TICK_MS - 2 * FlipDigit.HALF_FLIP_MS);
                if (passesZero && mListener != null) {
                    mListener.onComplete(mType);
                }
            }
        });
    }
}
