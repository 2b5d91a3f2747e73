/*
 * Contract that takes a Bitmap and returns a parsed Bitmap.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public interface BitmapParser {
    public Bitmap parse(Bitmap bitmap);
}
