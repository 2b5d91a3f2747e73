package com.jalritix.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

/**
 * ListView subclass that provides drag and drop functionality. This implementation
 * has been tailored to work with the this particular app.
 *
 */
public class DragDropListView extends ListView {

	/**
	 * Touch y values beyond these thresholds, in list coordinates, make the list auto-scroll while
	 * dragging. They start widened around the pick-up point and are reset by adjustScrollBounds.
	 */
	private int lowerBound;
	private int upperBound;
	private OnDropListener onDropListener;
	private OnDragListener onDragListener; 
	private OnPickUpListener onPickUpListener;

	// dragging/dropping stuff
	private ImageView dragView;
	/**
	 * firstDragPos is the position picked up and dragPos is the current target row; both are
	 * passed to onDrop.
	 */
	private int firstDragPos;
	private int dragPos;
	/**
	 * dragPoint is the touch offset from the grabbed row's top, and coordOffset is raw screen y
	 * minus list y. Together they keep the floating image under the finger.
	 */
	private int dragPoint;
	private int coordOffset;
	private Bitmap dragBitmap;
	private final int touchSlop;
	private int height;
	private final Rect tempRect = new Rect();
	private final int grabberId;
	private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;


	public DragDropListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		grabberId = R.id.CategoryRow_img_drag; 
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragDropListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Headers are not supported. 
	 */
	@SuppressWarnings("javadoc")
	public final void addHeaderView(View v) {
		// Drag positions are computed as plain row indexes from the top of the list, so a header
		// row would be counted as an item.
		throw new RuntimeException("Headers are not supported with DragDropListView");
	}

	/**
	 * Headers are not supported. 
	 */
	@SuppressWarnings("javadoc")
	public final void addHeaderView(View v, Object data, boolean isSelectable) {
		throw new RuntimeException("Headers are not supported with DragDropListView");
	}

	/**
	 * Once the finger crosses a third of the height, that bound returns to the fixed third. For
	 * example, with height 900 and pick-up at y 100, upperBound becomes 300 after y reaches 300.
	 */
	private void adjustScrollBounds(int y) {
		if (y >= height / 3) {
			upperBound = height / 3;
		}
		if (y <= height * 2 / 3) {
			lowerBound = height * 2 / 3;
		}
	}

	/* Moves the floating drag image to follow the touch position */
	private void dragView(int x, int y) {
		int left = dragView.getWidth();
		// Only the vertical position follows the touch; x stays where startDragging put it. For
		// example, y 200, dragPoint 30 and coordOffset 150 give window y 320.
		windowParams.y = y - dragPoint + coordOffset;
		windowManager.updateViewLayout(dragView, windowParams);
	}

	/**
	 * Gets an item position for a supplied y position
	 * @param y a y point
	 * @return An item position 
	 */
	private int getItemForPosition(int y) {
		// This assumes every row is as tall as the first visible child, so at least one child must
		// exist. For example, first visible 5, row height 100 and y 250 give 750 / 100 = row 7.
		int adjusted_y = (y - getChildAt(0).getTop() + (getFirstVisiblePosition() * getChildAt(0).getHeight()));
		int pos = adjusted_y / getChildAt(0).getHeight();
		// Out-of-range rows give -1, which onTouchEvent ignores.
		if (pos < 0 || pos >= getCount()) { 
			pos = -1;
		}
		return pos;
	}

