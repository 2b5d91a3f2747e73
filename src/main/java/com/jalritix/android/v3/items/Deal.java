/*
 * A deal model parsed from a JSON shape with lowercase keys, carrying only the first purchase
 * option's price, expiry and discount. It round-trips through a Parcel. Every text field except
 * expires starts as an empty string, so values that are never parsed read as "" rather than null.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.android.library.utils.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deal implements Parcelable {

    public String link = "";
    public String title = "";
    public String imageUrl = "";
    public String sourceName = "";
    public String price = "";
    /**
     * Stays null when the first option's expiresAt is null or when the deal has no options.
     */
    public String expires = null;
    public String discount = "";
    public String area = "";

    public Deal() {

    }

    public Deal(Parcel source) {
        readFromParcel(source);
    }

    /**
     * @param json JSONObject to parse
     * @throws JSONException
     */
    public void parseFromJSONV3(JSONObject json) throws JSONException {
        // dealUrl, title, largeImageUrl and options are required, and a missing one throws to the
        // caller. sourceName is assigned last, so an exception leaves it as the empty string.
        link = json.getString("dealUrl");
        title = json.getString("title");
        imageUrl = json.getString("largeImageUrl");

        JSONArray jsonOptionArray = json.getJSONArray("options");
        // Only the first option is read. An empty options array leaves price and discount as "".
        if (jsonOptionArray.length() > 0) {
            price = jsonOptionArray.getJSONObject(0).getJSONObject("price").getString("formattedAmount");
            if(!jsonOptionArray.getJSONObject(0).isNull("expiresAt")){
                // The raw expiresAt text is reformatted by BaseUtils before it is stored.
                expires = BaseUtils.convertStringToEEEEDDMMMMYYYY(jsonOptionArray.getJSONObject(0).getString("expiresAt"));
            }
            discount = jsonOptionArray.getJSONObject(0).getString("discountPercent");
        }

        sourceName = "Groupon";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The eight strings are written in a fixed order that readFromParcel repeats. A null expires
     * is written as null and is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(sourceName);
        dest.writeString(price);
        dest.writeString(expires);
        dest.writeString(discount);
        dest.writeString(area);
    }

    public void readFromParcel(Parcel dest) {
        link = dest.readString();
        title = dest.readString();
        imageUrl = dest.readString();
        sourceName = dest.readString();
        price = dest.readString();
        expires = dest.readString();
        discount = dest.readString();
        area = dest.readString();
    }

    /**
     * Rebuilds deals through the Parcel constructor, which delegates to readFromParcel.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        public Deal createFromParcel(Parcel source) {
            return new Deal(source);
        }

        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
