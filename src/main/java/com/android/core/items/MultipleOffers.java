/*
 * Models one venue with its offers. It is built through one of two JSON entry points; both start
 * with parseVenueInformation for the venue fields and media, then fill offersInfo in different
 * shapes. Most getters delegate to the first OfferInfo and its first Branch, and return 0, null or
 * false when none exists. The object can also be parcelled, serialized with Gson, logged, and
 * cleared with cleanObject.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.CoreConstants;
import com.android.core.general.L;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Contains info for many Offer such as base for favorite offers, search and nearby
 * info
 */

public class MultipleOffers implements Parcelable {
    private String tradingName;
    private String venueGenre;
    private String url;
    /**
     * Null before a build, after a JSON failure in either build method, and after cleanObject. The
     * getFirst helpers check for that.
     */
    private OfferInfo[] offersInfo;
    private OfferMedia[] medias;
    private boolean isBookmarked;
    /**
     * Set from the last LOGO media in MediaList. getImagePath and getBranchImagePath fall back to
     * it.
     */
    private String imagePath;
    private int venuId;
    /**
     * Set from TotalBranches, but buildFromOffersVenueJson then overwrites it with the number of
     * entries in its Branches array.
     */
    private int totalBranches;
    /**
     * getTotalOffers treats zero as unknown and falls back to the length of the offers array.
     */
    private int totalOffers;
    private String venueDescription;
    private String affiliateMobileUrl;
    private boolean hasMobileFriendlyWebsite;

    public MultipleOffers(Parcel in) {
        readFromParcel(in);
    }

    public MultipleOffers() {
    }

    /**
     * Expects data.Results[0] to hold the venue fields plus an optional BranchOffers array. Each
     * BranchOffers entry yields one OfferInfo, built from its first Offers element only and given
     * a one-element array holding its first Branches element. For example, three entries with two
     * offers each give three OfferInfo objects. An entry with no offers still adds an OfferInfo
     * that was never built from JSON.
     */
    public void buildFromVenueAllOffersWithLocationJson(JSONObject data) {

        try {
            JSONArray resultsArray = data.getJSONArray("Results");
            //venue info
            parseVenueInformation((JSONObject) resultsArray.get(0));
            // A missing or JSON-null BranchOffers leaves offersInfo untouched rather than empty.
            if (((JSONObject) resultsArray.get(0)).has("BranchOffers") && !(((JSONObject) resultsArray.get(0)).isNull("BranchOffers"))) {
                JSONArray offersArray = ((JSONObject) resultsArray.get(0)).getJSONArray("BranchOffers");
                offersInfo = new OfferInfo[offersArray.length()];

                for (int i = 0; i < offersArray.length(); i++) {
                    JSONArray branches = ((JSONObject) offersArray.get(i)).getJSONArray("Branches");
                    JSONArray offers = ((JSONObject) offersArray.get(i)).getJSONArray("Offers");
                    OfferInfo tmpOffer = new OfferInfo();
                    if (offers.length() > 0)
                        tmpOffer.buildFromJson((JSONObject) offers.get(0));
                    if (branches.length() > 0) {
                        Branch tmpBranch = new Branch();
                        tmpBranch.parseFromJSON((JSONObject) branches.get(0));
                        Branch branch[] = new Branch[1];
                        branch[0] = tmpBranch;
                        tmpOffer.setBranches(branch);
                    }
                    offersInfo[i] = tmpOffer;
                }
            }
        } catch (JSONException e) {
            // Any JSONException while reading offers discards the partly filled array. Venue
            // fields that were already parsed stay set.
            e.printStackTrace();
            offersInfo = null;
        }

    }

