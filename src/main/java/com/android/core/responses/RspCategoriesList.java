/*
 * Parses the category-list reply by turning each object in the required Results array into a
 * CategoryAlert, kept in order in the list getCategories returns.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.CategoryAlert;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspCategoriesList extends Response {

	private ArrayList<CategoryAlert> categories;

	@Override
	public final int getResponseCode() {
		return 503;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {

			String aux = new String(xml);

			L.d("RspCategoriesList", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);

			// A missing or non-array Results throws JSONException, making the method return false
			// and leaving categories unchanged, which is null on a fresh instance.
			JSONArray results = json.getJSONArray("Results");

			if (results != null) {

				// An empty Results array still returns true with an empty list.
				categories = new ArrayList<CategoryAlert>(results.length());

				for (int i = 0; i < results.length(); i++) {
					CategoryAlert cat = new CategoryAlert();
					cat.parseFromJson((JSONObject) results.get(i));
					categories.add(cat);
				}
			}

			ret = true;

		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		return ret;
	}

	public ArrayList<CategoryAlert> getCategories() {
		return this.categories;
	}
}
