/*
 * A horizontal list that, when sticky, snaps after scrolling stops so that an item edge lines up
 * with the left padding. It also saves the first visible position and its left offset and restores
 * both the next time an adapter is set. An adapter set before the first layout is held as pending
 * and applied in onLayout. The view installs itself as the parent's scroll listener, records the
 * scroll direction in onScroll for the snap logic, and forwards every event to the listener given
 * to setOnScrollListener.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.AbsSavedState;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.jalritix.android.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

public class StickyHListView extends HListView implements AbsHListView.OnScrollListener {

	/**
	 * Set only from XML attributes (default true), so a list built in code without attrs stays
	 * false and never snaps.
	 */
	private boolean mIsSticky;
	/**
	 * Saved left offset, applied once in onLayout and then reset to 0.
	 */
	private int mScrollItemLeftOffset;
	/**
	 * Saved position, consumed by innerSetAdapter.
	 */
	private int mScrollToItem;
	private int mFirstVisibleItem = 0;
	/**
	 * Last known scroll direction, kept between events: 1 forward (first index rising or the first
	 * child moving left), -1 backward.
	 */
	private int mDir = 0;
    private int mLeft = 0;
	/**
	 * One density-independent pixel expressed in pixels, rounded; a misalignment smaller than this
	 * counts as already aligned.
	 */
	private int mStickThreshold;

    private ListAdapter mPendingAdapter;

	private OnScrollListener mScrollListener;

    /**
     * Becomes true at the first layout; until then setAdapter only parks the adapter.
     */
    private boolean mIsAfterLayout = false;


	public StickyHListView(Context context) {
		super(context);

		init(null);
	}

	public StickyHListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	public StickyHListView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code so parent classes can save state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        //end

        if (this.getAdapter() != null && this.getAdapter().getCount() > 0
                && this.getChildCount() > 0) {

            ss.currentItem = this.getFirstVisiblePosition();
            View firstChild = this.getChildAt(0);
            // Left edge of the first child, negative when it is partly scrolled off to the left.
            ss.leftOffset = firstChild.getLeft();
        }

        return ss;
    }

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		// States not created by this class go straight to the parent.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

        // Only stored here; they take effect when the next adapter is set.
        mScrollToItem = ss.currentItem;
        mScrollItemLeftOffset = ss.leftOffset;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

        // Before the first layout the adapter is parked, and only the latest one is kept.
        if (mIsAfterLayout) {
            innerSetAdapter(adapter);
        } else {
            mPendingAdapter = adapter;
        }
	}

    private void innerSetAdapter(ListAdapter adapter) {

        boolean isAdapterExist = this.getAdapter() != null;
        // Restoring applies only when no adapter is set yet and a saved value is nonzero, so a
        // saved position 0 with offset 0 behaves the same as having no saved state.
        boolean isRestoredState = !isAdapterExist
                && (mScrollToItem != 0 || mScrollItemLeftOffset != 0);

        super.setAdapter(adapter);
        mPendingAdapter = null;

        if (isRestoredState) {
            // Jumps to the saved item; the saved offset is applied afterwards in onLayout.
            this.setSelection(mScrollToItem);
            requestLayout();
        } else {
            // Without a restore, the stale offset is dropped so onLayout does not scroll.
            mScrollItemLeftOffset = 0;
        }

        // The saved position is used at most once.
        mScrollToItem = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mIsAfterLayout = true;

        // Applies the saved offset once, scrolling with a 1 ms duration to the current first
        // position at that offset less the padding, then clears it so later layouts leave the list
        // alone.
        if (this.getAdapter() != null && mScrollItemLeftOffset != 0) {

            smoothScrollToPositionFromLeft(this.getFirstVisiblePosition(),
                    mScrollItemLeftOffset - this.getPaddingLeft(), 1);

            mScrollItemLeftOffset = 0;
        }

        // Runs after the flag is set, so innerSetAdapter applies the adapter directly and clears
        // mPendingAdapter, which keeps this from repeating.
        if (mPendingAdapter != null) {
            innerSetAdapter(mPendingAdapter);
        }
    }

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Kept here rather than passed to the parent, whose listener slot belongs to this view;
		// events reach it by forwarding.
		mScrollListener = l;
	}


	private void init(AttributeSet attrs) {

		// Without this registration onScrollStateChanged never fires and no snapping happens.
		super.setOnScrollListener(this);

		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mStickThreshold = (int) Math.round(dm.density);

		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StickyHListView);
			// Index 0 is the first attribute of the styleable, read with a default of true.
			mIsSticky = ta.getBoolean(0, true);

			ta.recycle();
		}

	}

	@Override
	public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {


		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Posted so the snap runs from the message queue after this callback and the
			// forwarding below have finished.
			post(new Runnable() {
				@Override
				public void run() {
					scrollToSlot();
				}
			});
		}

		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(absHListView, scrollState);
		}
	}

	@Override
	public void onScroll(final AbsHListView absHListView,
			final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {


		if (getChildCount() > 0) {
			// Direction comes from the change in the first visible index; when the index is
			// unchanged, the left-edge check below decides it.
			if (firstVisibleItem < mFirstVisibleItem) {
				mDir = -1;
			} else if (firstVisibleItem > mFirstVisibleItem) {
				mDir = 1;
			}

			final int left = getChildAt(0).getLeft();

			// try to compensate the missed scroll changes
			if (firstVisibleItem == mFirstVisibleItem && left < mLeft) {
				mDir = 1;
			} else if (firstVisibleItem == mFirstVisibleItem && left > mLeft) {
				mDir = -1;
			}
			mLeft = left;
		}

		// Updated even when there are no children, so the next comparison uses the latest index.
		mFirstVisibleItem = firstVisibleItem;

		if (mScrollListener != null) {
			mScrollListener.onScroll(absHListView, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}



	private void scrollToSlot() {

		if (!mIsSticky) {
			return;
		}

		int firstPos = getFirstVisiblePosition();
		int skip = 0;

		View firstChild = getChildAt(0);

		if (firstChild == null) {
			return;
		}

		int left = firstChild.getLeft();

		int width = firstChild.getWidth();

		// Reference line is the left padding minus the divider width; after subtracting it, left
		// is the first child's distance from that line.
		int padding = getPaddingLeft() - getDividerWidth();

		left -= padding;

		// Brings left to within half an item width of the line, counting whole items in skip; for
		// example width 100 and left -130 gives left -30 and skip 1, so the nearest slot is
		// firstPos + 1.
		while (left > width / 2) {
			left -= width;
			skip = skip - 1;
		}

		while (left < -(width / 2)) {
			left += width;
			skip = skip + 1;
		}

		// Misalignments within 15% of the item width snap to the nearest slot.
		final float offset = width * 0.15f;

		// Within the threshold on either side the list counts as aligned and is left alone.
		if (left <= -mStickThreshold || left >= mStickThreshold) {

			if (left < offset && left > -offset) {
				smoothScrollToPositionFromLeft(firstPos + skip, 0, 300);
			} else {
				// A larger misalignment follows the last direction: the next item when moving
				// forward, otherwise firstPos itself, both over 300 ms.
				smoothScrollToPositionFromLeft(firstPos	+ ((mDir > 0) ? 1 : 0), 0, 300);
			}
		}

	}

    /**
     * A {@link Parcelable} which holds the information for a {@link StickyHListView}. To be used {@link #onSaveInstanceState()}
     * and {@link #onRestoreInstanceState(android.os.Parcelable)}
     */
    public static class SavedState implements Parcelable {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private final Parcelable mSuperState;
        int currentItem = 0;
        int leftOffset = 0;


        private SavedState(Parcel in) {

            // Reads in the same order writeToParcel writes: parent state, currentItem, leftOffset.
            // A null parent state becomes EMPTY_STATE, so the field is never null after
            // unparcelling.
            Parcelable superState = in.readParcelable(AbsHListView.class.getClassLoader());
            if (superState == null) {
                superState = AbsSavedState.EMPTY_STATE;
            }
            mSuperState = superState;

            currentItem = in.readInt();
            leftOffset = in.readInt();

        }

        SavedState(Parcelable superState) {
            if (superState == null) {
                throw new IllegalArgumentException("superState must not be null");
            }
            // EMPTY_STATE is stored as null, so getSuperState returns null for it and
            // writeToParcel writes null.
            mSuperState = superState != AbsSavedState.EMPTY_STATE ? superState : null;
        }

        public final Parcelable getSuperState() {
            return mSuperState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(mSuperState, flags);
            out.writeInt(currentItem);
            out.writeInt(leftOffset);
        }
        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();

            str.append("StickyHListView.SavedState{");
            str.append(" currentItem: ").append(currentItem);
            str.append(" leftOffset: ").append(leftOffset);
            str.append(" }");

            return str.toString();
        }
    }

}
