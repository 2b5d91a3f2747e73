/*
 * Models a tracked reward with its offer, dates, value, split terms and merchant.
 * buildFromDataResponse fills it from server JSON, and toJson serialises the whole object with
 * Gson. The Parcel methods move it between Android components, and writeToParcel and
 * readFromParcel must handle fields in the same order because a Parcel is read back by position.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward implements Parcelable {

    public String rewardTrackingToken;
    public String claimExpiryDateTime;
    public String expiryDateTime;
    public String offerId;
    public String offerTtile;
    public String rewardExpiry;
    public String trackedDate;
    public String verifiedDate;
    public String state;
    public String[] terms;
    public String rawGiftImageUrl;
    public long value;

    public Merchant merchant;


    public Reward() {}

    /** Constructing a Reward from a Parcel */
    public Reward(Parcel inParcel) {
        readFromParcel(inParcel);
    }

    /**
     * Keys are read top to bottom, and a missing or mistyped key throws. The trace is printed, and
     * every field from that key down, including terms and merchant, keeps whatever it held before.
     */
    public void buildFromDataResponse(JSONObject data) {
        try {

            rewardTrackingToken = data.getString("RewardTrackingToken");
            claimExpiryDateTime = data.getString("ClaimExpiryDateTime");
            expiryDateTime = data.getString("ExpiryDateTime");
            offerId = data.getString("OfferId");
            offerTtile = data.getString("OfferTitle");
            rewardExpiry = data.getString("RewardExpiry");
            trackedDate = data.getString("TrackedDateTime");
            verifiedDate = data.getString("VerifiedDateTime");
            rawGiftImageUrl = data.getString("RawGiftImageUrl");
            value = data.getLong("Value");
            state = data.getString("State");

            /* Get the terms and conditions string
             * and split it on '|' into an array
             */
            JSONObject item = data.getJSONObject("TermsAndConditions");
            String temp = item.getString("Terms");
            // Text of three characters or fewer is not split and leaves terms as it was: "A|B"
            // gives nothing, while "Aa|B" gives {"Aa", "B"}. The pipe is escaped because split
            // takes a regex, where a bare | means alternation.
            if(temp != null && temp.length() > 3) {
                String[] split = temp.split("\\|");

                terms = new String[split.length];
                for(int i = 0; i < split.length; ++i) {
                    terms[i] = split[i];
                }
            }

            // A new Merchant is made on each call and filled from the nested Merchant object by
            // its own builder.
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
        L.d("Reward", "Reward Info", "RewardTrackingToken: " + rewardTrackingToken);
    }

    /**
     * Android unparcels through a public static field named CREATOR, and newArray sizes arrays of
     * rewards.
     */
    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rewardTrackingToken);
        dest.writeString(claimExpiryDateTime);
        dest.writeString(expiryDateTime);
        dest.writeString(offerId);
        dest.writeString(offerTtile);
        dest.writeString(rewardExpiry);
        dest.writeString(trackedDate);
        dest.writeString(verifiedDate);
        dest.writeString(state);
        dest.writeString(rawGiftImageUrl);
        dest.writeLong(value);
        // A null array is stored as length -1, which createStringArray turns back into null, so a
        // reward without terms survives the round trip.
        dest.writeStringArray(terms);
        dest.writeParcelable(merchant, flags);
    }

    public void readFromParcel(Parcel in) {
        rewardTrackingToken = in.readString();
        claimExpiryDateTime = in.readString();
        expiryDateTime = in.readString();
        offerId = in.readString();
        offerTtile = in.readString();
        rewardExpiry = in.readString();
        trackedDate = in.readString();
        verifiedDate = in.readString();
        state = in.readString();
        rawGiftImageUrl = in.readString();
        value = in.readLong();
        terms = in.createStringArray();
        // Merchant's class loader lets readParcelable resolve the class name that writeParcelable
        // stored, and a null merchant comes back null.
        merchant = in.readParcelable(Merchant.class.getClassLoader());
    }
}