	/**
	 * Method for allowing or restricting dragging for a particular row
	 * @param row the view to check
	 * @return true if row is draggable, false otherwise
	 */
	protected boolean isDraggableRow(View row) {
		View v = row.findViewById(grabberId);
		return (v != null);
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Without a drag or drop listener, no drag is ever started and events go straight to the
		// list.
		if ((onDragListener != null) || (onDropListener != null)) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int onclick_x = (int) ev.getX();
				int onclick_y = (int) ev.getY();
				int itemnum = pointToPosition(onclick_x, onclick_y);
				if (itemnum == AdapterView.INVALID_POSITION) {
					break;
				}
				// pointToPosition gives an adapter position, but getChildAt needs a child index,
				// so the first visible position is subtracted.
				View item = getChildAt(itemnum - getFirstVisiblePosition());
				if (isDraggableRow(item)) {
					dragPoint = onclick_y - item.getTop();
					coordOffset = ((int) ev.getRawY()) - onclick_y;
					View dragHandle = item.findViewById(grabberId);
					Rect r = tempRect;
					r.left = dragHandle.getLeft();
					r.right = dragHandle.getRight();
					r.top = dragHandle.getTop();
					r.bottom = dragHandle.getBottom();
					// Only the handle's horizontal extent is tested. A touch elsewhere in the row
					// leaves dragging off.
					if (r.left < onclick_x && onclick_x < r.right) {
						// Render the row into a separate bitmap for the floating drag image
						Bitmap bcopy = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bcopy);
						item.layout(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
						item.draw(canvas);        		

						Rect listBounds = new Rect();
						getGlobalVisibleRect(listBounds, null);
						// Setting dragView here is what makes onTouchEvent take over the following
						// events.
						startDragging(bcopy, listBounds.left, onclick_y);
						dragPos = itemnum;
						firstDragPos = dragPos;
						if (onPickUpListener != null) {
							onPickUpListener.onPickUp(firstDragPos);
						}
						height = getHeight();
						// The bounds are widened by the touch slop so a pick-up near an edge does
						// not scroll at once. For example, height 900, y 100 and slop 16 give
						// upperBound 84 and lowerBound 600.
						upperBound = Math.min(onclick_y - touchSlop, height / 3);
						lowerBound = Math.max(onclick_y + touchSlop, height * 2 / 3);
						// This returns without calling super, so the list's own intercept logic
						// never sees this down event.
						return false;
					}
					// A touch outside the handle clears dragView, so onTouchEvent falls back to
					// normal list handling.
					dragView = null;
				}
				break;
			default:
				break;
			}
		}
		handled = super.onInterceptTouchEvent(ev);
		return handled;
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Drag mode lasts exactly as long as dragView is non-null.
		if ((onDragListener != null || onDropListener != null) && dragView != null) {
			int action = ev.getAction(); 
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDragging();
				// stopDragging runs first, so the floating image is gone before the listener
				// reorders. The drop is reported only for an in-range target.
				if (onDropListener != null && dragPos >= 0 && dragPos < getCount()) {
					onDropListener.onDrop(firstDragPos, dragPos);
				}

				// Reset the moving state
				final int count = getAdapter().getCount();
				for (int i=0; i < count; i++) {
					View view = getChildAt(i - getFirstVisiblePosition());
					if (view != null) {
					    Category category = (Category)getAdapter().getItem(i);
					    category.setMoving(false);
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				dragView(x, y);
				int itemnum = getItemForPosition(y);
				if (itemnum >= 0) {
					// onDrag fires on the first event and whenever the row under the finger
					// changes. dragPos is updated after the call, so "from" is the previous
					// target.
					if (action == MotionEvent.ACTION_DOWN || itemnum != dragPos) {
						if (onDragListener != null) {
							onDragListener.onDrag(dragPos, itemnum);
						}
						dragPos = itemnum;
					}
					int speed = 0;
					adjustScrollBounds(y);
					// A positive speed moves rows upward and a negative one downward. For example,
					// with height 900 and lowerBound 600, y above 750 gives 16 pixels per event
					// and 601 to 750 gives 4.
					if (y > lowerBound) {
						// scroll the list up a bit
						speed = y > (height + lowerBound) / 2 ? 16 : 4;
					} else if (y < upperBound) {
						// scroll the list down a bit
						speed = y < upperBound / 2 ? -16 : -4;
					}
					if (speed != 0) {
						// Scrolling re-anchors the row at mid-height with its top shifted by
						// speed.
						int ref = pointToPosition(0, height / 2);
						if (ref == AdapterView.INVALID_POSITION) {
							//we hit a divider or an invisible view, check somewhere else
							ref = pointToPosition(0, height / 2 + getDividerHeight() + 64);
						}
						View v = getChildAt(ref - getFirstVisiblePosition());
						if (v != null) {
							int pos = v.getTop();
							setSelectionFromTop(ref, pos - speed);
						}
					}
				}
				break;
			}
			// While dragging, every event is consumed, including ones this switch ignores.
			handled = true;
		}
		else {
			handled = super.onTouchEvent(ev);
		}
		return handled;
	}

	/** 
	 * Sets the drag listener for this DragDropListView.
	 * @param onDragListener The listener
	 */
	@SuppressWarnings("hiding")
	public void setOnDragListener(OnDragListener onDragListener) {
		this.onDragListener = onDragListener;
	}

	/**
	 * Sets the drop listener for this DragDropListView.
	 * @param onDropListener The listener
	 */
	@SuppressWarnings("hiding")
	public void setOnDropListener(OnDropListener onDropListener) {
		this.onDropListener = onDropListener;
	}

	/**
	 * Sets the pick-up listener for this DragDropListView.
	 * @param onPickUpListener The listener
	 */
	@SuppressWarnings("hiding")
	public void setOnPickUpListener(OnPickUpListener onPickUpListener) {
		this.onPickUpListener = onPickUpListener;
	}

	/**
	 * A listener for callbacks on the pick-up of  list item
	 *
	 */
	public interface OnPickUpListener {
		/**
		 * Called when an item is picked up
		 * @param dragPos the position picked up
		 */
		public void onPickUp(int dragPos);
	}

	/**
	 * A listener for callbacks on the dragging of an item 
	 *
	 */
	public interface OnDragListener {
		/**
		 * Called when an item is dragged 
		 */
		public void onDrag(int from, int to);
	}

	/**
	 * A listener for callbacks on the dropping of a list item 
	 *
	 */
	public interface OnDropListener {
		/**
		 * Called when an item is dropped 
		 */
		public void onDrop(int from, int to);
	}

    /**
     * Any previous floating view and bitmap are released first. The bitmap then belongs to this
     * view until stopDragging recycles it.
     */
    private void startDragging(Bitmap bm, int x, int y) {
	    stopDragging();

	    windowParams = new WindowManager.LayoutParams();
	    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
	    windowParams.x = x;
	    windowParams.y = y - dragPoint + coordOffset;

	    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    // The floating window is not touchable, so touches keep reaching the list underneath.
	    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	    windowParams.format = PixelFormat.TRANSLUCENT;
	    windowParams.windowAnimations = 0;

	    // Create a new ImageView
	    ImageView v = new ImageView(getContext());

	    this.dragBitmap = bm;
	    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    windowManager.addView(v, windowParams);
	    v.setImageBitmap(bm);
	    dragView = v;
    }

    /**
     * The view is removed and its drawable cleared before the bitmap is recycled, so the recycled
     * bitmap is no longer attached to the view. Calling this repeatedly is harmless.
     */
    private void stopDragging() {
	    // release old resources
	    if (dragView != null) {
		    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		    wm.removeView(dragView);
		    dragView.setImageDrawable(null);
		    dragView = null;
	    }
	    if (dragBitmap != null) {
		    dragBitmap.recycle();
		    dragBitmap = null;
	    }
    }

}
