package com.android.core.items;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/*!
\ingroup items
\brief Advert location information
*/
public class AdvertLocation implements Parcelable
{
	/**
	 * Only set by isLocationValid, so it holds the last checked distance and is 0 until then.
	 */
	private float distance;
	private int adID;   //! The advert id
	private int radius; //! The server radius
	private double adLat; //! The ad latitude
	private double adLong;//! The ad longitude
	
	public AdvertLocation(Parcel in)
	{
		readFromParcel(in);
	}
	
	/*!
	*  Default constructor. 
	*/
	public AdvertLocation()
	{
		
	}
	
	/*!
	*  Parses from a JSON object
	*  \param json JSON object.
	*/
	public void parseFromJson(JSONObject json) 
	{
		// A missing key only logs the error; fields after the failing key keep their previous
		// values.
		try {
			
			adLat = json.getDouble("AdLat");
			adLong = json.getDouble("AdLng");
			adID = json.getInt("AdLocID");
			radius =json.getInt("SrvRad");
			
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*!
	*  Turns the data object into a JSON object
	*  \return The Json object.
	*/
	public JSONObject getJson()
	{
		JSONObject json = new JSONObject();
		
		try 
		{
			json.put("AdLat",adLat);
			json.put("AdLng",adLong);
			json.put("AdLocID",adID);
			json.put("SrvRad",radius);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}	
			
		return json;
	}
	
	public int getAdID() 
	{
		return adID;
	}
	
	public int getRadius()
	{
		return radius;
	}
	
	public double getAdLat()
	{
		return adLat;
	}
	
	public double getAdLong() 
	{
		return adLong;
	}
	
	/*!
	*  Checks if the advert is valid for the lat / long give
	*  \return True if it is, otherwise false.
	*/
	public boolean isLocationValid(double latitude, double longitude)
	{	
		float[] results = new float[1];
		
		Location.distanceBetween(adLat, adLong, latitude, longitude, results);
		
		// metres to kilometres, then scaled by 0.6
		distance = (float) (results[0]/1000*0.6);
		
		L.d("AdvertLocation","isLocationValid","Distance is " + distance);
		L.d("AdvertLocation","isLocationValid","Radius is " + radius);
        
		
		// The comparison is strict, so a point at exactly the radius is rejected.
		if (distance<radius)
		{
			return true;
		}
		else
		{
			return false;
		}	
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
		L.d("Media","showInfo","ID: " + adID + " Lat: " + adLat + " Long: " + adLong + " Radius: " + radius);
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// This write order must match readFromParcel field for field.
		dest.writeInt(adID);
		dest.writeInt(radius);
		dest.writeDouble(adLat);
		dest.writeDouble(adLong);
		dest.writeFloat(distance);
	}
	
	public void readFromParcel(Parcel in)
	{
		adID = in.readInt();
		radius = in.readInt();
		adLat = in.readDouble();
		adLong = in.readDouble();
		distance = in.readFloat();
	}
	
	 public static final Parcelable.Creator<AdvertLocation> CREATOR
     = new Parcelable.Creator<AdvertLocation>() {
 @Override
 public AdvertLocation createFromParcel(Parcel in) {
     return new AdvertLocation(in);
 }

 @Override
 public AdvertLocation[] newArray(int size) {
     return new AdvertLocation[size];
 }
};
}
