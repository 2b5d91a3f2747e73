/*
 * Holds one media entry of an offer. It is filled from JSON by parseFromJson or from a Parcel
 * through CREATOR, and written back out by getJson or writeToParcel. Both JSON methods use the
 * same five keys. The Parcel write and read must list the fields in the same order, because a
 * Parcel stores values without names.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferMedia implements Parcelable
{
	private String absoluteCdnMediaPath;
	private String absoluteMediaPath;
	private boolean isMainImage;
	private int mediaID;
	private int type;

	public OfferMedia()
	{
	}
	
	/**
	 * Only IsMainImage is optional; the other four keys are required and read in order, so a
	 * missing or mistyped one throws, the exception is just printed, and every field after it
	 * keeps its previous value (a missing MediaType leaves type and both paths untouched).
	 */
	public void parseFromJson(JSONObject jsonObject)
	{
		try
		{
			if (jsonObject.has("IsMainImage"))
				isMainImage = jsonObject.getBoolean("IsMainImage");
			
			mediaID = jsonObject.getInt("MediaID");
			type = jsonObject.getInt("MediaType");
			
			absoluteCdnMediaPath = jsonObject.getString("AbsoluteCdnMediaPath");
			absoluteMediaPath = jsonObject.getString("AbsoluteMediaPath");
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public JSONObject getJson()
	{
		JSONObject jsonObject = new JSONObject();
		
		try
		{
			jsonObject.put("IsMainImage", isMainImage);
			jsonObject.put("MediaID", mediaID);
			jsonObject.put("MediaType", type);
			jsonObject.put("AbsoluteCdnMediaPath", absoluteCdnMediaPath);
			jsonObject.put("AbsoluteMediaPath", absoluteMediaPath);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		return jsonObject;
	}
	
	public int getType()
	{
		return type;
	}

	public boolean isMainImage()
	{
		return isMainImage;
	}
	
	public int getMediaID()
	{
		return mediaID;
	}

	public String getAbsoluteCdnMediaPath()
	{
		return absoluteCdnMediaPath;
	}
	
	public String getAbsoluteMediaPath()
	{
		return absoluteMediaPath;
	}
	
	/**
	 * Clears only the two path strings; the id, type and main-image flag keep their values.
	 */
	public void cleanObject()
	{
		absoluteCdnMediaPath = null;
		absoluteMediaPath = null;
	}
	
	public void showInfo()
	{
		L.d("Media", "showInfo", "Type: " + type + " Path: " + isMainImage + " MediaID: " + mediaID);
		L.d("Media", "showInfo", "AbsoluteCDNPath: " + absoluteCdnMediaPath);
		L.d("Media", "showInfo", "AbsoluteMediaPath: " + absoluteMediaPath);
	}
	
	public static final Creator<OfferMedia> CREATOR = new Creator<OfferMedia>()
    {
        public OfferMedia createFromParcel(Parcel in)
        {
            return new OfferMedia(in);
        }

        public OfferMedia[] newArray(int size)
        {
            return new OfferMedia[size];
        }
    };

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(absoluteCdnMediaPath);
		dest.writeString(absoluteMediaPath);
		// The flag travels as one byte, 1 or 0, because readFromParcel maps only a byte equal to 1
		// back to true.
		dest.writeByte((byte) (isMainImage ? 1 : 0));
		dest.writeInt(mediaID);
		dest.writeInt(type);
	}
	
	/**
	 * Reads two strings, one byte and two ints, exactly the sequence writeToParcel writes.
	 */
	public void readFromParcel(Parcel in)
    {
		absoluteCdnMediaPath = in.readString();
		absoluteMediaPath = in.readString();
		isMainImage = in.readByte() == 1;
		mediaID = in.readInt();
		type = in.readInt();
    }
	
	public OfferMedia(Parcel in)
    {
		readFromParcel(in);
    }
}
