/*
 * Holds one offer's display and redemption data. It is filled either from a full offer JSON object
 * by buildFromJsonV3 or from a redemption-history entry by buildFromJsonV3History, which sets only
 * part of the fields. Parsing derives the old price, the savings and a percentage discount, picks
 * a barcode format, and copies the weekday and month restrictions that isAvailable later checks
 * against the device clock. The media array feeds the image and logo lookups, each of which
 * returns the first matching entry. The object moves between components as a Parcelable, so
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.v3.general.L;

import java.text.NumberFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Contains all information required to show the offer and also redeem it*/
public class OfferInfo implements Parcelable
{
	
	//Redeem
	protected boolean callToRedeem;
	/**
	 * Set when RedemptionTypes lists Code and reported by hasOfferCode, whether or not offerCode
	 * itself was filled.
	 */
	protected boolean codeToRedeem;
	protected boolean isSecretCode;
	protected boolean isCommunityCode;
	
	protected boolean isExclusive;
	protected boolean allowUnlimitedUsage; //if false use usageLeft
	protected boolean isOfferValid; //is offer available today
	protected boolean isOfferInCloud; //offer has been added to cloud
	
	
	protected int id;
	protected int usageLeft; //available times the user is allowed to redeem the voucher
	protected int offerDomainID;
	protected int totalBranches;
	protected int vetoedDomainId;
	protected int codeProvider;
	protected int loyaltyScheme;
        
	protected double price;
	protected double oldPrice; //discountType-> Cash = price + discountValue
	protected double totalSavings; //profit after buying
	protected double discountValue;
        
	protected String title;
	protected String currency;
	/**
	 * Raw ExpiryDateTime text; the two formatted copies and expiresOn are set only when this text
	 * contains a T, and otherwise stay at their previous values.
	 */
	protected String validTill;
	protected String validTillddmmyyyy;
        
	/**
	 * Expiry used as milliseconds against System.currentTimeMillis in getTimeLeft; stays 0 when no
	 * convertible expiry was parsed.
	 */
	protected long expiresOn;
	protected String validTillEEEEddMMMMyyyy;
	protected String offerCode;
	/**
	 * Holds one of the four barcode constants below, or null when no barcode key was present.
	 */
	protected String barcodeType;
	protected String url;
	protected String barcodeUrl;
	protected String offerMessage;
	protected String offerPhone;
	protected String redemptionDate;
	protected String offerType;
	protected String offerUrlV3;
	protected String discountType;
	
	protected OfferMedia[] medias;
	protected String[] terms;
	protected Branch[] branches;

	/**
	 * Weekdays on which the offer cannot be used, numbered 1 for Monday to 7 for Sunday as
	 * checkAvailableDays maps them; null means no weekday restriction.
	 */
	protected int[] invalidDays;
	/**
	 * Months on which the offer cannot be used, numbered 1 to 12; null means no month restriction.
	 */
	protected int[] invalidMonth;
	
	private static String EAN_8 ="EAN_8";
	private static String EAN_13 ="EAN_13";
	private static String UPC_E ="UPC_E";
	private static String UPC_A ="UPC_A";
	
	/**
	 * Marker removed from exclusive offer titles by both build methods.
	 */
	private String EXCLUSIVE = "Exclusive";
	
	/**
	 * Cache for getTotalSavingsCurrency: null until first computed, and carried through the
	 * parcel.
	 */
	protected String totalSavingsWithCurrency = null;
    
	public OfferInfo(){
		
	}

