package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*!
\ingroup items
\brief Advert information
*/
public class AdvertInfo implements Parcelable
{
	/**
	 * Fields are written to and read from the Parcel in a fixed order; adding or reordering a
	 * field means changing writeToParcel and readFromParcel together.
	 */
	private int displayTime;//! The time in seconds to display the ad
	private int timeBetween;//! The interval time in seconds between consecutive adverts
	private int advertId;	//! The Advert ID
	private int locationId; //! The location ID 
	private long cacheTime; //! The time in seconds to cache the ad
	private long cacheExpiryTime; //! When the should expire in cache
	
	private boolean autoDismiss; //! Auto dismiss
	private boolean displayAdvert;//! Display ad; true if we should be displaying it, otherwise false
	
	private String advertType;    //! The advert type
	private String destination;   //! The destination type
	private String actionText;    //!The text when action occurs
	private String secondActionText; //! The action text to display if it a secondary click through
	private float distance;
	
	private OfferMedia[] medias;     //! List of medias  
	private AdvertLocation[] locations; //!List of Locations
	
	public AdvertInfo()
	{
		// Minus one marks "no distance yet", which isAnyLocationValid relies on to accept the
		// first valid location.
		distance = -1;
	}
	
	public AdvertInfo(Parcel in)
	{
		readFromParcel(in);
	}
	
