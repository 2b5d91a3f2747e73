/*
 * Models one offer parsed from JSON. buildFromJSONObject fills the fields, works out the saving
 * and a percentage discount from the discount type, and builds the media array. The other methods
 * only read that state: availability from the validity flag and the day and hour masks, type tests
 * on flag bits, and a logo lookup in the media. Until a parse succeeds, numbers are zero and
 * references null.
 */
package com.android.core.items;

import android.graphics.drawable.Drawable;

import com.android.core.general.CoreConstants;
import com.base.android.library.utils.BaseUtils;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildItem {
	private int discountType;
	private int offerDomains;
	private int offerTypeFlags;
	private int offerId;
	private int offerDaysBitValue;
	private int offerTimesBitValue;
	
	private double saving;
	private String totalSavingsWithCurrency=null;
	
	private String offerCurrencySign;
	private String offerTitle;
	private boolean offerValid;
	private double discountValue;
	private double price;
	private Drawable image;

	
	protected OfferMedia[] medias;

	/**
	 * Returns false when a required key is missing or has the wrong type, and fields set before
	 * that key keep their new values. OfferCost is optional, so price stays 0 without it.
	 */
	public boolean buildFromJSONObject(JSONObject object) {
		try {
			offerTypeFlags = object.getInt("OfferTypeFlags");
			offerId = object.getInt("OfferID");
			offerDomains = object.getInt("OfferDomains");
			offerDaysBitValue = object.getInt("OfferDaysBitValue");
			discountType = object.getInt("DiscountType");
			offerTimesBitValue = object.getInt("OfferTimesBitValue");
			offerTitle = object.getString("OfferTitle");
			discountValue = object.getDouble("DiscountValue");
			if(object.has("OfferCost")==true)
				price = object.getDouble("OfferCost");
			// For both known types, discountValue ends as a percentage and saving as money.
			// Percentage example: price 80 at 20 gives an original of 80*100/80 = 100 and a saving
			// of 20.
			switch(discountType){
			case CoreConstants.PERCENTAGE:
				double percentSaving =  price*100/(100-discountValue);
				saving = percentSaving-price;
				break;
			// Cash example: price 75 with 25 off gives an original of 100 and a saving of 25, and
			// discountValue is rewritten to (1 - 75/100)*100 = 25 percent.
			case CoreConstants.CASH_VALUE:
				double cashSaving = price+discountValue;
				saving = discountValue;
				discountValue = (1- (price/cashSaving) )*100;
				break;
			default:break;
			}
			offerValid = object.getBoolean("IsOfferValid");
			if(object.has("CurrencySign")==true)
				offerCurrencySign = object.getString("CurrencySign");
			JSONArray arr;
			// The array is rebuilt only when the list is present. Each element is cast to
			// JSONObject and parsed in order.
			if(object.optJSONArray("OfferMediaList")!=null){
				arr = object.getJSONArray("OfferMediaList");
				medias = new OfferMedia[arr.length()];
				JSONObject jsonObj;
				OfferMedia offerMedia;
				for(int i=0;i<arr.length();i++){
					offerMedia = new OfferMedia();
					jsonObj =(JSONObject) arr.get(i);
					offerMedia.parseFromJson(jsonObj);
					medias[i] = offerMedia;
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Checks whether the offer is valid and available on the current day and hour
	 * @return true if no issues with date time, false otherwise
	 */
    public boolean isAvailable(){

    	boolean avaliable = true;

    	// An invalid offer is unavailable without the time checks. Otherwise 127 (the low seven
    	// bits set) minus the day mask gives the days the offer does not run. A true result from
    	// that check or from the hour check makes it unavailable.
    	if(offerValid==false) avaliable = false;
    	else {
    		//it's not available
    		if(BaseUtils.checkAvailable(127-offerDaysBitValue, 7)==true)
    		{
    			avaliable = false;
    		}
    		else if(BaseUtils.checkHourBitValue(offerTimesBitValue)==true){
    			avaliable = false;
    		}
    	}
    	
		return avaliable;
    }
    
    public int getOfferTypeFlags() {
		return offerTypeFlags;
	}
	public int getOfferId() {
		return offerId;
	}
	public int getOfferDomains() {
		return offerDomains;
	}
	/**
	 * Offers of the Vodafone domain (8).
	 */
	public boolean isVodafoneOffer() {
		// Matches only when offerDomains is exactly 8; a value with extra bits set returns false.
		return offerDomains == 8;
	}
	public int getOfferDaysBitValue() {
		return offerDaysBitValue;
	}
	public int getDiscountType() {
		return discountType;
	}
	public String getOfferTitle() {
		return offerTitle;
	}
	
	public double getDiscountValue() {
		return discountValue;
	}
	
	public String getOfferCurrencySign() {
		return offerCurrencySign;
	}
	public double getPrice() {
		return price;
	}
	public double getSaving() {
		return saving;
	}
	/**
	 * The first call formats saving with nf and caches the text. Later calls return the cached
	 * text and ignore their nf.
	 */
	public String getTotalSavingsCurrency(NumberFormat nf) {
		if(totalSavingsWithCurrency!=null)
			return totalSavingsWithCurrency;
		else{
			totalSavingsWithCurrency = BaseUtils.getFormattedPriceNoZeros(nf.format(saving));
			return totalSavingsWithCurrency;
		}
	}
	public OfferMedia[] getMedias() {
		return medias;
	}
	public String getLogoPath() {
		// Returns the path of the first LOGO media, or null when there is no media or no logo.
		if(medias!=null&&medias.length>0){
			for (OfferMedia offerMedia : medias) {
				if(offerMedia.getType()==CoreConstants.LOGO)
					return offerMedia.getAbsoluteMediaPath();
			}
		}
		return null;
	}
	public Drawable getImage() {
		return image;
	}
	/**
	 * returns true if the offer is time sensitive (not valid for all 24 hours), otherwise false
	 * **/
	public boolean isTimeSensitve() {
		if(offerTimesBitValue!=CoreConstants.ALL_HOURS)
			return true;

		return false;
	}
	
	public boolean isDeal(){
		// True when either the 0x2000 or the 0x200 bit is set.
		if((offerTypeFlags&0x2000) == 0x2000 ||
			(offerTypeFlags&0x200) == 0x200 )
			return true;
		return false;
	}
	
	public boolean isOnlineCode(){
		return (offerTypeFlags&8) == 8;
	}
	
	public boolean isCompetition(){
		return  (offerTypeFlags&CoreConstants.COMPETITION_OFFER) == CoreConstants.COMPETITION_OFFER;
	}
	
	public boolean isCoupon(){
		return (offerTypeFlags & CoreConstants.COUPON_OFFER) == CoreConstants.COUPON_OFFER;
	}
}