    public OfferInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Any missing required key, such as OfferId, OfferTitle, IsValidToday, RedemptionTypes,
     * DiscountValue or OfferMedia, throws JSONException and leaves the fields already assigned in
     * place.
     */
    public void buildFromJsonV3(JSONObject json) throws JSONException
    {
        id = json.getInt("OfferId");
        
        if(json.getBoolean("IsLimitedPerUser"))
    	{
        	allowUnlimitedUsage = false;
        	// usageLeft is read only for limited offers; with unlimited usage it keeps its
        	// previous value, and isAvailable ignores it.
        	usageLeft = json.getInt("UserRedemptionsRemaining");
    	}
    	else
    	{
    		allowUnlimitedUsage = true;
    	}
        
        offerType = json.getString("OfferType");
        offerUrlV3 = json.getString("OfferUrl");
        totalBranches = json.getInt("TotalBranches");
        isExclusive = json.getBoolean("IsExclusive");
        if(json.has("IsCommunityCode"))
        	isCommunityCode = json.getBoolean("IsCommunityCode");
        if(json.has("IsSecretCode"))
        	isSecretCode = json.getBoolean("IsSecretCode");
        title = json.getString("OfferTitle");

        // Drops everything up to and including the marker, e.g. Exclusive 2 for 1 becomes " 2 for
        // 1" with its leading space kept.
        if (isExclusive && title.contains(EXCLUSIVE)){
            title = title.substring(title.indexOf(EXCLUSIVE) + EXCLUSIVE.length(), title.length());

        }

        // A JSON null is read back by getString as the text "null", so it is compared as a string.
        if(json.has("ExpiryDateTime") && !json.getString("ExpiryDateTime").equals("null"))
        {
        	String v3ExpiresOn = json.getString("ExpiryDateTime");
        	validTill = v3ExpiresOn;
        	if(v3ExpiresOn.contains("T"))
        	{
        		validTillddmmyyyy = BaseUtils.convertStringToDDMMYY(v3ExpiresOn);
        		validTillEEEEddMMMMyyyy = BaseUtils.convertStringToEEEEDDMMMMYYYY(v3ExpiresOn);
            	expiresOn = BaseUtils.convertDDMMYYToLong(v3ExpiresOn);
        	}
 
        }

        
        isOfferValid = json.getBoolean("IsValidToday");
        isOfferInCloud = json.getBoolean("IsSaved");

        if(json.has("CurrencySign"))
        	currency = json.getString("CurrencySign");
        
        if(json.has("RedemptionMessage") && !json.isNull("RedemptionMessage"))
            offerMessage = json.getString("RedemptionMessage");
        
        
        if(json.has("RedemptionMedia"))
        {
        	JSONObject redemptionMedias = json.getJSONObject("RedemptionMedia");
        	
        	if(redemptionMedias.has("Code"))
        		offerCode = redemptionMedias.getString("Code");
        	if(redemptionMedias.has("Phone"))
        		offerPhone = redemptionMedias.getString("Phone"); 
            if(redemptionMedias.has("Url"))
        		url = redemptionMedias.getString("Url");    

            if(redemptionMedias.has("Barcode"))
        		barcodeUrl = redemptionMedias.getString("Barcode");
            
            
            // The first barcode key found, in the order UPC-A, UPC-E, EAN-8, EAN-13, sets
            // barcodeType and overwrites any plain Code read above.
            if(redemptionMedias.has("BarcodeUpcA"))
            {
            	barcodeType = UPC_A;
            	offerCode = redemptionMedias.getString("BarcodeUpcA");
            }
            else if(redemptionMedias.has("BarcodeUpcE"))
            {
            	barcodeType = UPC_E;
            	offerCode = redemptionMedias.getString("BarcodeUpcE");
            }
            else if(redemptionMedias.has("BarcodeEan8"))
            {
            	barcodeType = EAN_8;
            	offerCode = redemptionMedias.getString("BarcodeEan8");
            }
            else if(redemptionMedias.has("BarcodeEan13"))
            {
            	barcodeType = EAN_13;
            	offerCode = redemptionMedias.getString("BarcodeEan13");
            }
        }

        
        // Only Phone and Code entries set flags; other redemption types are ignored, and no flag
        // is cleared here.
        JSONArray redemptionTypes = json.getJSONArray("RedemptionTypes");
        for(int i = 0; i<redemptionTypes.length();i++)
        {
        	if(redemptionTypes.getString(i).equals("Phone"))
        		callToRedeem = true;
        	else if(redemptionTypes.getString(i).equals("Code"))
        		codeToRedeem = true;
        		
        }

        discountType = json.getString("DiscountType");
        discountValue = json.getDouble("DiscountValue");
        // Derives the old price and the savings from the price field; a discount type other than
        // these two leaves both values unchanged.
        switch(discountType)
        {
        case "Percentage":
            // e.g. price 80 at 20 percent: 80 * 100 / (100 - 20) = 100 old price, so 20 is saved.
            oldPrice = price * 100 / (100 - discountValue);
            totalSavings = oldPrice - price;
            break;

        case "CashValue":
            oldPrice = price + discountValue;
            totalSavings = discountValue;
            // Turns the cash amount into a percentage, so both cases leave discountValue in
            // percent, e.g. price 60 with cash 15 gives old price 75, savings 15 and (1 - 60/75) *
            // 100 = 20.
            discountValue = (1 - (price / oldPrice)) * 100;
            break;
        }
        // isNull is also true when the key is absent, so a missing Branch leaves branches as it
        // was; at most one branch is built here, whatever totalBranches says.
        if(!json.isNull("Branch"))
        {
            branches = new Branch[1];

            Branch b = new Branch();
            b.parseFromJSONV3(json.getJSONObject("Branch"));
            branches[0] = b;
        }
                
        // Media keep their JSON order, and the image lookups return the first match, so this order
        // decides which entry wins.
        JSONArray offerMedia = json.getJSONArray("OfferMedia");
        medias = new OfferMedia[offerMedia.length()];
        for(int i=0;i<offerMedia.length();i++)
        {
        	OfferMedia offerMedias = new OfferMedia();
        	offerMedias.parseFromJson((JSONObject) offerMedia.get(i));
        	medias[i] = offerMedias;
        }
                
        // optJSONObject yields null for an absent key or a non-object value, which skips the whole
        // terms block.
        if(null != json.optJSONObject("TermsAndConditions")){
            JSONObject termsAndCondition = json.getJSONObject("TermsAndConditions");
            if(!termsAndCondition.isNull("InvalidDays"))
            {
                    JSONArray invalidDay = termsAndCondition.getJSONArray("InvalidDays");
                    invalidDays = new int[invalidDay.length()];
                    for(int i=0;i<invalidDay.length();i++)
                    {
                            int day = invalidDay.getInt(i);
                            invalidDays[i] = day;
                    }
            }

            if(!termsAndCondition.isNull("InvalidMonths"))
            {
                    JSONArray invalidMonths = termsAndCondition.getJSONArray("InvalidMonths");
                    invalidMonth = new int[invalidMonths.length()];
                    for(int i=0;i<invalidMonths.length();i++)
                    {
                            int day = invalidMonths.getInt(i);
                            invalidMonth[i] = day;
                    }
            }

            // Terms is required once the block exists; text of three characters or fewer is
            // ignored, and longer text is split on the pipe character, one term per piece.
            String term = termsAndCondition.getString("Terms");
            if(term!=null && term.length() >3){
                    String[] temp = term.split("\\|");
                    terms = new String[temp.length];

                    for(int i=0;i<temp.length;i++)
                    {
                            terms[i] = temp[i];
                    }
            }
        }
    }