	/*!
	*  Parses from a JSON object
	*  \param json JSON object.
	*/
	public void parseFromJson(JSONObject json) 
	{
		// All keys are required; a missing key stops parsing at that point and leaves later fields
		// at their defaults, with only a stack trace logged.
		try {
			advertType = json.getString("AdType");
			autoDismiss = json.getBoolean("AutoDismiss");
			cacheTime = json.getInt("CacheTimeSec");
			displayAdvert = json.getBoolean("DisplayAd");
			displayTime = json.getInt("DispTimeSec");
			timeBetween = json.getInt("TimeBwAdsSec");
			advertId = json.getInt("AdId");
			destination = json.getString("Destination");
			actionText = json.getString("ActText");	
			secondActionText = json.getString("SecActText");	
			
			JSONArray locationList = json.getJSONArray("LocationList");			
			locations = new AdvertLocation[locationList.length()];
			
			for (int i = 0; i < locations.length; i++)
			{
				// read locations
				JSONObject branchJSON = locationList.getJSONObject(i);
					
				AdvertLocation location = new AdvertLocation();
				location.parseFromJson(branchJSON);
				locations[i] = location;
			}
			
			JSONArray mediaList = json.getJSONArray("MediaList");			
			medias = new OfferMedia[mediaList.length()];
			
			for (int i = 0; i < medias.length; i++)
			{
				// read medias
				JSONObject mediaJSON = mediaList.getJSONObject(i);
					
				OfferMedia media = new OfferMedia();
				media.parseFromJson(mediaJSON);
				medias[i] = media;
			}
			
			long currentTime = System.currentTimeMillis(); 
			
			// Expiry is wall-clock milliseconds: a CacheTimeSec of 60 read at time T gives T +
			// 60000. It is skipped entirely if any earlier key failed.
			cacheExpiryTime = currentTime + (cacheTime * 1000);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*!
	*  Turns the data object into a JSON string
	*  \return The Json string.
	*/
	public String toJson()
	{
		// Special float values are allowed so a distance such as NaN or infinity does not make
		// Gson throw.
		GsonBuilder builder = new GsonBuilder();
		builder.serializeSpecialFloatingPointValues();
	     Gson gson = builder.create();
		
		
		String aux = gson.toJson(this);
			
		return aux;
	}
	
	public long getCacheExpiryTime()
	{
		return cacheExpiryTime;
	}
	
	public int getDisplayTime()
	{
		return displayTime;
	}
	
	public int getTimeBetween()
	{
		return timeBetween;
	}
	
	public int getAdvertId()
	{
		return advertId;
	}
	
	public String getAdvertType()
	{
		return advertType;
	}
	
	public String getDestination()
	{
		return destination;
	}
	
	public String getActionText()
	{
		return actionText;
	}
	
	public boolean isAutoDismiss()
	{
		return autoDismiss;
	}
	
	public boolean isDisplayAdvert()
	{
		return displayAdvert;
	}
	
	public String getSecondActionText()
	{
		return secondActionText;
	}
	
	/**
	 * Only the first media counts; with no medias, or a null array, the result is null.
	 */
	public String getResourcePath()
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
	
	/**
	 * Returns 0 when there is no media, so 0 cannot be told apart from a real id of 0.
	 */
	public int getAdvertMediaId()
	{
		if (medias!=null)
		{
			if (medias.length>0)
				return medias[0].getMediaID();
			else
				return 0;
		}
		else
			return 0;
	}
	
	public OfferMedia[] getMedias()
	{
		return medias;
	}
	
	public AdvertLocation[] getLocations()
	{
		return locations;
	}
	
	public int getLocationId()
	{
		return locationId;
	}
	
	public void setLocationId(int locationId)
	{
		this.locationId = locationId;
	}
	
	/*!
	*  Checks if the advert is valid for the lat / long give
	*  \return True if it is, otherwise false.
	*/
	public boolean isAnyLocationValid(double latitude, double longitude)
	{
		// With no locations, or a null list, the advert is treated as valid everywhere.
		if (locations!=null)
		{
			if (locations.length>0)
			{
				for (int i=0;i<locations.length;i++)
				{
					// Stops at the first location in range, not the nearest one. Distance and
					// locationId are only replaced when that hit is closer than the distance
					// already stored.
					if (locations[i].isLocationValid(latitude, longitude))
					{
						if (distance==-1 || distance>locations[i].getDistance())
						{
							distance = locations[i].getDistance();
							locationId = locations[i].getAdID();
						}
						
						return true;
					}
					
				}
				
				return false;
			}
			else
				return true;
		}
		else
			return true;
	}
	
	/*!
	*  Checks if the second action text is valid
	*  \return True if it is, otherwise false.
	*/
	public boolean isSecondButtonTextValid()
	{
		if (secondActionText!=null)
		{
			// The literal text "null" is treated like an empty value, since JSON nulls read
			// through getString arrive as that string.
			if (secondActionText.equals("null") || secondActionText.equals("") )
				return false;
			else
				return true;
		}
		else
			return false;
	}	
	
	public void setAdvertType(String type)
	{
		advertType = type;
	}
	
	public void changeAdvertID()
	{
		// Each call shifts the id by 100 again, so calling it twice gives +200.
		advertId+=100;
	}
	
	public float getDistance()
	{
		return distance;
	}
	
	/*!
	*  Show data object information.
	*/
	public void showInfo()
	{
		L.d("AdvertInfo","showInfo","CacheTime: " + cacheTime + " DisplayTime: " + displayTime + " TimeBetween: " + timeBetween + " AdvertId = " + advertId + " AdvertType: " + advertType + 
				" Destination = " + destination + " ActionText = " + actionText + " AutoDismiss = " + 
				autoDismiss + " DisplayAdvert = " + displayAdvert);
		
		L.d("AdvertInfo","showInfo","Second text: " + secondActionText);
		
		if (locations!=null)
		for (int i=0;i<locations.length;i++)
		{
			locations[i].showInfo();
		}
		
		if (medias!=null)
		for (int i=0;i<medias.length;i++)
		{
			medias[i].showInfo();
		}
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(displayTime);
		dest.writeInt(timeBetween);
		dest.writeInt(advertId);
		dest.writeInt(locationId);
		
		dest.writeLong(cacheTime);
		dest.writeLong(cacheExpiryTime);
		dest.writeFloat(distance);
		
		dest.writeString(advertType);
		dest.writeString(destination);
		dest.writeString(actionText);
		dest.writeString(secondActionText);

		// Booleans go through the Parcel as one byte each; reading checks for exactly 1.
		dest.writeByte((byte) (autoDismiss ? 1 : 0));
		dest.writeByte((byte) (displayAdvert ? 1 : 0));
		
		// Medias must be written before locations because readFromParcel reads them back in that
		// order.
		dest.writeTypedArray(medias,flags);
		dest.writeTypedArray(locations,flags);
	}
	
	public void readFromParcel(Parcel in)
	{
		displayTime = in.readInt();
		timeBetween = in.readInt();
		advertId = in.readInt();
		locationId = in.readInt();
		
		cacheTime = in.readLong();
		cacheExpiryTime = in.readLong();
		distance = in.readFloat();
		
		advertType = in.readString();
		destination = in.readString();
		actionText = in.readString();
		secondActionText = in.readString();

		autoDismiss = (in.readByte() == 1);
		displayAdvert = (in.readByte() == 1);
		
		medias = in.createTypedArray(OfferMedia.CREATOR);
		locations = in.createTypedArray(AdvertLocation.CREATOR);
	}
	
	 public static final Parcelable.Creator<AdvertInfo> CREATOR
     = new Parcelable.Creator<AdvertInfo>() {
 @Override
 public AdvertInfo createFromParcel(Parcel in) {
     return new AdvertInfo(in);
 }

 @Override
 public AdvertInfo[] newArray(int size) {
     return new AdvertInfo[size];
 }
};

}
