/*
 * GridView whose getNumColumns also answers on platforms before Honeycomb, where it reads the
 * column count by reflection and returns 1 when that read fails.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import java.lang.reflect.Field;

public class GridViewColumnCount extends GridView {
	  
    public GridViewColumnCount(Context context) {
        super(context);
    }
 
    public GridViewColumnCount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public GridViewColumnCount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    public int getNumColumns() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		return super.getNumColumns();
    	
        int numColumns = 1;
        
        // Older platforms have no public getter, so read the private field of GridView
		try {
			// The field is looked up on the direct superclass of the runtime class, so it is found
			// only when that superclass is GridView; any exception leaves the default of 1.
			Field f = getClass().getSuperclass().getDeclaredField("mNumColumns");
		    f.setAccessible(true);
			numColumns = f.getInt(this);
		} catch (Exception e) {
		}
        return numColumns;
    }
}