    /**
     * Sets only the id, type, title, redemption date, exclusivity, community flag and media; the
     * pricing, availability and redemption fields keep their previous values.
     */
    public void buildFromJsonV3History(JSONObject json) throws JSONException
    {
        L.d("OfferInfo", "buildFromJsonV3History", "Json: " + json.toString());

        id = json.getInt("OfferId");
        offerType = json.getString("OfferType");
        title = json.getString("OfferTitle");
        // Stored already formatted as day-month-year, unlike the raw expiry text kept in
        // validTill.
        redemptionDate = BaseUtils.convertStringToDDMMYY(json.getString("RedeemedDateTime"));
        isExclusive = json.getBoolean("IsExclusive");
        if(json.has("IsCommunityCode"))
        	isCommunityCode = json.getBoolean("IsCommunityCode");
        
        if (isExclusive && title.contains(EXCLUSIVE)){
            title = title.substring(title.indexOf(EXCLUSIVE) + EXCLUSIVE.length(), title.length());
        }

        JSONArray offerMedia = json.getJSONArray("OfferMedia");
        medias = new OfferMedia[offerMedia.length()];
        for(int i=0;i<offerMedia.length();i++)
        {
        	OfferMedia offerMedias = new OfferMedia();
        	offerMedias.parseFromJson((JSONObject) offerMedia.get(i));
        	medias[i] = offerMedias;
        }
    }
    
