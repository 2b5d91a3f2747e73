package com.jalritix.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalritix.android.R;

/**
 *  A helper view that draws text wrapped to the width of a canvas
 */
public class CanvasHelper extends View {
	/**
	 * Boxed Float fields, filled from string resources on each draw call.
	 */
	Float viewPadding;
	Float viewCentre;
	Context mContext;
	String mText;
	Paint paint;
	
	public CanvasHelper(Context context, Paint paint) {
		super(context);
		mContext = context;
		this.paint = paint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
	}
	
	/**
	 * Text method similar to the drawText from Paint, but this will allows wraping the text 
	 * to the canvas width
	 * 
	 * @param canvas
	 * 		The canvas to draw on
	 * @param text
	 * 		The text we should draw
	 */
	public void drawTextOnCanvas(Canvas canvas, String text){
		
	    TextView tv = new TextView(mContext);
	    
		tv.setText(text);
	    tv.setTextColor(Color.WHITE);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
	    tv.setGravity(Gravity.CENTER_HORIZONTAL);
	    tv.setDrawingCacheEnabled(true);

	    // prepare the view's layout
	    viewPadding = Float.parseFloat(getResources().getString(R.string.text_padding_ratio));
	    // The usable width is the canvas width minus width/padding ratio. For example, a width of
	    // 1000 and a ratio of 10 gives 900 px.
	    tv.measure(
	        MeasureSpec.makeMeasureSpec(canvas.getWidth() - (int)(canvas.getWidth()/viewPadding), MeasureSpec.EXACTLY),
	        MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.EXACTLY)
	    );
	    tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

	    // draw the view's cache (which is the view as an image) into the canvas
	    if (tv.getDrawingCache() != null)
	    {
	    	/**
	    	 * We are just centering the text, we need to take some ratio values from
	    	 * the XML
	    	 * 
	    	 * 1 - the viewCentre % lets us move the text left and right
	    	 */
	    	viewCentre = Float.parseFloat(getResources().getString(R.string.text_centre_ratio));
	        // The x offset is width/centre - width/2. For example, a width of 1000 and a ratio of
	        // 2 gives 0, and a ratio of 4 gives -250.
	        canvas.drawBitmap(tv.getDrawingCache(), (int)(canvas.getWidth()/viewCentre) - canvas.getWidth()/2, 0, paint);
	    }

	       // Turns the cache off so the bitmap of the throwaway view is released.
	       tv.setDrawingCacheEnabled(false);
	}
}
