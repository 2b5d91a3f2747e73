/*
 * Splits a rewards summary reply into four lists by status (pending, verified, claimed, declined),
 * each entry built by Reward.buildFromDataResponse, and offers totals and counts computed from
 * those lists. A list stays null when its array is missing or empty, and every helper treats null
 * as zero or empty.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Reward;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRewardsSummary extends BaseResponse {

	public ArrayList<Reward> pendingRewards;
	public ArrayList<Reward> verifiedRewards;
	public ArrayList<Reward> claimedRewards;
	public ArrayList<Reward> declinedRewards;

	public ResponseRewardsSummary(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			/* Pending Rewards */
			JSONArray pendingRewardsList = JSON.optJSONArray("PendingRewards");
			// optJSONArray returns null for a missing key or a non-array value, so absent pending,
			// verified or claimed arrays are simply skipped.
			if (null != pendingRewardsList) {
				if (pendingRewardsList.length() > 0) {
					pendingRewards = new ArrayList<Reward>();
					for (int i = 0; i < pendingRewardsList.length(); i++) {
						Reward reward = new Reward();
						reward.buildFromDataResponse(pendingRewardsList.getJSONObject(i));
						pendingRewards.add(reward);
					}
				}
			}

			/* Verified Rewards */
			JSONArray verifiedRewardsList = JSON.optJSONArray("VerifiedRewards");
			if (null != verifiedRewardsList) {
				if (verifiedRewardsList.length() > 0) {
					verifiedRewards = new ArrayList<Reward>();
					for (int i = 0; i < verifiedRewardsList.length(); i++) {
						Reward reward = new Reward();
						reward.buildFromDataResponse(verifiedRewardsList.getJSONObject(i));
						verifiedRewards.add(reward);
					}
				}
			}

			/* Claimed Rewards */
			JSONArray claimedRewardsList = JSON.optJSONArray("ClaimedRewards");
			if (null != claimedRewardsList) {
				if (claimedRewardsList.length() > 0) {
					claimedRewards = new ArrayList<Reward>();
					for (int i = 0; i < claimedRewardsList.length(); i++) {
						Reward reward = new Reward();
						reward.buildFromDataResponse(claimedRewardsList.getJSONObject(i));
						claimedRewards.add(reward);
					}
				}
			}

			/* DeclinedRewards */
			JSONArray declinedRewardsList = JSON.getJSONArray("DeclinedRewards");
			// Declined uses getJSONArray, which throws when the key is absent; the three lists
			// above are already filled by then and stay usable.
			if (null != declinedRewardsList) {
				if (declinedRewardsList.length() > 0) {
					declinedRewards = new ArrayList<Reward>();
					for (int i = 0; i < declinedRewardsList.length(); i++) {
						Reward reward = new Reward();
						reward.buildFromDataResponse(declinedRewardsList.getJSONObject(i));
						declinedRewards.add(reward);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums values from the Claimed Rewards
	 */
	public long getTotalEarned() {
		// Totals are summed into a long; with claimed values 5 and 7 the total earned is 12, and
		// with no claimed list it is 0.
		long total = 0;
		if (claimedRewards != null)
			for (Reward reward : claimedRewards) {
				total += reward.value;
			}
		return total;
	}

	/**
	 * Sums values from the Pending Rewards
	 */
	public long getTotalTrackedValue() {
		// Uses the same summing over pending rewards; a reply without pending rewards gives 0.
		long total = 0;
		if (pendingRewards != null)
			for (Reward reward : pendingRewards) {
				total += reward.value;
			}
		return total;
	}

	/**
	 * Returns the number of Verified Rewards
	 */
	public int getTotalReady() {
		// Counts entries, not their values; three verified rewards give 3 whatever their values
		// are.
		return (verifiedRewards != null) ? verifiedRewards.size() : 0;
	}

	/**
	 * Returns the number of Pending Rewards
	 */
	public int getTotalActive() {
		return (pendingRewards != null) ? pendingRewards.size() : 0;
	}

	/**
	 * Returns true if any of the reward lists was filled
	 */
	public boolean isThereActivity() {
		// Because lists are created only for non-empty arrays, this is true exactly when at least
		// one of the four arrays had an element that was parsed before any error.
		return (pendingRewards != null || verifiedRewards != null || claimedRewards != null || declinedRewards != null) ? true
				: false;
	}

	@Override
	public void showInfo() {
		L.d(ResponseOffersLatest.class.getSimpleName(), "INFO", "INFO:");
	}

}