    /**That method returns true if the offer can be selected and redeemed.
     * Criteria: We check if the offer is limited by day and return false if today is not available.
     * We check if the offer is limited by month and return false if today's month is not available.
     * return false if offer is not valid today.
     * Return false if usageLeft < 1 and usage is limited.*/    
    public boolean isAvailable()
    {
    	if(!isOfferValid)
    		return false;
    	else
    	{
    		if(checkAvailableDays(invalidDays))
    		{
    			return false;
    		}
    		else if(checkAvailableMonth(invalidMonth))
    			return false;
    		else if(getUsageLeft()>0 || allowUnlimitedUsage)
    			return true;
    		else
    			return false;
    	}
    }
    
    
    /** Return false if current day is available and true if current day is not available.
     * Taking into consideration the invalidDays from the offer.
     * In Java Calendar.Sunday = 1, Calendar.Monday = 2 etc. We subtract 1 from today's date.*/
    private static boolean checkAvailableDays(int invalidDays[])
    {
    	if(invalidDays!=null)
		{
			Calendar calendar = Calendar.getInstance();
			// Sunday comes out as 0 after the shift and is moved to 7, so the week runs Monday 1
			// to Sunday 7, e.g. Wednesday's 4 becomes 3.
			int today = calendar.get(Calendar.DAY_OF_WEEK)-1;						
						
			if(today == 0)
				today = 7;
	
			for(int i=0; i<invalidDays.length;i++)
			{
				if(invalidDays[i] == today)
				{
					return true;
				}
			}
		}
		return false;
    }
    
    /**
     * Returns true when the current month appears in invalidMonth, which blocks the offer; a null
     * array blocks nothing.
     */
    private static boolean checkAvailableMonth(int invalidMonth[])
    {
    	if(invalidMonth!=null)
    	{
    		// Calendar.MONTH is zero-based, so adding 1 gives January 1 to December 12, matching
    		// the stored values.
    		int todaysMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
    		for(int i=0;i<invalidMonth.length;i++)
    		{
    			if(invalidMonth[i] == todaysMonth)
    			{
    				return true;
    			}
    		}
    	}
   		return false;
    }
    
    public boolean isAllowUnlimitedUsage() {
		return allowUnlimitedUsage;
	}

	public boolean isCallToRedeem() {
		return callToRedeem;
	}

    public boolean isOnlineCode(){
        // This is a substring test against the joined list, so it is true for any offerType text
        // found inside it, such as OnlineDeal; a null offerType throws NullPointerException.
        if("OnlineCode,OnlineDeal,OnlineSale,OnlineReward".contains(offerType)){
            return true;
        }
        return false;
    }
    
    public boolean isCompetition(){
        if(offerType.equals("Competition")){
            return true;
        }
        return false;
    }
    
    public boolean isCoupon(){
        if(offerType.equals("Coupon")){
            return true;
        }
        return false;
    }

    public boolean isExclusive() {
		return isExclusive;
	}
    
    public boolean isReward()
    {
    	if(offerType.equals("OnlineReward"))
    		return true;
    	else
    		return false;
    }

    public boolean isSecretCode()
    {
    	return isSecretCode;
    }
    
    public boolean isCommunityCode()
    {
    	return isCommunityCode;
    }
    
    public boolean isOfferInCloud()
    {
    	return isOfferInCloud;
    }
    
	/**
	 * Changes only the local flag; otherwise the flag comes from IsSaved during a full build.
	 */
	public void setOfferInCloud(boolean isOfferInCloud)
	{
		this.isOfferInCloud = isOfferInCloud;
	}
	
