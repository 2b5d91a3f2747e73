/*
 * Parses a user statistics JSON string into public counters and a formatted join date. Any JSON
 * error is printed and leaves the remaining fields at their defaults.
 */
package com.jalritix.android.v3.responses;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserStats extends BaseResponse {

	public int offersDownloaded;
	public int offersRedeemed;
	public int competitionsEntered;
	public int totalFavourites;
	public String memberSince;
	public int offersInWallet;
	
	public ResponseUserStats(String jsonString){		
		try {       
			JSONObject mJson = new JSONObject(jsonString);

			offersDownloaded = mJson.getInt("OffersDownloaded");
			offersRedeemed = mJson.getInt("OffersRedeemed");
			competitionsEntered = mJson.getInt("CompetitionsEntered");
			totalFavourites = mJson.getInt("TotalFavouriteMerchants");
			memberSince = mJson.getString("MemberSince");
                        
			if(memberSince != null){
				memberSince = BaseUtils.convertStringToDDMMYY(memberSince);
			}
                        
			// OffersInWallet is optional, so if it is absent the field stays 0 and the rest of the
			// parse still succeeds.
			if (mJson.has("OffersInWallet")) {
				offersInWallet = mJson.getInt("OffersInWallet");
			}
                        
			// The stored download count leaves out redeemed offers, e.g. 10 downloaded and 3
			// redeemed gives 7. This runs only if every earlier required key was read.
			offersDownloaded -= offersRedeemed;

		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
        
	@Override
	public void showInfo() {
		L.d("ResponseUserStats", "INFO", "INFO:");
	}
}
