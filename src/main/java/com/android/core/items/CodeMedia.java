/*
 * Holds one media type number and value for a code, read from JSON and carried inside Code's
 * parcel as a nested Parcelable.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeMedia implements Parcelable{
	
	private int codeMediaType;
	private String codeMediaValue;
	
	public CodeMedia() {
		
	}
	
	public CodeMedia(Parcel p) {
		readFromParcel(p);
	}
	
	
	/**
	 * Catches its own JSONException. If CodeMediaValue is missing, the type is still set from the
	 * first key.
	 */
	public void buildFromJson(JSONObject o) throws JSONException{
		try {
			codeMediaType = o.getInt("CodeMediaType");
			codeMediaValue = o.getString("CodeMediaValue");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCodeMediaValue() {
		return codeMediaValue;
	}
	
	/**
	 * Only the value is cleared; codeMediaType keeps its number.
	 */
	public void cleanObject(){
		this.codeMediaValue=null;
	}
	
	public void showInfo(){
		L.d("CodeMedia", "showInfo", "CodeMediaType: "+this.codeMediaType+" CodeMediaValue: "+this.codeMediaValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the int first, then the string, matching readFromParcel.
		dest.writeInt(this.codeMediaType);
		dest.writeString(this.codeMediaValue);
		
	}
	
	public void readFromParcel(Parcel in){
		this.codeMediaType = in.readInt();
		this.codeMediaValue = in.readString();
	}
	
    public static final Parcelable.Creator<CodeMedia> CREATOR
    = new Parcelable.Creator<CodeMedia>() {
        public CodeMedia createFromParcel(Parcel in) {
            return new CodeMedia(in);
        }

        public CodeMedia[] newArray(int size) {
            return new CodeMedia[size];
        } 
    };
}