    /**
     * Expects venue fields, a Branches array and an Offers array on the same object. Every branch
     * is parsed into one array, and that same array is passed to setBranches on every OfferInfo.
     */
    public void buildFromOffersVenueJson(JSONObject data) {

        try {
            parseVenueInformation(data);
            //branches info
            JSONArray branches = data.getJSONArray("Branches");
            Branch branch[] = new Branch[branches.length()];
            // Replaces the TotalBranches value that parseVenueInformation just set, so the count
            // matches the branches actually parsed.
            totalBranches = branches.length();
            for (int i = 0; i < branches.length(); i++) {
                branch[i] = new Branch();
                branch[i].parseFromJSON(branches.getJSONObject(i));
            }

            //offers info
            JSONArray offers = data.getJSONArray("Offers");
            offersInfo = new OfferInfo[offers.length()];
            for (int i = 0; i < offers.length(); i++) {
                offersInfo[i] = new OfferInfo();
                offersInfo[i].buildFromJson(offers.getJSONObject(i));
                offersInfo[i].setBranches(branch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            offersInfo = null;
        }
    }

    /**
     * Catches its own JSONException, so a missing venue key stops venue parsing at that key
     * without failing the caller's build. Fields read earlier keep their new values, and media may
     * be left unparsed.
     */
    private void parseVenueInformation(JSONObject data) {
        try {
            venuId = data.getInt("VenueID");
            tradingName = data.getString("TradingName");
            venueGenre = data.getString("VenueGenre");
            // org.json's getString returns the text "null" for a JSON null, and this maps it to an
            // empty string.
            if (venueGenre == null || venueGenre.equalsIgnoreCase("null")) {
                venueGenre = "";
            }
            totalOffers = data.getInt("TotalOffers");
            isBookmarked = data.getBoolean("IsVenueFavourite");
            url = data.getString("Website");
            affiliateMobileUrl = data.getString("AffiliateMobileUrl");
            hasMobileFriendlyWebsite = data.getBoolean("HasMobileFriendlyWebsite");
            venueDescription = data.getString("VenueDescription");
            totalBranches = data.getInt("TotalBranches");

            JSONArray mediasArray = data.getJSONArray("MediaList");
            // medias is allocated before the loop, so if an entry fails to parse, the remaining
            // slots stay null.
            medias = new OfferMedia[mediasArray.length()];
            for (int i = 0; i < mediasArray.length(); i++) {
                OfferMedia media = new OfferMedia();
                media.parseFromJson((JSONObject) mediasArray.get(i));

                medias[i] = media;
                // If several media are logos, the last one wins.
                if (media.getType() == CoreConstants.LOGO) {
                    imagePath = media.getAbsoluteMediaPath();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes this object's fields through Gson reflection. serializeSpecialFloatingPointValues
     * lets NaN or infinite doubles be written instead of making Gson throw.
     */
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prefers the first offer's logo path. Falls back to the venue logo from MediaList when there
     * are no offers or that path is null.
     */
    public String getImagePath() {
        if (offersInfo != null && offersInfo.length > 0) {
            String path = offersInfo[0].getLogoPath();
            if (path != null) {
                return path;
            }
        }
        return imagePath;
    }

    /**
     * Same fallback as getImagePath, but uses the first offer's branch logo path.
     */
    public String getBranchImagePath() {
        if (offersInfo != null && offersInfo.length > 0) {
            String path = offersInfo[0].getBranchLogoPath();
            if (path != null) {
                return path;
            }
        }
        return imagePath;
    }

    public String getTradingName() {
        return tradingName;
    }

    public String getVenueGenre() {
        return venueGenre;
    }

    public String getUrl() {
        return url;
    }

    public String getVenueDescription() {
        return venueDescription;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setFavourite(boolean isFavourite) {
        this.isBookmarked = isFavourite;
    }

    public int getVenuId() {
        return venuId;
    }

    public int getTotalBranches() {
        return totalBranches;
    }

    /**
     * For example, totalOffers 0 with four parsed offers returns 4, while totalOffers 7 returns 7
     * whatever the array holds.
     */
    public int getTotalOffers() {
        if (totalOffers == 0 && offersInfo != null){
            return offersInfo.length;
        } else {
            return totalOffers;
        }
    }

    public OfferInfo[] getOffersInfo() {
        return offersInfo;
    }

    public String getAffiliateMobileUrl() {
        return affiliateMobileUrl;
    }

    public boolean isHasMobileFriendlyWebsite() {
        return hasMobileFriendlyWebsite;
    }

    /**
     * Linear search that returns the first offer whose id matches. Returns null when none matches
     * or no offers are loaded.
     */
    public OfferInfo getOfferById(int id) {
        if (offersInfo != null && offersInfo.length > 0) {
            for (OfferInfo offerInfo : offersInfo) {
                if (offerInfo.getId() == id) {
                    return offerInfo;
                }
            }
        }
        return null;
    }

    public OfferInfo getFirstOffer() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0];
        }
        return null;
    }

    /**
     * Returns 0 when there are no offers, the same value as an offer type of 0.
     */
    public double getFirstOfferType() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getOfferType();
        }
        return 0;
    }

    public int getFirstBranchId() {
        // Requires both a first offer and a non-empty branch array on it; otherwise returns 0.
        if (offersInfo != null && offersInfo.length > 0 && offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
            return offersInfo[0].getBranch()[0].getVenueBranchID();
        }
        return 0;
    }

    public double getFirstLatitude() {
        // Same guard as getFirstBranchId, so both coordinates come back as 0 when no branch
        // exists.
        if (offersInfo != null && offersInfo.length > 0 && offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
            return offersInfo[0].getBranch()[0].getLatitude();
        }
        return 0;
    }

    public double getFirstLongitude() {
        if (offersInfo != null && offersInfo.length > 0 && offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
            return offersInfo[0].getBranch()[0].getLongitude();
        }
        return 0;
    }

    public double getFirstDistance() {
        if (offersInfo != null && offersInfo.length > 0 && offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
            return offersInfo[0].getBranch()[0].getDistance();
        }
        return 0;
    }

    /**
     * Delegates to OfferInfo.getFirstBranch, so what happens with missing branches is decided by
     * that method.
     */
    public Branch getFirstBranch() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getFirstBranch();
        }
        return null;
    }

