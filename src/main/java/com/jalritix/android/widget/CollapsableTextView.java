/*
 * Shows one of two texts read from layout attributes, choosing between them each time the view's
 * drawable state changes. Only the two-argument constructor reads those attributes, so views built
 * with the other constructors keep both texts null.
 */
package com.jalritix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalritix.android.R;

public class CollapsableTextView extends TextView {
	
	private String mExpandedText;
	private String mCollapsedText;
	private String mCurrentText;

	public CollapsableTextView(Context context) {
		super(context);
	}

	public CollapsableTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsableTextView);
		
		//Index 1: expanded text
		if (a.hasValue(1)) {
			mExpandedText = a.getString(1);
		}

		//Index 0: collapsed text
		if (a.hasValue(0)) {
			mCollapsedText = a.getString(0);
		}
		
		// The TypedArray is recycled only after both values are read, so it can be reused.
		a.recycle();
	}

	public CollapsableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();		
		
	    boolean moreSpecHeight = false;
	    // A single entry equal to 0 in the state array selects the expanded text; otherwise, even
	    // for an empty array, the collapsed text is used.
	    for (int state : getDrawableState()) {
	        if (state == 0) {
	        	moreSpecHeight = true;
	            break;
	        }
	    }
	
	    if (moreSpecHeight)
	    	mCurrentText = mExpandedText;
	    else
	    	mCurrentText = mCollapsedText;	    
	    
	    setText(mCurrentText);
	}
}
