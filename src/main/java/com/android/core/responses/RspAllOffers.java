/*
 * Parses the all-offers reply. Each object in the required Results array is offered to a new
 * ChildItem, and only those whose buildFromJSONObject returns true are kept in the children array.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.ChildItem;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspAllOffers extends Response {

	private ChildItem[] children;

	@Override
	public int getResponseCode() {
		return 387;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);

			L.d("RspAllOffers", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
			JSONArray results = json.getJSONArray("Results");
			ArrayList<ChildItem> childList = new ArrayList<ChildItem>(results.length());

			for (int i = 0; i < results.length(); i++) {
				ChildItem child = new ChildItem();
				// Rejected entries are dropped without error, so children can be shorter than
				// Results. For example, 5 entries with 2 rejected give 3 children.
				if (child.buildFromJSONObject(results.getJSONObject(i)))
					childList.add(child);
			}

			children = childList.toArray(new ChildItem[childList.size()]);
			ret = true;
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}
		return ret;
	}

	public ChildItem[] getChildren() {
		return this.children;
	}
}
