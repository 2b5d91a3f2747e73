/*
 * An advert model. It is filled from a JSON object by buildFromV3Json, offers display helpers that
 * fall back across its text fields, and travels between Android components as a Parcelable. It can
 * also be serialised with Gson. The media array is private and reached only through getAdvertImage
 * and showInfo.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.android.library.utils.BaseUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalritix.android.v3.general.CoreConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advert implements Parcelable {

    public int id;
    public String destination;
    public String expiryDate;
    public String merchantName;
    public String offerTitle;
    /**
     * Null when the JSON has no Media key. After a failed parse, trailing slots can stay null,
     * which is why readers check each element.
     */
    private OfferMedia[] medias;

    public int offerId;
    public int merchantId;

    public Advert(Parcel source) {
        readFromParcel(source);
    }

    public Advert() {
    }

    /**
     * Destination and Id are required: a missing key throws JSONException, and the exception is
     * caught at the end. Because Destination is read first, its absence leaves every field unset.
     * The other keys are read only when present and non-null. An exception inside the media loop
     * stops the loop and leaves the later array slots null.
     */
    public void buildFromV3Json(JSONObject json) {
        try {
            this.destination = json.getString("Destination");
            this.id = json.getInt("Id");

            if (json.has("MerchantName") && !json.isNull("MerchantName")) {
                this.merchantName = json.getString("MerchantName");
            }

            if (json.has("OfferTitle") && !json.isNull("OfferTitle")) {
                this.offerTitle = json.getString("OfferTitle");
            }

            if (json.has("OfferId") && !json.isNull("OfferId")) {
                this.offerId = json.getInt("OfferId");
            }

            if (json.has("MerchantId") && !json.isNull("MerchantId")) {
                this.merchantId = json.getInt("MerchantId");
            }

            if (json.has("ExpiryDate") && !json.isNull("ExpiryDate")) {
                this.expiryDate = json.getString("ExpiryDate");
            }

            // Only presence is checked here, so a Media value of JSON null makes getJSONArray
            // throw, ending the parse.
            if (json.has("Media")) {
                JSONArray jsonMedia = json.getJSONArray("Media");

                if (jsonMedia != null) {
                    medias = new OfferMedia[jsonMedia.length()];

                    for (int i = 0; i < jsonMedia.length(); i++) {
                        OfferMedia media = new OfferMedia();
                        media.parseFromJson(jsonMedia.getJSONObject(i));

                        medias[i] = media;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson writes every non-static field, including the private medias array. The builder option
     * lets NaN and infinite doubles be written instead of raising an error.
     */
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();

        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    /**
     * Returns the absolute path of the first media item that is both the main image and of the
     * GALLERY_IMAGE type. Returns null when there is no such item or no media at all.
     */
    public String getAdvertImage() {
        if (medias != null) {
            for (int i = 0; i < medias.length; i++) {
                if (medias[i] != null && medias[i].isMainImage() && medias[i].getType().equals(CoreConstants.GALLERY_IMAGE)) {
                    return medias[i].getAbsoluteMediaPath();
                }
            }
        }

        return null;
    }

    /**
     * Falls back from merchantName to offerTitle to destination. With no merchant name and the
     * title "2 for 1", the result is "2 for 1".
     */
    public String getAdvertName() {
        if (merchantName != null) {
            return merchantName;
        } else if (offerTitle != null) {
            return offerTitle;
        }
        return destination;
    }

    public String getCreative() {
        if (offerTitle != null) {
            return offerTitle;
        }

        return destination;
    }

    /**
     * The date is parsed with the ISO-style pattern given here, so expiryDate must follow it for
     * the check to be meaningful.
     */
    public boolean hasExpired() {
        if (BaseUtils.isExpiredDate(this.expiryDate, "yyyy-MM-dd'T'HH:mm:ss")) {
            return true;
        }
        return false;
    }

    public void showInfo() {
        if (medias != null) {
            for (OfferMedia media : medias) {
                if (media != null) {
                    media.showInfo();
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (four strings, three ints, then the media array) must match readFromParcel
     * exactly, or the fields are read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(destination);
        dest.writeString(merchantName);
        dest.writeString(offerTitle);
        dest.writeString(expiryDate);
        dest.writeInt(id);
        dest.writeInt(offerId);
        dest.writeInt(merchantId);
        dest.writeTypedArray(medias, flags);
    }


    public void readFromParcel(Parcel dest) {
        destination = dest.readString();
        merchantName = dest.readString();
        offerTitle = dest.readString();
        expiryDate = dest.readString();
        id = dest.readInt();
        offerId = dest.readInt();
        merchantId = dest.readInt();
        medias = dest.createTypedArray(OfferMedia.CREATOR);
    }

    /**
     * Rebuilds adverts through the Parcel constructor, which delegates to readFromParcel.
     */
    public static final Parcelable.Creator<Advert> CREATOR = new Parcelable.Creator<Advert>() {
        public Advert createFromParcel(Parcel source) {
            return new Advert(source);
        }

        public Advert[] newArray(int size) {
            return new Advert[size];
        }
    };
}
