/*
 * Wraps one term description so it can pass through a Parcel: writeToParcel writes the single
 * string, and CREATOR rebuilds an instance through the Parcel constructor, which reads it back.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

public class OfferTerm implements Parcelable
{
	private String description;

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public OfferTerm()
	{
		
	}
	
	/**
	 * Releases the description by setting it to null.
	 */
	public void cleanObject()
	{
		description = null;
	}
	
	public void showInfo()
	{
		L.d("Terms","", "Description: " + description);
	}

	public static final Creator<OfferTerm> CREATOR = new Creator<OfferTerm>()
    {
        public OfferTerm createFromParcel(Parcel in)
        {
            return new OfferTerm(in);
        }

        public OfferTerm[] newArray(int size)
        {
            return new OfferTerm[size];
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
		dest.writeString(description);
	}
	
	/**
	 * Reads the one string writeToParcel wrote; a null description comes back as null.
	 */
	public void readFromParcel(Parcel in)
    {
		description = in.readString();
    }
	
	public OfferTerm(Parcel in)
    {
		readFromParcel(in);
    }
}
