/*
 * Holds the data of one voucher: offer details, shop addresses, redemption options, loyalty
 * values, and nested OfferInfo, OfferTerm and OfferMedia objects, set through setters and read
 * through getters. Its only other form is a Parcel: writeToParcel flattens the fields and nested
 * objects, and CREATOR rebuilds a Voucher through the Parcel constructor, which calls
 * readFromParcel. Because a Parcel stores values without names, those two methods must keep
 * identical sequences.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.CoreConstants;
import com.android.core.general.L;

/**
 * The Voucher Object
 *
 */
public class Voucher implements Parcelable
{
	private int daysBitValue;
	private int timeBitValue;
	private int offerID;
	private String offerCode;
	private String offerMessage;
	private String phoneForRedeemption;
	private String validTill;
	private String address1;
	private String address2;
	private String address3;
	private boolean randomCode;
	private boolean callToRedeemded;
    private String tradingName;
    private String imageUrl;
    private String saving;
    private String offerTitle;
    private int usages;
    private OfferInfo offerInfo;
    private OfferMedia []medias;
    private OfferTerm []terms;
    private int provider;
    private int loyaltyPoints;
    private int loyaltyScheme;
    private String offerSourceName;

	/**
	 * A new Voucher has null strings, arrays and offerInfo and zero numbers until the setters run;
	 * writeToParcel accepts those nulls.
	 */
	public Voucher()
	{
	}
	
	/**
	 * Returns the stored array itself, so changes the caller makes to its elements show in this
	 * Voucher; getMedias behaves the same way.
	 */
	public OfferTerm[] getTerms()
	{
		return terms;
	}

	public void setTerms(OfferTerm[] terms)
	{
		this.terms = terms;
	}


	public OfferMedia[] getMedias()
	{
		return medias;
	}


	public void setMedias(OfferMedia[] medias)
	{
		this.medias = medias;
	}

	public String getOfferCode()
	{
		return offerCode;
	}

	public void setOfferCode(String offerCode)
	{
		this.offerCode = offerCode;
	}

	public String getOfferMessage()
	{
		return offerMessage;
	}

	public void setOfferMessage(String offerMessage)
	{
		this.offerMessage = offerMessage;
	}

	public boolean getRandomCode()
	{
		return randomCode;
	}
	
	public void setRandomCode(boolean randomCode)
	{
		this.randomCode = randomCode;
	}

	public boolean isCallToRedeemded()
	{
		return callToRedeemded;
	}

	public void setCallToRedeemded(boolean callToRedeemded)
	{
		this.callToRedeemded = callToRedeemded;
	}

	public String getPhoneForRedeemption()
	{
		return phoneForRedeemption;
	}

	public void setPhoneForRedeemption(String phoneForRedeemption)
	{
		this.phoneForRedeemption = phoneForRedeemption;
	}

	public int getDaysBitValue()
	{
		return daysBitValue;
	}

	public void setDaysBitValue(int daysBitValue)
	{
		this.daysBitValue = daysBitValue;
	}

	public String getValidTill()
	{
		return validTill;
	}

	public void setValidTill(String validTill)
	{
		this.validTill = validTill;
	}

	public String getAddress1()
	{
		return address1;
	}

	public void setAddress1(String address1)
	{
		this.address1 = address1;
	}

	public String getAddress2()
	{
		return address2;
	}

	public void setAddress2(String address2)
	{
		this.address2 = address2;
	}

	public String getAddress3()
	{
		return address3;
	}

	public void setAddress3(String address3)
	{
		this.address3 = address3;
	}

	public String getTradingName()
	{
		return tradingName;
	}

