/*
 * Accepts any reply body. parseFromRawData decodes and logs the body without inspecting its JSON,
 * and returns true unless an OutOfMemoryError is raised.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.CategoryAlert;

import java.text.ParseException;
import java.util.ArrayList;

public class RspRemoveFavouriteVenue extends Response {
	
	private ArrayList<CategoryAlert> categories;
	
	@Override
	public final int getResponseCode () {
		return 365;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		
		boolean ret = false;
		
		try {
			
			// A null array throws NullPointerException here, which is not caught.
			String aux = new String(data);
			
			L.d("RspRemoveFavouriteVenue", "ParseFromRawData", "This is the response: " + aux);
			
			ret = true;
		
		} catch (OutOfMemoryError e) {
			ret = false;
		}
		
		return ret;
	}
	
	public ArrayList<CategoryAlert> getCategories() {
		return categories;
	}
}
