package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch implements Parcelable
{
	private int venueBranchID;   //! Branch ID
	private String branchesAddress1;//! Branch address
	private String branchesAddress2;//! Branch address line 2
	private String town;//! Branch town
	private String postCode;//! Branch post code
	private String phoneNumber;//! Branch phone number
	private double latitude;//! The venue latitude
	private double longitude;//! The venue longitude
	private String tradingName; //! The branch trading name
	private String venueTradingName; //! The venue trading name
	private double distance;//! The distance 

	protected OfferMedia[] medias;     //! List of medias
	
	/**
	 * The Parcel must have been written by writeToParcel, because fields are read back
	 * positionally.
	 */
	public Branch(Parcel in)
	{
		readFromParcel(in);
	}
	
	public Branch()
	{
		super();
	}
	
	/*!
	*  Parses from a JSON object
	*  \warning please make sure the the JSON object passed is the one that holds a single branch.
	*/
	public void parseFromJSON(JSONObject branchJSON) throws JSONException{
	
		venueBranchID = branchJSON.getInt("VenueBranchID");
		
		latitude = branchJSON.getDouble("Latitude");
		longitude = branchJSON.getDouble("Longitude");
		distance = branchJSON.getDouble("Distance");
		
		town = branchJSON.getString("Town");
		postCode = branchJSON.getString("PostCode");
		branchesAddress1 = branchJSON.getString("Address1");
		branchesAddress2 = branchJSON.getString("Address2");
		
		phoneNumber = branchJSON.getString("PhoneNumber1");
		tradingName = branchJSON.getString("BranchTradingName");
		
		// VenueTradingName is optional and stays null when absent, unlike the required keys above.
		if (branchJSON.has("VenueTradingName"))
			venueTradingName = branchJSON.getString("VenueTradingName");
		
		// Medias stay null when MediaList is absent or not an array.
		if(branchJSON.optJSONArray("MediaList")!=null)
		{
			JSONArray mediaArray = branchJSON.getJSONArray("MediaList");
			
			medias = new OfferMedia[mediaArray.length()];
			
			for (int j = 0; j < mediaArray.length(); j++)
			{
				OfferMedia offerMedia = new OfferMedia();
				offerMedia.parseFromJson((JSONObject) mediaArray.get(j));
				
				medias[j] = offerMedia;
			}
		}
		
		// Only Address2 is normalised here; town and post code keep the literal "null" and are
		// filtered by their getters instead.
		if (branchesAddress2!=null)
			if (branchesAddress2.equals("null"))
				branchesAddress2 = null;
	}
	
	public int getVenueBranchID()
	{
		return venueBranchID;
	}
	
	public String getBranchesAddress1()
	{
		return branchesAddress1;
	}
	
	public String getBranchesAddress2()
	{
		if (branchesAddress2!=null)
		{
			if(branchesAddress2.equals("null"))
				return null;
			else
				return branchesAddress2;
		}
		else
			return null;
	}
	
	public String getTown()
	{
		if (town!=null)
		{
			if(town.equals("null"))
				return null;
			else
				return town;
		}
		else
			return null;
	}
	
	public String getPostCode()
	{
		if (postCode!=null)
		{
			if(postCode.equals("null"))
				return null;
			else
				return postCode;
		}
		else
			return null;
	}
	
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	public double getLatitude()
	{
		return latitude;
	}
	
	public double getLongitude()
	{
		return longitude;
	}
	
	public double getDistance()
	{
		return distance;
	}
	
	public String getTradingName()
	{
		return tradingName;
	}
	
	public String getVenueTradingName()
	{
		return venueTradingName;
	}
	
	/*!
	*  Gets the array of medias
	*  \return The array of medias
	*/
	public OfferMedia[] getMedias()
	{
		return medias;
	}
	
	/*!
	*  Gets the absolute branch logo path
	*  \return The logo path
	*/
	public String getBranchLogoPath()
	{
		if (medias!=null)
		{
			if (medias.length>0)
				return medias[0].getAbsoluteMediaPath();
			else
				return null;
		}
		else
			return null;
	}
	
	/*!
	*  Checks if the branch has a venue trading name
	*  \return true if it has, otherwise false
	*/
	public boolean hasVenueTradingName()
	{
		if (venueTradingName!=null)
		{
			if(venueTradingName.equals("") ||venueTradingName.equals("null"))
				return false;
			else
				return true;
		}
		else
			return false;
	}
	
	public boolean hasTradingName()
	{
		if (tradingName!=null)
		{
			if(tradingName.equals("") ||tradingName.equals("null"))
				return false;
			else
				return true;
		}
		else
			return false;
	}
	
	/*!
	*  Returns the correct venue name to use
	*  \returns A string with the correct name
	*/
	public String getCorrectVenueName()
	{
		// An empty or "null" trading name falls back to the venue trading name, which itself may
		// be null.
		if (hasTradingName())
			return tradingName;
		else
			return venueTradingName;
	}
	
	/*!
	*  Gets the full address as a single string
	*  \return A string with the full address
	*/
	public String getFullAddress()
	{
		// Example: "1 High St", no second line, post code "AB1 2CD" and town "Leeds" give "1 High
		// St. AB1 2CD - Leeds". When Address1 is missing, the result starts with a separator.
		String address = "";
		
		if(branchesAddress1!=null)
		{
			if (!branchesAddress1.equals("null"))
				address = branchesAddress1;
		}
		
		if(branchesAddress2!=null)
		{
			if (!branchesAddress2.equals("null"))
				address = address + " " + branchesAddress2;
		}
		
		if(postCode!=null)
		{
			if (!postCode.equals("null"))
				address = address + ". " + postCode;
		}
		
		if(town!=null)
		{
			if (!town.equals("null"))
				address = address + " - " + town;
		}
		
		return address;
	}
	
	/*!
	*  Gets the first address line, town and post code in one line, e.g. "1 High St, Leeds LS1"
	*/
	public String getAddressSummary()
	{
		String address = "";
		if (branchesAddress1 != null && !branchesAddress1.equals("null"))
			address += branchesAddress1 + ", ";
		if (town != null && !town.equals("null"))
			address += town;
		if (postCode != null && !postCode.equals("null") && postCode.length() > 1)
			address += " " + postCode;
		return address;
	}

	public String getTradingNameAndAddress()
	{
		// The venue trading name takes precedence here, the reverse of getCorrectVenueName.
		// Address1 is appended unfiltered and may be null or "null".
		if (hasVenueTradingName())
			return venueTradingName + " - " + branchesAddress1;
		else
		if (hasTradingName())
			return tradingName + " - " + branchesAddress1;
		else
			return branchesAddress1;
	}
	
	/*!
	*  Show data object information.
	*/
	public void showInfo()
	{
		L.d("Branch","","VenuBranchID: " + venueBranchID + " Address1: " + branchesAddress1 + " Address2: " + branchesAddress2  + 
				" Town: " + town + " PostCode: " + postCode + " Phone: " + phoneNumber);
		
		L.d("Branch","","Distance: " + distance +  " Lat: " + latitude + " Long: " + longitude
				+ " TradingName: " + tradingName + " VenueTradingName: " + venueTradingName);
		
		if (medias!=null)
		for (OfferMedia media : medias)
		{
			media.showInfo();
		}
	}
	
	/*!
	*  Clean this object
	*/
	public void cleanObject()
	{
		// Numeric fields are left unchanged; only references are cleared, and medias are cleaned
		// before the array is dropped.
		branchesAddress1 = null;
		branchesAddress2 = null; 
		phoneNumber = null;
		postCode = null;
		town = null;
		tradingName = null;
		venueTradingName = null;
		
		if (medias!=null)
		for (OfferMedia media : medias)
		{
			media.cleanObject();
		}
		
		medias = null;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Strings, doubles and then medias must be read back in exactly this order.
		dest.writeInt(venueBranchID);
		dest.writeString(branchesAddress1);
		dest.writeString(branchesAddress2);
		dest.writeString(town);
		dest.writeString(postCode);
		dest.writeString(phoneNumber);
		dest.writeString(tradingName);
		dest.writeString(venueTradingName);
		
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
		dest.writeTypedArray(medias,flags);
		
	}
	
	public void readFromParcel(Parcel in)
	{
		venueBranchID = in.readInt();
		branchesAddress1 = in.readString();
		branchesAddress2 = in.readString();
		town = in.readString();
		postCode  = in.readString();
		phoneNumber  = in.readString();
		tradingName = in.readString();
		venueTradingName = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		distance = in.readDouble();
		
		medias = in.createTypedArray(OfferMedia.CREATOR);
	}
	
	 public static final Parcelable.Creator<Branch> CREATOR
     = new Parcelable.Creator<Branch>() {
 @Override
 public Branch createFromParcel(Parcel in) {
     return new Branch(in);
 }

 @Override
 public Branch[] newArray(int size) {
     return new Branch[size];
 }
};
}
