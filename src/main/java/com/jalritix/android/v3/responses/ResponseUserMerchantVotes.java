/*
 * Holds the ids of merchants the user has voted for, read from "VotedMerchantIds", and answers
 * membership queries against them.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserMerchantVotes extends BaseResponse {

	public int[] merchantIds;

	public ResponseUserMerchantVotes(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			// isNull is true for a missing key as well as for JSON null, so both leave merchantIds
			// null; an empty array gives a zero-length array instead.
			if (!JSON.isNull("VotedMerchantIds")) {
				JSONArray merchantIdsList = JSON.getJSONArray("VotedMerchantIds");
				// instantiate array
				merchantIds = new int[merchantIdsList.length()];
				// populate array
				for (int i = 0; i < merchantIdsList.length(); i++)
					merchantIds[i] = merchantIdsList.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the ids in order; with ids [4, 9], asking for 9 returns true and asking for 5 returns
	 * false, as does any query when no ids were parsed.
	 */
	public boolean isMerchantVoted(int merchantId) {
		if (merchantIds != null)
			for (int i = 0; i < merchantIds.length; i++) {
				if (merchantIds[i] == merchantId)
					return true;
			}
		return false;
	}

	@Override
	public void showInfo() {
		// Logs one line per voted id and nothing when merchantIds is null.
		if (merchantIds != null)
			for (int i = 0; i < merchantIds.length; i++) {
				L.d(ResponseUserMerchantVotes.class.getSimpleName(), "MerchantId", merchantIds[i] + "");
			}
	}

}