    public String getFirstTitle() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getTitle();
        }
        return null;
    }

    public boolean isFirstExclusive() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].isExclusive();
        }
        return false;
    }

    public boolean isFirstCompetition() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].isCompetition();
        }
        return false;
    }

    /**
     * In this and the getters below, 0, null or false means that no offers are loaded.
     */
    public int getFirstId() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getId();
        }
        return 0;
    }

    public String getFirstValidTill() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getValidTill();
        }
        return null;
    }

    public long getFirstOfferStartDate() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getOfferStartDate();
        }
        return 0;
    }

    public String getFirstOfferValidFrom() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getValidFrom();
        }
        return null;
    }

    public int getFirstUsagesLeft() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getUsageLeft();
        }
        return 0;
    }

    public long getFirstExpiresOn() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getExpiresOn();
        }
        return 0;
    }

    public double getFirstTotalSaving() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getTotalSavings();
        }
        return 0;
    }

    public double getFirstDiscountValue() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getDiscountValue();
        }
        return 0;
    }

    public long getFirstOfferDownloadId() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getOfferDownloadId();
        }
        return 0;
    }

    public int getFirstLoyaltyPoints() {
        if (offersInfo != null && offersInfo.length > 0) {
            return offersInfo[0].getLoyaltyPoints();
        }
        return 0;
    }

    public OfferMedia[] getMedias() {
        return medias;
    }

    /**
     * Returns null when medias is null, as before a parse or after cleanObject.
     */
    public String getFeaturedImagePath(){
        if (medias == null) return null;
        for (OfferMedia media : medias){
            if (media.getType() == CoreConstants.FEATURED_IMAGE)
                return media.getAbsoluteMediaPath();
        }
        return null;
    }

    /**
     * Cleans each nested media and offer before dropping the arrays. Ids, counts, flags and
     * affiliateMobileUrl are left as they were.
     */
    public void cleanObject() {
        this.imagePath = null;
        this.tradingName = null;
        this.venueDescription = null;
        this.venueGenre = null;
        this.url = null;
        if (this.medias != null) {
            for (OfferMedia media : medias) {
                media.cleanObject();
            }
        }
        this.medias = null;
        if (this.offersInfo != null) {
            for (OfferInfo offer : offersInfo) {
                offer.cleanObject();
            }
        }
        this.offersInfo = null;
    }

    /**
     * Logs the venue fields, then each non-null media and offer through its own showInfo.
     */
    public void showInfo() {
        L.d("MultipleOffer", "VenueInfo", "TradingName: " + tradingName + " VenueID: " + venuId + " VenueGenre: " + venueGenre +
                " TotalOffers: " + totalOffers + " TotalBranches: " + totalBranches + " MediaPath: " + imagePath + " Favorite: " + isBookmarked +
                " Url: " + url);
        L.d("MultipleOffer", "VenueInfo", "AffiliateMobileUrl: " + affiliateMobileUrl + " Description: " + venueDescription +
                " MobileFriendlyWebsite: " + hasMobileFriendlyWebsite);

        if (medias != null) {
            for (OfferMedia media : medias) {
                if (media != null)
                    media.showInfo();
            }
        }
        if (offersInfo != null) {
            for (OfferInfo offerInfo : offersInfo) {
                if (offerInfo != null)
                    offerInfo.showInfo();
            }
        }
    }

    public static final Parcelable.Creator<MultipleOffers> CREATOR = new Parcelable.Creator<MultipleOffers>() {
        public MultipleOffers createFromParcel(Parcel in) {
            return new MultipleOffers(in);
        }

        public MultipleOffers[] newArray(int size) {
            return new MultipleOffers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly. Booleans are written as bytes 1 or 0.
        dest.writeString(imagePath);
        dest.writeString(tradingName);
        dest.writeString(venueGenre);
        dest.writeString(url);
        dest.writeString(affiliateMobileUrl);
        dest.writeString(venueDescription);
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeByte((byte) (hasMobileFriendlyWebsite ? 1 : 0));
        dest.writeInt(venuId);
        dest.writeInt(totalBranches);
        dest.writeInt(totalOffers);
        dest.writeTypedArray(medias, flags);
        dest.writeTypedArray(offersInfo, flags);
    }

    public void readFromParcel(Parcel in) {
        imagePath = in.readString();
        tradingName = in.readString();
        venueGenre = in.readString();
        url = in.readString();
        affiliateMobileUrl = in.readString();
        venueDescription = in.readString();
        // Any byte other than 1 reads back as false.
        isBookmarked = in.readByte() == 1;
        hasMobileFriendlyWebsite = in.readByte() == 1;
        venuId = in.readInt();
        totalBranches = in.readInt();
        totalOffers = in.readInt();
        // createTypedArray returns null for an array written as null, so a null medias or
        // offersInfo stays null after the parcel round trip.
        medias = in.createTypedArray(OfferMedia.CREATOR);
        offersInfo = in.createTypedArray(OfferInfo.CREATOR);
    }
}
