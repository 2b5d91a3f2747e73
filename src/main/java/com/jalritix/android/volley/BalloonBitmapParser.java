/*
 * Turns a bitmap into a pin marker. It tints the pin image's alpha mask with the colour of the
 * bitmap's bottom-centre pixel, then draws the bitmap scaled and centred on top. One canvas and
 * target bitmap are cleared and reused on every call, and a copy is returned, so a result does not
 * change when the next bitmap is parsed.
 */
package com.jalritix.android.volley;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.toolbox.BitmapParser;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.views.BitmapUtils;

public class BalloonBitmapParser implements BitmapParser {

	private final BitmapDrawable mPinDrawable;

	private final Bitmap mPinBitmap;

	private final int width;
	private final int height;
	private final float ballonScale;

	private final Paint paint;
	private final Bitmap newBitmap;
	private final Canvas canvas;

	public BalloonBitmapParser() {

		final Resources res = App.getContext().getResources();

		mPinDrawable = (BitmapDrawable) res.getDrawable( R.drawable.hub_pin );
		// As an alpha mask, the pin takes its colour entirely from the paint used to draw it.
		mPinBitmap = BitmapUtils.convertToAlphaMask(mPinDrawable.getBitmap());
		ballonScale = 1f;

		width = mPinBitmap.getWidth();
		height = mPinBitmap.getHeight();

		paint = new Paint();

		newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(newBitmap);
	}


	@Override
	public Bitmap parse( Bitmap bitmap ){
		return bitmap != null ? drawBaloon( bitmap ) : null;
	}


	private Bitmap drawBaloon( final Bitmap bitmap ){


		// Clears the previous result left on the reused target bitmap.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// Samples the bottom row's centre pixel, the row that h-1 indexes.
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
	    canvas.drawBitmap(mPinBitmap, 0, 0, paint);


	    // Fits the longer side plus 6 px into the pin width: for a 60 px pin and a 100x50 image,
	    // scale = 60/106 ≈ 0.566, dw ≈ 1.7 and dh ≈ 15.8. Both offsets use width, so the image is
	    // centred in the top width-by-width square.
	    float scale = h > w ? (float)width/(float)(h + 6) : (float)width/(float)(w + 6);
	    float dw = (float) 0.5 * (width - w * scale);
	    float dh = (float) 0.5 * (width - h * scale);

	    final Matrix mat = new Matrix();
	    mat.setScale(scale, scale);
	    mat.postTranslate(dw, dh);

	    paint.reset();
	    paint.setFilterBitmap(true);
	    canvas.drawBitmap(bitmap, mat, paint);

		// The copy is immutable and independent of the reused target bitmap.
		return newBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
