/*
 * Takes the "Rewards" array of a reply and builds a RewardRedemption from its first element only;
 * any further elements are ignored.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.RewardRedemption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRewardsCode extends BaseResponse {

	public RewardRedemption rewardRedemption;

	public ResponseRewardsCode(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			JSONArray rewardsList = JSON.getJSONArray("Rewards");
			if (null != rewardsList) {
				// An empty or missing "Rewards" leaves rewardRedemption null; if
				// buildFromDataResponse throws, the field is already assigned and may be only
				// partly built.
				if (rewardsList.length() > 0) {
					// Only the first reward is used
					rewardRedemption = new RewardRedemption();
					rewardRedemption.buildFromDataResponse(rewardsList.getJSONObject(0));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseRewardsOptions.class.getSimpleName(), "INFO", "INFO:");
	}

}
