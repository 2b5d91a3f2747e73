/*
 * Accepts any add-favourite-venue reply. The raw bytes are only turned into text and logged, and
 * the result is true unless that conversion runs out of memory.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.CategoryAlert;

import java.text.ParseException;
import java.util.ArrayList;

public class RspAddFavouriteVenue extends Response {
	private ArrayList<CategoryAlert> categories;

	@Override
	public final int getResponseCode() {
		return 363;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);
			L.d("RspAddFavouriteVenue", "ParseFromRawData", "This is the response: " + aux);
			// No content is inspected, so even an empty or non-JSON body counts as success.
			ret = true;

		} catch (OutOfMemoryError e) {
			ret = false;
		}
		return ret;
	}

	public ArrayList<CategoryAlert> getCategories() {
		return this.categories;
	}
}
