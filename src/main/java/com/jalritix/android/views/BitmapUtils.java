package com.jalritix.android.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap helpers for the image parsers.
 */
public class BitmapUtils {

    /**
     * Returns an ALPHA_8 copy that keeps only the transparency of the given bitmap; drawn with a
     * coloured paint it gives the shape in that colour.
     */
    public static Bitmap convertToAlphaMask(Bitmap bitmap) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return mask;
    }
}
