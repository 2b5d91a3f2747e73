package com.jalritix.android.utils;

import android.content.Context;

import com.android.core.items.AdvertInfo;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class controls the adverts
 *
 */
public class Adverts {
	
	/**********************************************************************************************
	 * Method to check to get an interstitial
	 * 
	 * @param channelId	The Channel ID
	 * @param categoryId The Category ID
	 * @param advertType the Type of the advert. 
	 * @param countryId The Country ID
	 * @param ctx the Context
	 *********************************************************************************************/
	public static AdvertInfo checkToGetInterstitial(int channelId,int categoryId, int advertType, int countryId, Context ctx){
		L.d("Adverts", "checkToGetInterstitial", "ChannelID: "+channelId+" AdvertType: "+advertType);
		AdvertInfo ad = getAd(channelId, categoryId, advertType, countryId, ctx);
		if(ad != null ){
			// Time between ads is in seconds, so it is converted to milliseconds. For example, 30
			// s gives 30000 ms, and an ad is shown only when more than 30000 ms have passed since
			// the last one.
			if(Settings.time_interstitial + ad.getTimeBetween()*1000 < System.currentTimeMillis()){
				// The timestamp is updated only when an ad is returned, so a suppressed ad does
				// not push back the next one.
				Settings.time_interstitial = System.currentTimeMillis();
			}else{
				// Too soon after the last interstitial; the caller gets null.
				ad = null;
			}
		}
		return ad;
	}
	
	/**********************************************************************************************
	 * Method to get an ad
	 * 
	 * @param channelId
	 * @param categoryId
	 * @param advertType
	 * @param countryId
	 * @param ctx
	 *********************************************************************************************/
	public static AdvertInfo getAd (int channelId,int categoryId, int advertType, int countryId, Context ctx){
		L.d("Adverts", "getAd", "ChannelID: "+channelId+" CategoryID: "+categoryId+" AdvertType: "+advertType);
		AdvertInfo ret = null;
		DBAdapter.getInstance(ctx).open();
		// Deletes expired rows first, passing the current time in milliseconds as a string.
		DBAdapter.getInstance(ctx).deleteExpires(""+System.currentTimeMillis());
		ArrayList<AdvertInfo> adverts = DBAdapter.getInstance(ctx).getAdvertFromCategory(categoryId,channelId, advertType, countryId);
		if (adverts != null && adverts.size() > 0){
			L.d("Adverts", "getAd", "Check if any of the "+adverts.size()+" adverts is valid");
			
			// The loop stops at the first valid advert, because ret is no longer null. So the
			// distance comparison below never runs, and the first valid advert in list order is
			// the one returned.
			for (int i = 0; i < adverts.size() && ret == null; i++){
				if(adverts.get(i)!=null){
					L.d("Adverts", "getAd", "Now time = "+System.currentTimeMillis());
					if(adverts.get(i).getCacheExpiryTime() > System.currentTimeMillis()){
						if(adverts.get(i).isAnyLocationValid(ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude())){
							L.d("Adverts", "getAd", "Valid on a new location");
							if(ret==null){
								ret = adverts.get(i);
							}else{
								if(ret.getDistance() > adverts.get(i).getDistance()){
									ret = adverts.get(i);
								}
							}
							L.d("Adverts", "getAd", "New advert "+ret.getAdvertId()+" Distance: "+ret.getDistance());
						}
					}
				}
			}
		}else{
			L.d("Adverts", "getAd", "NO ADVERTS");
		}
		// The database is closed on every path; any exception thrown above skips this close.
		DBAdapter.getInstance(ctx).close();
		return ret;		
	}
	
	/**********************************************
	 * Method to find an advert of a certain type
	 * @param ctx	The Context
	 * @param type	Advert type to get
	 * @param countryId	The Country ID
	 * @return The last valid advert, or null if none
	 **********************************************/
	public static AdvertInfo findAdvertOfType(Context ctx, int type, int countryId) {
		
		L.d("Adverts", "findAdvertOfType", "Type: "+type+" Country ID: "+countryId);
		AdvertInfo ai = null;
		
		DBAdapter.getInstance(ctx).open();
		ArrayList<AdvertInfo> advertsOfType = DBAdapter.getInstance(ctx).getAdvertOfType(type,countryId);
		// advertsOfType may be null when the database has no list for this type and country.
		L.d("Adverts", "findAdvertOfType", "adverts "+(advertsOfType != null ? advertsOfType.size() : 0));
		
		if(advertsOfType != null && advertsOfType.size() > 0){
			for (int i = 0; i < advertsOfType.size(); i++) {
				
				// Adverts whose cache has expired are deleted while the loop runs. The last
				// unexpired advert in list order is returned.
				if(advertsOfType.get(i).getCacheExpiryTime() > System.currentTimeMillis()){
					ai = advertsOfType.get(i);	
				}else{
					DBAdapter.getInstance(ctx).removeAdvert(type,advertsOfType.get(i).getAdvertId(),countryId);
					
				}
			}
		}
		
		DBAdapter.getInstance(ctx).close();
		return ai;
	}


	/**
	 * Method to get Fake Interstitial
	 * @return
	 * 		A fake interstitial, useful to debug the UI
	 */
	public static AdvertInfo getFakeInterstitialForTesting(){
		AdvertInfo interstitial =  new AdvertInfo();
		JSONObject json_interstitial = new JSONObject();
		
		try{
			json_interstitial.put("AdType", 4); //interstitial
			json_interstitial.put("AutoDismiss", false);
			json_interstitial.put("CacheTimeSec", 1);
			json_interstitial.put("TimeBwAdsSec", 1);
			json_interstitial.put("DisplayAd", true);
			json_interstitial.put("DispTimeSec",5);
			json_interstitial.put("AdId",1);
			json_interstitial.put("Destination","none");
			json_interstitial.put("ActText","test one");
			json_interstitial.put("SecActText","text two");
			JSONArray locationlist = new JSONArray();
			json_interstitial.put("LocationList",locationlist);
			JSONArray mediaList = new JSONArray();
			JSONObject image_interstitial = new JSONObject();
			image_interstitial.put("IsMainImage",true);
			image_interstitial.put("MediaID",1);
			image_interstitial.put("MediaType",1);
			image_interstitial.put("AbsoluteCdnMediaPath","");
			image_interstitial.put("AbsoluteMediaPath","http://assets.example/sample-brand/5/image-1.jpg");
			mediaList.put(image_interstitial);
			json_interstitial.put("MediaList",mediaList);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// parseFromJson still runs when building the JSON failed part way, giving a partly filled
		// advert.
		interstitial.parseFromJson(json_interstitial);
		
		return interstitial;

	}
}
