/*
 * Holds one offer media entry, with its URL, type and main-image flag, parsed from a JSON object
 * and passed between components as a Parcelable.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**Represents a media item of an offer (logo, gallery image etc.) with its absolute path.*/
public class OfferMedia implements Parcelable {
	private String absoluteMediaPath;
    private boolean isMainImage;
    private String type;

    public OfferMedia(Parcel parcel){
        readFromParcel(parcel);
    }

	public OfferMedia(){
		
	}

	/**
	 * Errors are caught and printed, so a missing key leaves that field and the fields read after
	 * it unset, e.g. no MediaType leaves both type and absoluteMediaPath null.
	 */
	public void parseFromJson(JSONObject json)
    {
        try {
            isMainImage = json.getBoolean("IsMainImage");
            type = json.getString("MediaType");
            absoluteMediaPath = json.getString("MediaUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	/**Returns the media type*/
	public String getType()
	{
		return type;
	}
	
	public boolean isMainImage()
	{
		return isMainImage;
	}
	
	public String getAbsoluteMediaPath()
	{
		return absoluteMediaPath;
	}
	
	/**Helper method. Used only for debugging purposes.*/
	public void showInfo()
	{
		L.d("Media", "showInfo", "Type: " + type + " Path: " + isMainImage);
		L.d("Media", "showInfo", "AbsoluteMediaPath: " + absoluteMediaPath);
	}

    public static final Parcelable.Creator<OfferMedia> CREATOR
            = new Parcelable.Creator<OfferMedia>() {
        public OfferMedia createFromParcel(Parcel in) {
            return new OfferMedia(in);
        }

        public OfferMedia[] newArray(int size) {
            return new OfferMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel: path, then flag byte, then type.
        dest.writeString(absoluteMediaPath);
        dest.writeByte((byte) (isMainImage ? 1 : 0));
        dest.writeString(type);
    }

    public void readFromParcel(Parcel src){
        absoluteMediaPath = src.readString();
        isMainImage = src.readByte() == 1;
        type = src.readString();
    }
}
