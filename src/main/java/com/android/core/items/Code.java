/*
 * Holds a voucher code, its provider number and optional media. buildFromJson fills it from JSON,
 * and it travels between Android components as a Parcelable whose write and read order must match.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class Code implements Parcelable{

	private String code;
	private int voucherCodeProvider;
	private CodeMedia codeMedia;
	
	
	public Code(){
		
	}
	
	public Code(Parcel p){
		readFromParcel(p);
	}
	
	/**
	 * Catches its own JSONException, so callers never see the declared one. Fields set before a
	 * missing key keep their values, and codeMedia is replaced only when a CodeMedia object is
	 * present.
	 */
	public void buildFromJson(JSONObject o) throws JSONException {
		try {
			code = o.getString("Code");
			voucherCodeProvider = o.getInt("VoucherCodeProvider");
			if(o.optJSONObject("CodeMedia")!=null){
				CodeMedia cm = new CodeMedia();
				cm.buildFromJson(o.getJSONObject("CodeMedia"));
				codeMedia = cm;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getCode() {
		return code;
	}
	
	public int getVoucherCodeProvider() {
		return voucherCodeProvider;
	}
	
	public CodeMedia getCodeMedia() {
		return codeMedia;
	}
	
	/**
	 * Clears the code and media; voucherCodeProvider keeps its value.
	 */
	public void cleanObject(){
		this.code = null;
		if(codeMedia!=null){
			codeMedia.cleanObject();
			codeMedia = null;
		}
	}
	
	public void showInfo(){
		L.d("Code", "showInfo", "Code: "+this.code);
		if(this.codeMedia!=null)
			this.codeMedia.showInfo();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads the int, the string and the nested CodeMedia in this same order.
		// Changing one side without the other misreads the parcel.
		dest.writeInt(this.voucherCodeProvider);
		dest.writeString(this.code);
		dest.writeParcelable(this.codeMedia, flags);
	}
	
	public void readFromParcel(Parcel in){
		this.voucherCodeProvider = in.readInt();
		this.code = in.readString();
		this.codeMedia = in.readParcelable(CodeMedia.class.getClassLoader());
	}
	
    public static final Parcelable.Creator<Code> CREATOR
    = new Parcelable.Creator<Code>() {
        public Code createFromParcel(Parcel in) {
            return new Code(in);
        }

        public Code[] newArray(int size) {
            return new Code[size];
        }
    };
}