	public int getId() 
	{
		return id;
	}

	public Branch getFirstBranch()
	{
		if(null != branches && branches.length > 0)
			return branches[0];
		else
			return null;
	}
	
	public int[] getInvalidDays() 
	{
		return invalidDays;
	}

	public int[] getInvalidMonths() 
	{
		return invalidMonth;
	}

	public int getUsageLeft() 
	{
		return usageLeft;
	}

	/**Gets the formatted totalSavings using the given format. The result is stored localy so that
	 * we do not repeat this computation.*/
	public String getTotalSavingsCurrency(NumberFormat format) 
	{
		// After the first call the cached text is returned and the format argument is ignored, so
		// a later call with another format still gets the first result.
		if(null != totalSavingsWithCurrency)
			return totalSavingsWithCurrency;
		else
		{
			totalSavingsWithCurrency = format.format(totalSavings);
			
			try 
			{
				// Replaces the ZAR currency code with the R symbol, e.g. ZAR 50.00 becomes R
				// 50.00.
				if(totalSavingsWithCurrency.contains("ZAR"))
					totalSavingsWithCurrency = totalSavingsWithCurrency.replace("ZAR", "R");
			} 
			catch (Exception e) 
			{
			}
			
			return totalSavingsWithCurrency;
		}
	}

	public int getOfferDomainID() 
	{
		return offerDomainID;
	}

	public String getTitle() 
	{
		return title;
	}

	public String getCurrency()
	{
		return currency;
	}
	
	public String getValidTill() 
	{
		return validTill;
	}

	public String getValidTilldEEEEddMMMMMyyyy() 
	{
		return validTillEEEEddMMMMyyyy;
	}

	public String getDiscountType() 
	{
		return discountType;
	}

	public String getOfferCode() 
	{
		return offerCode;
	}
	
	public String getBarcodeType()
	{
		return barcodeType;
	}

	public String getUrlRedemption() 
	{
		return url;
	}
	
	public String getBarcodeUrl() 
	{
		return barcodeUrl;
	}
	
	public String getOfferMessage() 
	{
		return offerMessage;
	}
	
	public String getOfferPhone() 
	{
		return offerPhone;
	}
	
	public boolean hasOfferCode() 
	{
		return codeToRedeem;
	}
	
	/**
	 * Overwrites the code, including one that was taken from a barcode key.
	 */
	public void setOfferCode(String code)
	{
		offerCode = code;
	}
	
	/**All the medias of the offer.*/
	public OfferMedia[] getMedias() 
	{
		return medias;
	}

	public String[] getTerms() 
	{
		return terms;
	}

	public Branch[] getBranch() 
	{
		return branches;
	}

	public int getFirstBranchId() 
	{
        // Returns 0 when there is no branch, a value that callers cannot tell apart from a branch
        // whose id is 0.
        if(null != branches && branches.length > 0)
            return branches[0].branchId;
        else
        	return 0;
	}
	
	public void setBranches(Branch[] branches)
	{
	    this.branches = branches;	
	}
	
	public int getTotalBranches() 
	{
		return totalBranches;
	}
    
	public String getOfferType() 
	{
		return offerType;
	}
	
	public double getDiscountValue() 
	{
		return discountValue;
	}
	
	public long getExpiresOn() 
	{
		return expiresOn;
	}
	
	public int getVetoedDoaminId()
	{
		return vetoedDomainId;
	}
	/**Return the brand's logo url of the offer.*/
	public String getLogoPath()
	{
		if(medias!= null && medias.length > 0)
		{
			for(OfferMedia media : medias)
			{
				// Returns the first media typed Logo; equals is called on each type, so an entry
				// with a null type throws before a later entry is reached.
				if(media.getType().equals("Logo"))
				{
					return media.getAbsoluteMediaPath();
				}
			}
		}
		return null;
	}
	
