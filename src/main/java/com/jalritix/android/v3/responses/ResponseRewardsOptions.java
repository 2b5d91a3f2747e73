/*
 * Parses the reward options reply: reads the top-level "Value" first, then builds one RewardOption
 * per "RewardOptions" entry and stamps each with that same value.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.RewardOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRewardsOptions extends BaseResponse {

	public ArrayList<RewardOption> options;

	private long value;

	public ResponseRewardsOptions(String rawJSON) {
		try {
			// "Value" is read before the array, so if it is missing or not numeric the whole parse
			// stops and options stays null.
			JSONObject JSON = new JSONObject(rawJSON);

			/* Value */
			value = JSON.getLong("Value");

			/* RewardsOptions */
			JSONArray rewardOptionsList = JSON.getJSONArray("RewardOptions");
			if (null != rewardOptionsList) {
				if (rewardOptionsList.length() > 0) {
					options = new ArrayList<RewardOption>();
					for (int i = 0; i < rewardOptionsList.length(); i++) {
						RewardOption option = new RewardOption();
						option.buildFromDataResponse(rewardOptionsList.getJSONObject(i));
						// Assigned after buildFromDataResponse, so the shared top-level value is
						// what each option ends up holding; for example, Value 500 gives every
						// option a value of 500.
						option.value = value; // do fill with the same value
						options.add(option);
					}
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
