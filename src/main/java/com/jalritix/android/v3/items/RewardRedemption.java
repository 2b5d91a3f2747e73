/*
 * Holds a reward ready to redeem: token, title, code, pin, barcode data and type, value, a terms
 * string, redemption methods and merchant. buildFromDataResponse fills it from server JSON, and
 * toJson serialises the whole object through Gson. It travels between Android components as a
 * Parcelable whose write and read methods must keep one shared field order.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.jalritix.android.v3.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardRedemption implements Parcelable {

    public String token;
    public String imageUrl;
    public String title;
    public String code;
    public String pin;
    public String barcodeCode;
    public String barcodeType;
    public String terms;
    public boolean print;
    public boolean instore;
    public boolean online;
    public long value;

    public Merchant merchant;


    public RewardRedemption() {}

    /** Constructing a RewardRedemption from a Parcel */
    public RewardRedemption(Parcel inParcel) {
        readFromParcel(inParcel);
    }

    /**
     * A missing or mistyped key throws. The trace is printed, and everything after that key
     * (value, methods or merchant) keeps its earlier value.
     */
    public void buildFromDataResponse(JSONObject data) {
        try {

            token = data.getString("Token");
            imageUrl = data.getString("ImageUrl");
            title = data.getString("TitleText");
            code = data.getString("Code");
            pin = data.getString("Pin");
            barcodeCode = data.getString("BarcodeData");
            barcodeType = data.getString("BarcodeType");

            value = data.getLong("Value");

            JSONArray redemptions = data.getJSONArray("RedemptionMethods");
            // Entries Instore "X" then Print "Y" set instore and print true and leave terms as
            // "X", because terms is only taken while it is still null. Unknown types set nothing,
            // and flags are never cleared.
            for(int i = 0; i < redemptions.length(); ++i) {
                JSONObject item = redemptions.getJSONObject(i);
                if (item.getString("RedemptionType").equals("Print")) {
                    print = true;
                } else if (item.getString("RedemptionType").equals("Instore")) {
                    instore = true;
                } else if (item.getString("RedemptionType").equals("Online")) {
                    online = true;
                }

                if(terms == null) {
                    terms = item.getString("TermsAndConditions");
                }

            }

            // A new Merchant is built on each call from the nested Merchant object.
            merchant = new Merchant();
            merchant.buildFromV3Favourites(data.getJSONObject("Merchant"));
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lets Gson write NaN and infinite doubles anywhere in the object graph instead of
        // throwing.
        gsonBuilder.serializeSpecialFloatingPointValues();

        return gsonBuilder.create().toJson(this);
    }

    public void showInfo() {
        L.d("Reward", "Reward Info", "Title: " + title);
    }

    public static final Parcelable.Creator<RewardRedemption> CREATOR = new Parcelable.Creator<RewardRedemption>() {
        public RewardRedemption createFromParcel(Parcel in) {
            return new RewardRedemption(in);
        }

        public RewardRedemption[] newArray(int size) {
            return new RewardRedemption[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(code);
        dest.writeString(pin);
        dest.writeString(barcodeCode);
        dest.writeString(barcodeType);
        // value sits between barcodeType and terms here and in readFromParcel. Moving it in only
        // one of the two would shift every later read.
        dest.writeLong(value);
        dest.writeString(terms);
        // Booleans go in as single bytes, 1 or 0, and only 1 reads back as true.
        dest.writeByte((byte) (print ? 1 : 0));
        dest.writeByte((byte) (instore ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));

        dest.writeParcelable(merchant, flags);
    }

    public void readFromParcel(Parcel in) {
        token = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        code = in.readString();
        pin = in.readString();
        barcodeCode = in.readString();
        barcodeType = in.readString();
        value = in.readLong();
        terms = in.readString();
        print = (in.readByte() == 1);
        instore = (in.readByte() == 1);
        online = (in.readByte() == 1);
        // Merchant's class loader resolves the class name stored by writeParcelable, and a null
        // merchant reads back null.
        merchant = in.readParcelable(Merchant.class.getClassLoader());
    }
}
