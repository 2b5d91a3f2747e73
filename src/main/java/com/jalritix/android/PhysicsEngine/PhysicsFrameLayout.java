package com.jalritix.android.PhysicsEngine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that hosts a Physics world: it hands its size, layout and drawing to Physics, and
 * its children's layout params carry their physics config from XML.
 */
public class PhysicsFrameLayout extends FrameLayout {

	private Physics physics;

	public PhysicsFrameLayout(Context context) {
		super(context);
		init(null);
	}

	public PhysicsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PhysicsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Physics draws the pig and the coins in onDraw, which a ViewGroup skips by default.
		setWillNotDraw(false);
		physics = new Physics(this, attrs);
	}

	public Physics getPhysics() {
		return physics;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		physics.onSizeChanged(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		physics.onLayout(changed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		physics.onDraw(canvas);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Frame layout params that also read the Physics_Layout attributes of a child.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams implements PhysicsLayoutParams {

		private PhysicsConfig config;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			config = PhysicsLayoutParamsProcessor.process(c, attrs);
		}

		@Override
		public PhysicsConfig getConfig() {
			return config;
		}
	}
}
