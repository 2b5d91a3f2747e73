/*
 * Turns a child view's layout attributes into a PhysicsConfig, starting from
 * PhysicsConfig.create() and overriding shape type, fixed rotation and radius only where the
 * attribute is present.
 */
package com.jalritix.android.PhysicsEngine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.jalritix.android.R;

public class PhysicsLayoutParamsProcessor {

	public static PhysicsConfig process(final Context context, AttributeSet attrs) {
		PhysicsConfig config = PhysicsConfig.create();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Physics_Layout);

		// shape
		if (a.hasValue(5)) {
			config.shapeType = a.getInt(5,
					0);
		}

		// fixed rotation
		if (a.hasValue(2)) {
			boolean fixedRotation = a.getBoolean(
					2, false);
			config.bodyDef.fixedRotation = fixedRotation;
		}

		// radius
		if (a.hasValue(0)) {
			config.radius = a.getDimensionPixelSize(
					0, -1);
		}
		
		a.recycle();

		return config;
	}
}
