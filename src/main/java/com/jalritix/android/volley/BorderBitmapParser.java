/*
 * Frames a bitmap on a fixed 200x200 tile. An alpha mask, opaque except for a 1-pixel edge, is
 * tinted with the colour of the bitmap's bottom-centre pixel, and the bitmap is drawn scaled and
 * centred over it. The canvas and target are reused on every call, and a copy is returned.
 */
package com.jalritix.android.volley;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.android.volley.toolbox.BitmapParser;

public class BorderBitmapParser implements BitmapParser {

	private final int height = 200;
	private final int width = 200;

	private final Bitmap mBorderBitmap;

	private final Paint paint;
	private final Bitmap newBitmap;
	private final Canvas canvas;

	public BorderBitmapParser() {

		// Built once; ALPHA_8 keeps only alpha, so drawing it with a coloured paint tints the
		// filled area.
		mBorderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		final Canvas c = new Canvas(mBorderBitmap);

		paint = new Paint();
		paint.setColor( Color.WHITE );

		// Fills from 1 to width-1, so the outer 1-pixel ring stays transparent.
		c.drawRect(1, 1, width - 1, height - 1, paint);


		newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(newBitmap);
	}


	@Override
	public Bitmap parse( Bitmap bitmap ){
		return bitmap != null ? drawBaloon( bitmap ) : null;
	}


	private Bitmap drawBaloon( final Bitmap bitmap ){


		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int pixel = bitmap.getPixel(w/2, h-1);
		int r = (pixel >> 16) & 0xFF;
		int g = (pixel >> 8) & 0xFF;
		int b = pixel & 0xFF;

		final int threshold = 224;
		// A near-white sample, with every channel above 224, becomes opaque grey with each channel
		// at 224.
		if ( r > threshold && g > threshold && b > threshold )
			pixel = 0xffE0E0E0;


	    paint.reset();
	    paint.setColor(pixel);
	    canvas.drawBitmap(mBorderBitmap, 0, 0, paint);


	    // For a 400x300 image: scale = 200/406 ≈ 0.493, giving about 197x148, dw ≈ 1.5 and dh ≈
	    // 26.
	    float scale = h > w ? (float)width/(float)(h + 6) : (float)width/(float)(w + 6);
	    float dw = (float) 0.5 * (width - w * scale);
	    float dh = (float) 0.5 * (width - h * scale);

	    final Matrix mat = new Matrix();
	    mat.setScale(scale, scale);
	    mat.postTranslate(dw, dh);

	    paint.reset();
	    paint.setFilterBitmap(true);
	    canvas.drawBitmap(bitmap, mat, paint);

		// Copied so that clearing the shared target on the next call leaves this result unchanged.
		return newBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
