/*
 * Builds a BitmapDrawable from the file at the given path, scaled for the density of the given
 * Resources.
 */
package com.base.android.library.utils;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

public class UtilsPro {
	
	// Get BitmapDrawable
	public static BitmapDrawable getDrawableFromPath(Resources res, String url) {

		return new BitmapDrawable(res, url);
	}
	
}
