/*
 * Blurs a bitmap with a RenderScript 5x5 convolution while the current thread runs at a lowered
 * priority. Input that is not ARGB_8888 is first copied into a pooled ARGB_8888 bitmap. The
 * blurred pixels are written back into a mutable input, which is then returned; an immutable input
 * is replaced by the new output bitmap. Scratch bitmaps go back into a size-matched pool for reuse
 * by later calls.
 */
package com.jalritix.android.volley;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve5x5;

import com.android.volley.toolbox.BitmapParser;
import com.base.android.library.utils.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlurBitmapParser implements BitmapParser {

    /**
     * Reuse needs exact width and height; entries recycled elsewhere are dropped at lookup.
     */
    private List<Bitmap> bitmapPool = new ArrayList<Bitmap>();

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public Bitmap parse(Bitmap bitmap) {
		if (bitmap != null) {
            Thread th = Thread.currentThread();
            // Lowers the priority of the current thread to about halfway toward the minimum, for
            // example 5 becomes 3, until the blur is done.
            final int oldPriority = th.getPriority();
            th.setPriority((th.getPriority() + 1 ) / 2);

			final int w = bitmap.getWidth();
			final int h = bitmap.getHeight();

            Bitmap inBitmap;
            boolean isTemmp = false;
			// The U8_4 element used below stores four 8-bit channels per pixel, matching
			// ARGB_8888, so other configs are converted first.
			if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                inBitmap = bitmap;
            } else {
                inBitmap = RGB565toARGB888(bitmap);
                isTemmp = true;
            }

            Bitmap outBitmap = getFromPool(w, h);

			RenderScript rs = RenderScript.create(App.getContext());
			Allocation allIn = Allocation.createFromBitmap(rs, inBitmap);
			Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

			ScriptIntrinsicConvolve5x5 blurScript = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));

			blurScript.setCoefficients(new float[] { 0.0030f, 0.0133f, 0.0219f,
					0.0133f, 0.0030f, 0.0133f, 0.0596f, 0.0983f, 0.0596f,
					0.0133f, 0.0219f, 0.0983f, 0.1621f, 0.0983f, 0.0219f,
					0.0133f, 0.0596f, 0.0983f, 0.0596f, 0.0133f, 0.0030f,
					0.0133f, 0.0219f, 0.0133f, 0.0030f });
			blurScript.setInput(allIn);
			blurScript.forEach(allOut);
			allOut.copyTo(outBitmap);
			// Destroyed only after the result has been copied into outBitmap.
			rs.destroy();

			// A mutable input receives the blurred pixels, so the caller's own bitmap is returned
			// and the output, plus any converted temporary, can go back to the pool.
			if (bitmap.isMutable()) {
                if (isTemmp) {
                    putInPool(inBitmap);
                }
				copy(outBitmap, bitmap);
                putInPool(outBitmap);
			} else {
                bitmap = outBitmap;
			}
            // Priority is changed only on this non-null path, so it is restored only here.
            th.setPriority(oldPriority);

		}

		// Null input is returned as null without any work.
		return bitmap;
	}

    private void putInPool( final Bitmap inBitmap ){
        bitmapPool.add( inBitmap );
    }

    /**
     * Takes the first pooled bitmap of the same size and removes it so it is never handed out
     * twice; if none matches, a new ARGB_8888 bitmap is created.
     */
    private Bitmap getFromPool( int w, int h ){

        Bitmap bmpToReturn = null;

        final int s = bitmapPool.size();
        if ( s > 0 ){
            final Iterator<Bitmap> it = bitmapPool.iterator();
            while (it.hasNext()) {
                Bitmap b = it.next();
                if (  b.isRecycled() ) {
                    it.remove();
                    continue;
                }
                if (b.getWidth() == w && b.getHeight() == h ){
                    bmpToReturn = b;
                    it.remove();
                    break;
                }
            }
        }

        if ( bmpToReturn == null )
            bmpToReturn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        return bmpToReturn;
    }

	/**
	 * Moves every pixel through an int array of w*h entries; outBitmap must be mutable and at
	 * least w by h.
	 */
	private void copy(final Bitmap inBitmap, final Bitmap outBitmap) {
		
		final int w = inBitmap.getWidth();
		final int h = inBitmap.getHeight();
		
		final int numPixels = w * h;
		final int[] pixels = new int[numPixels];
		inBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		outBitmap.setPixels(pixels, 0, w, 0, 0, w, h);		
	}
	
	/**
	 * Copies the pixels as ARGB ints into a same-size pooled ARGB_8888 bitmap, leaving the source
	 * unchanged.
	 */
	private Bitmap RGB565toARGB888(final Bitmap bitmap) {

		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final int numPixels = w * h;				
		final int[] pixels = new int[numPixels];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		final Bitmap result = getFromPool(w, h);
		result.setPixels(pixels, 0, w, 0, 0, w, h);

		return result;
	}
}
