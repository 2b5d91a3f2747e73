package com.jalritix.android.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalritix.android.R;

/**
 * Background and image overlay manager to make bubble icons.
 */
public class BubbleIconGenerator
{
    private float mDensity = 1.0f;
    private static final int PADDING = 6;
    private float mPadding = (float) PADDING;

    private static final int BUBBLE_BG_RES = R.drawable.map_bubble_white;

    private Context mContext;
    private Bitmap mBackground;
    private Paint mPaint;
    private Bitmap mImageToDraw;
    private boolean mShouldRecycleImage = false;
    private Bitmap mWorkerBitmap;
    private Canvas mWorkerCanvas;

    private int mImageResourceId;

    public BubbleIconGenerator(Context context)
    {
        mContext = context.getApplicationContext();

        // Obtain the size of the drawing unit.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        // Padding is 6 density-independent units; at density 2.0 it becomes 12 pixels.
        mPadding = PADDING * mDensity;

        // Obtain the bubble shape and keep it.
        mBackground = BitmapFactory.decodeResource(mContext.getResources(), BUBBLE_BG_RES);

        // Worker bitmap and canvas the icon is composed on, sized like the bubble shape.
        mWorkerBitmap = Bitmap.createBitmap(mBackground.getWidth(), mBackground.getHeight(),
                Bitmap.Config.ARGB_8888);
        mWorkerCanvas = new Canvas(mWorkerBitmap);
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
    }

    /**
     * Recycles resources.
     */
    public void recycle()
    {
        // After this, makeIcon returns null because the worker bitmap is recycled.
        mWorkerBitmap.recycle();
        mBackground.recycle();
        recycleImageIfNeeded();
    }

    /**
     * Sets the bitmap image to be displayed.
     *
     * @param resId refrence of the id of the image resource
     */
    public void setImage(final int resId)
    {
        // A resource-decoded image is recycled before being replaced; a caller-supplied bitmap
        // never is, since the caller owns it.
        recycleImageIfNeeded();
        mShouldRecycleImage = true;
        mImageResourceId = resId;
        // Decoding is deferred to makeIcon, which decodes when the image is null and the id is
        // non-zero.
        mImageToDraw = null;
    }

    /**
     * Sets the bitmap image to be displayed.
     *
     * @param image the bitmap to display
     */
    public void setImage(final Bitmap image)
    {
        recycleImageIfNeeded();
        mShouldRecycleImage = false;
        // Zero stops makeIcon from decoding a resource over this bitmap.
        mImageResourceId = 0;
        mImageToDraw = image;
    }

    /**
     * Recycles the current image if it was decoded from a resource.
     * */
    private void recycleImageIfNeeded()
    {
        // Recycles image memory if needed.
        if (mShouldRecycleImage && mImageToDraw != null)
        {
            mImageToDraw.recycle();
        }
    }

    /**
     * Redraws the icon and returns the bitmap for it.
     *
     * @return bitmap to use in map marker, or null if recycle has been called already
     */
    public Bitmap makeIcon()
    {
        if (!mWorkerBitmap.isRecycled())
        {
            // Clears the previous icon because the same bitmap is returned and reused on every
            // call.
            mWorkerBitmap.eraseColor(Color.TRANSPARENT);
            mWorkerCanvas.drawBitmap(mBackground /* bitmap */, 0 /* left */, 0 /* top */, mPaint);

            // Image got recycled? Generate new one!
            if (mImageToDraw == null && mImageResourceId != 0)
            {
                mImageToDraw = BitmapFactory.decodeResource(mContext.getResources(), mImageResourceId);
            }
            if (mImageToDraw != null)
            {
                float backgroundSize = mBackground.getWidth();
                float originalWidth = mImageToDraw.getWidth();
                float originalHeight = mImageToDraw.getHeight();
                // Fits the image inside the bubble width minus padding on both sides, using the
                // smaller of the two scales to keep aspect ratio. Example: bubble 100, padding 12,
                // image 50x100 gives scales 1.52 and 0.76, so 0.76 is used.
                float scaleXY = (backgroundSize - mPadding * 2.0f) / originalWidth;
                float scaleYX = (backgroundSize - mPadding * 2.0f) / originalHeight;
                if (scaleYX < scaleXY)
                {
                    scaleXY = scaleYX;
                }
                // Centres the scaled image; with the example above dx = (100-38)/2 = 31 and dy =
                // (100-76)/2 = 12.
                float dx = (backgroundSize - originalWidth * scaleXY) * 0.5f;
                float dy = (backgroundSize - originalHeight * scaleXY) * 0.5f;

                Matrix matrix = new Matrix();
                matrix.setScale(scaleXY, scaleXY);
                matrix.postTranslate(dx, dy);

                mWorkerCanvas.drawBitmap(mImageToDraw, matrix, mPaint);
            }

            // The same bitmap is returned each time, so callers must copy or consume it before the
            // next call.
            return mWorkerBitmap;
        }
        else
        {
            return null;
        }
    }
}
