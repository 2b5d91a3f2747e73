/*
 * Describes one reward gift option: id, image, title, a single terms string, the merchant and the
 * ways it can be redeemed. buildFromDataResponse fills it from server JSON, and toJson serialises
 * it with Gson. The Parcel methods carry it between components in one field order shared by
 * writeToParcel and readFromParcel.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.jalritix.android.v3.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardOption implements Parcelable {

    public String giftId;
    public String imageUrl;
    public String title;
    public String rewardTrackingToken;
    public String terms;
    public boolean print;
    public boolean instore;
    public boolean online;
    public long value;

    public Merchant merchant;


    public RewardOption() {}

    /** Constructing a RewardOption from a Parcel */
    public RewardOption(Parcel inParcel) {
        readFromParcel(inParcel);
    }

    /**
     * value and rewardTrackingToken are not read here and keep what they held. A JSONException
     * stops parsing at that key, prints the trace and leaves every later field, merchant included,
     * unset.
     */
    public void buildFromDataResponse(JSONObject data) {
        try {

            giftId = data.getString("GiftId");
            imageUrl = data.getString("ImageUrl");
            title = data.getString("TitleText");

            JSONArray redemptions = data.getJSONArray("RedemptionMethods");
            // Each entry sets at most one flag, and other RedemptionType values are skipped. Flags
            // are only ever set, never cleared, and terms takes the first entry's text. For
            // example, entries Print "T1" and Online "T2" make print and online true and terms
            // "T1".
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

            merchant = new Merchant();
            merchant.buildFromV3Favourites(data.getJSONObject("Merchant"));
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();

        return gsonBuilder.create().toJson(this);
    }

    public void showInfo() {
        L.d("Reward", "Reward Info", "Title: " + title);
    }

    public static final Parcelable.Creator<RewardOption> CREATOR = new Parcelable.Creator<RewardOption>() {
        public RewardOption createFromParcel(Parcel in) {
            return new RewardOption(in);
        }

        public RewardOption[] newArray(int size) {
            return new RewardOption[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftId);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(rewardTrackingToken);
        dest.writeString(terms);
        dest.writeLong(value);
        // Each boolean goes in as one byte, 1 or 0, and readFromParcel treats only 1 as true.
        dest.writeByte((byte) (print ? 1 : 0));
        dest.writeByte((byte) (instore ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));

        dest.writeParcelable(merchant, flags);
    }

    public void readFromParcel(Parcel in) {
        giftId = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        rewardTrackingToken = in.readString();
        terms = in.readString();
        value = in.readLong();
        print = (in.readByte() == 1);
        instore = (in.readByte() == 1);
        online = (in.readByte() == 1);
        // Merchant's class loader lets the stored Merchant class name be resolved when
        // unparcelling.
        merchant = in.readParcelable(Merchant.class.getClassLoader());
    }
}
