/*
 * Builds one RewardRedemption from the "Reward" object of a redeem reply.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.RewardRedemption;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRewardsRedeem extends BaseResponse {

	public RewardRedemption rewardRedemption;

	public ResponseRewardsRedeem(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			// getJSONObject throws when "Reward" is absent or not an object, so the catch runs and
			// rewardRedemption stays null; a failure inside buildFromDataResponse leaves it
			// assigned but partly filled.
			JSONObject rewardJSON = JSON.getJSONObject("Reward");
			if (null != rewardJSON) {
				rewardRedemption = new RewardRedemption();
				rewardRedemption.buildFromDataResponse(rewardJSON);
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