	/**Return the main image path for the offer.*/
	public String getMainImage()
	{
		if(medias!= null && medias.length > 0)
		{
			for(OfferMedia media : medias)
			{
				if(media.isMainImage())
				{
					return media.getAbsoluteMediaPath();
				}
			}
		}
		return null;
	}
    
    /**Return the main gallery image path for the offer.*/
    public String getMainGalleryImage()
    {
        if(medias!= null && medias.length > 0)
        {
            for(OfferMedia media : medias)
            {
                // Requires both the main-image flag and the GalleryImage type, whereas
                // getMainImage accepts any main image.
                if(media.isMainImage() && media.getType().equals("GalleryImage"))
                {
                    return media.getAbsoluteMediaPath();
                }
            }
        }
        return null;
    }
	
	public String getFeaturedImagePath()
	{
		if(medias!= null && medias.length > 0)
		{
			for(OfferMedia media : medias)
			{
				// Returns the first media typed OfferInterstitial, or null when there is none.
				if(media.getType().equals("OfferInterstitial"))
				{
					return media.getAbsoluteMediaPath();
				}
			}
		}
		return null;
	}
	
	
	
	public String getOfferUrl()
	{
		return offerUrlV3;
	}
	
	public String getRedeemDateTime()
	{
		return redemptionDate;
	}
	
	/** Gives back a String representation of how much time is left until expiration*/
	public String getTimeLeft()
	{
		String result = "";
		
		long now = System.currentTimeMillis();
		
		// After expiry millis is negative and integer division truncates toward zero, so the parts
		// come out zero or negative.
		long millis = expiresOn - now;
		
		// e.g. 97,500,000 ms is 1625 minutes and 27 hours, which is 1 day; the remainders give 1d
		// 3h 5m.
		long minutes = millis/1000/60;
		int hours = (int)(minutes/60);
		int days = hours/24;
		
		hours = hours % 24;
		minutes = minutes % 60;
		
		if(days > 0)
			result = days + "d " + hours + "h " + (int)minutes + "m";
		else
			result = hours + "h " + (int)minutes + "m";
		
		return result;
		
	}
	
	/**Only prints the basic data.*/
	public void showInfo()
	{
		L.d("OfferInfo", "ShowInfo", "allowUnlimitedUsage=" + allowUnlimitedUsage + ", isOfferValid=" + isOfferValid + ", callToRedeem=" + callToRedeem + ", isOfferInCloud=" + isOfferInCloud + ", price=" + price + ", id=" + id + ", usageLeft=" + usageLeft + ", totalSavings="
				+ totalSavings + ", offerDomainID=" + offerDomainID + ", totalBranches=" + totalBranches + " title=" + title + ", currency=" + currency + ", validTill=" + validTill + ", discountType=" + discountType + ", offerCode=" + offerCode);
		L.d("OfferInfo", "ShowInfo", "OfferType: " + offerType + " DiscountValue: " + discountValue + " currency: " + currency);
		L.d("OfferInfo", "ShowInfo", "ExpiresOn: " + expiresOn);
		L.d("OfferInfo", "ShowInfo", "VetoedDomainId: " + vetoedDomainId + " CodeProvider: " + codeProvider);
		L.d("OfferInfo", "ShowInfo", "LoyaltyScheme " + loyaltyScheme);
		
		if(medias!= null)
		{
			for(OfferMedia media: medias)
			{
				media.showInfo();
			}
		}
		
		if(terms != null)
		{
			for(String description: terms)
			{
				if(description != null)
					L.d("Terms", "", "Description: " + description);
			}
		}
		
		if(branches != null && branches.length > 0)
		{
			for(Branch branch: branches)
			{
                branch.showInfo();
			}
		}
		
		
	}