	public void setTradingName(String tradingName)
	{
		this.tradingName = tradingName;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getSaving()
	{
		return saving;
	}

	public void setSaving(String saving)
	{
		this.saving = saving;
	}

	public String getOfferTitle()
	{
		return offerTitle;
	}

	public void setOfferTitle(String offerTitle)
	{
		this.offerTitle = offerTitle;
	}

	public int getOfferID()
	{
		return offerID;
	}
	
	public void setOfferID(int offerID)
	{
		this.offerID = offerID;
	}

	public int getUsages()
	{
		return usages;
	}

	public void setUsages(int usages)
	{
		this.usages = usages;
	}
	
	public int getTimeBitValue()
	{
		return timeBitValue;
	}

	public void setTimeBitValue(int timeBitValue)
	{
		this.timeBitValue = timeBitValue;
	}
	
	/**
	 * Only the exact value CoreConstants.ALL_HOURS counts as not time sensitive; any other
	 * timeBitValue, including the starting 0 unless that constant is 0, returns true.
	 */
	public boolean isTimeSensitive()
	{
		return timeBitValue != CoreConstants.ALL_HOURS;
	}
	
	public OfferInfo getOfferInfo()
	{
		return offerInfo;
	}
	
	public void setOfferInfo(OfferInfo offerInfo)
	{
		this.offerInfo = offerInfo;
	}
	
	public int getProvider()
	{
		return provider;
	}
	
	public void setProvider(int provider)
	{
		this.provider = provider;
	}
	
	public int getLoyaltyPoints()
	{
		return loyaltyPoints;
	}
	
	public void setLoyaltyPoints(int loyaltyPoints)
	{
		this.loyaltyPoints = loyaltyPoints;
	}
	
	public int getLoyaltyScheme()
	{
		return loyaltyScheme;
	}
	
	public void setLoyaltyScheme(int loyaltyScheme)
	{
		this.loyaltyScheme = loyaltyScheme;
	}
	
	public String getOfferSourceName()
	{
		return offerSourceName;
	}
	
	public void setOfferSourceName(String offerSourceName)
	{
		this.offerSourceName = offerSourceName;
	}
	
	/**
	 * Logs only part of the state in three separate lines; ids, usages, names, image, saving and
	 * the nested objects are not logged.
	 */
	public void showInfo()
	{
		L.d("Voucher", "showInfo",
				"OfferCode: " + offerCode + 
				" OfferMessage: " + offerMessage + 
				" PhoneForRedemption: " + phoneForRedeemption + 
				" ValidTill: " + validTill +
				" Address1: " + address1 + 
				" Address2: " + address2 + 
				" Address3: " + address3);

		L.d("Voucher", "showInfo",
				"RandomCode: " + randomCode + 
				" CallToRedeemed: " + callToRedeemded
				);

		L.d("Voucher", "showInfo",
				"Provider: " + provider + 
				" LoyaltyScheme: " + loyaltyScheme + 
				" LoyaltyPoints: " + loyaltyPoints
				);
	}
	
	public static final Creator<Voucher> CREATOR = new Creator<Voucher>()
    {
        public Voucher createFromParcel(Parcel in)
        {
            return new Voucher(in);
        }

        public Voucher[] newArray(int size)
        {
            return new Voucher[size];
        }
    };

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The order is seven ints, twelve strings, two flag bytes, the OfferInfo, then the terms and
	 * media arrays. A new field has to go at the same position here and in readFromParcel, or
	 * every later value is read from the wrong place.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(daysBitValue);
		dest.writeInt(timeBitValue);
		dest.writeInt(offerID);
		dest.writeInt(usages);
		
		dest.writeInt(provider);
		dest.writeInt(loyaltyPoints);
		dest.writeInt(loyaltyScheme);
		
		dest.writeString(offerCode);
		dest.writeString(offerMessage);
		dest.writeString(phoneForRedeemption);
		dest.writeString(validTill);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(address3);
		dest.writeString(tradingName);
		dest.writeString(imageUrl);
		dest.writeString(saving);
		dest.writeString(offerTitle);
		
		dest.writeString(offerSourceName);

		// Each flag becomes one byte, 1 or 0, matching readFromParcel's test for 1.
		dest.writeByte((byte) (randomCode ? 1 : 0));
		dest.writeByte((byte) (callToRedeemded ? 1 : 0));
		// writeParcelable records the object's class name before its contents, or a null marker,
		// so readParcelable can find the CREATOR to rebuild it.
		dest.writeParcelable(offerInfo, flags);
		// writeTypedArray writes the length, or -1 for a null array, then each element without its
		// class name. createTypedArray reads it back with the element type's CREATOR and returns
		// null for -1.
		dest.writeTypedArray(terms, flags);
		dest.writeTypedArray(medias, flags);
	}
	
	public void readFromParcel(Parcel in)
    {
		daysBitValue = in.readInt();
		timeBitValue = in.readInt();
		offerID = in.readInt();
		usages = in.readInt();

		provider = in.readInt();
		loyaltyPoints = in.readInt();
		loyaltyScheme = in.readInt();
		
		offerCode = in.readString();
		offerMessage = in.readString();
		phoneForRedeemption = in.readString();
		validTill = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		address3 = in.readString();
		tradingName = in.readString();
		imageUrl = in.readString();
		saving = in.readString();
		offerTitle = in.readString();
		offerSourceName  = in.readString();

		randomCode = in.readByte() == 1;
		callToRedeemded = in.readByte() == 1;
		// The OfferInfo class loader lets the Parcel load the class named in the stream.
		offerInfo = in.readParcelable(OfferInfo.class.getClassLoader());
		terms = in.createTypedArray(OfferTerm.CREATOR);
		medias = in.createTypedArray(OfferMedia.CREATOR);
    }
	
	/**
	 * Used by CREATOR; the whole state comes from readFromParcel.
	 */
	public Voucher(Parcel in)
    {
		readFromParcel(in);
    }
}