    /**
     * Rebuilds instances through the parcel constructor, which calls readFromParcel.
     */
    public static final Parcelable.Creator<OfferInfo> CREATOR
            = new Parcelable.Creator<OfferInfo>() {
        public OfferInfo createFromParcel(Parcel in) {
            return new OfferInfo(in);
        }

        public OfferInfo[] newArray(int size) {
            return new OfferInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel is read back by position, so this order must match readFromParcel exactly;
        // booleans travel as single bytes.
        dest.writeByte((byte) (allowUnlimitedUsage ? 1 : 0));
        dest.writeByte((byte) (isOfferValid ? 1 : 0));
        dest.writeByte((byte) (callToRedeem ? 1 : 0));
        dest.writeByte((byte) (isOfferInCloud ? 1 : 0));

        dest.writeByte((byte) (isExclusive ? 1 : 0));
        dest.writeByte((byte) (codeToRedeem ? 1 : 0));
        dest.writeByte((byte) (isCommunityCode ? 1 : 0));
        dest.writeByte((byte) (isSecretCode ? 1 : 0));

        dest.writeDouble(price);
        dest.writeDouble(oldPrice);
        dest.writeDouble(totalSavings);
        dest.writeDouble(discountValue);

        dest.writeInt(id);
        dest.writeInt(usageLeft);
        dest.writeInt(offerDomainID);
        dest.writeInt(totalBranches);
        dest.writeInt(vetoedDomainId);
        dest.writeInt(codeProvider);
        dest.writeInt(loyaltyScheme);

        // writeIntArray accepts null and createIntArray reads it back as null, so an absent
        // restriction keeps meaning "no restriction" after the round trip.
        dest.writeIntArray(invalidDays);
        dest.writeIntArray(invalidMonth);

        dest.writeLong(expiresOn);

        dest.writeString(title);
        dest.writeString(currency);
        dest.writeString(validTill);
        dest.writeString(validTillddmmyyyy);
        dest.writeString(validTillEEEEddMMMMyyyy);
        dest.writeString(offerCode);
        dest.writeString(offerMessage);
        dest.writeString(offerPhone);
        dest.writeString(totalSavingsWithCurrency);
        dest.writeString(offerType);
        dest.writeString(redemptionDate);
        dest.writeString(offerUrlV3);
        dest.writeString(discountType);
        dest.writeString(barcodeType);
        dest.writeString(url);
        dest.writeString(barcodeUrl);
        dest.writeStringArray(terms);
        // Typed arrays need OfferMedia and Branch to provide their own CREATOR, which
        // readFromParcel passes in when reading.
        dest.writeTypedArray(medias, flags);
        dest.writeTypedArray(branches, flags);
    }

    /**
     * Public so it can also refill an existing object; the parcel must have been written by
     * writeToParcel.
     */
    public void readFromParcel(Parcel src){
        allowUnlimitedUsage = src.readByte() == 1;
        isOfferValid = src.readByte() == 1;
        callToRedeem = src.readByte() == 1;
        isOfferInCloud = src.readByte() == 1;

        isExclusive = src.readByte() == 1;
        codeToRedeem = src.readByte() == 1;
        isCommunityCode = src.readByte() == 1;
        isSecretCode = src.readByte() == 1;

        price = src.readDouble();
        oldPrice = src.readDouble();
        totalSavings = src.readDouble();
        discountValue = src.readDouble();

        id = src.readInt();
        usageLeft = src.readInt();
        offerDomainID = src.readInt();
        totalBranches = src.readInt();
        vetoedDomainId = src.readInt();
        codeProvider = src.readInt();
        loyaltyScheme = src.readInt();

        invalidDays = src.createIntArray();
        invalidMonth = src.createIntArray();

        expiresOn = src.readLong();

        title = src.readString();
        currency = src.readString();
        validTill = src.readString();
        validTillddmmyyyy = src.readString();
        validTillEEEEddMMMMyyyy = src.readString();
        offerCode = src.readString();
        offerMessage = src.readString();
        offerPhone = src.readString();
        totalSavingsWithCurrency = src.readString();
        offerType = src.readString();
        redemptionDate = src.readString();
        offerUrlV3 = src.readString();
        discountType = src.readString();
        barcodeType = src.readString();
        url = src.readString();
        barcodeUrl = src.readString();
        terms = src.createStringArray();
        medias = src.createTypedArray(OfferMedia.CREATOR);
        branches = src.createTypedArray(Branch.CREATOR);
    }
}
