/*
 * Models a venue with its offers, branches and media, filled from one of two server JSON shapes or
 * from a Parcel. Both build methods first fill the venue fields through parseVenueInformation and
 * then attach OfferInfo objects, each carrying its Branch data. Most getFirst… accessors read
 * offersInfo[0] and fall back to 0, false or null when there are no offers. Image and URL getters
 * prefer offer-level values over venue-level ones. writeToParcel and readFromParcel must keep the
 * same field order, and expanded is not part of the parcel.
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

public class Venue implements Parcelable {
	/**
	 * imagePath holds the absolute path of the last LOGO media found in MediaList. expanded is
	 * only UI state and is not parcelled.
	 */
	private String tradingName, venueDescription, url, affiliateMobileUrl, venueGenre, imagePath;
	private boolean isBookmarked, hasMobileFriendlyWebsite, expanded;
	private int venuId, totalBranches, totalOffers;
	/**
	 * Stays null until a build method or parcel read fills it, and both build methods set it back
	 * to null on a JSONException.
	 */
	private OfferInfo[] offersInfo;
	private OfferMedia[] medias;

	
	/**
	 * Used by CREATOR. It rebuilds every field except expanded, which starts as false.
	 */
	public Venue(Parcel source) {
		readFromParcel(source);
	}

	public Venue() {
	}
	
	/**
	 * Reads only Results[0]. Each BranchOffers entry becomes one OfferInfo built from that entry's
	 * first offer and first branch, and extra offers and branches are dropped. For example, two
	 * entries, the first with 3 offers and 2 branches, give offersInfo of length 2 whose [0] holds
	 * offer 0 and a one-element branch array. An empty Results throws from get(0) and ends in the
	 * catch.
	 */
	public void buildFromVenueAllOffersWithLocationJson(JSONObject jAux) {
		JSONArray jResults;

		try {
			jResults = jAux.getJSONArray("Results");

			// Parse Venue Info
			parseVenueInformation( (JSONObject)jResults.get(0)); // Only the first venue of the results is used

			// A missing or JSON-null BranchOffers leaves offersInfo as it was, which is null on a
			// fresh Venue.
			if (((JSONObject) jResults.get(0)).has("BranchOffers") && !((JSONObject) jResults.get(0)).isNull("BranchOffers")) {

				JSONArray jBranchOffers = ((JSONObject) jResults.get(0)).getJSONArray("BranchOffers");
				offersInfo = new OfferInfo[jBranchOffers.length()];

				for (int ii = 0; ii < jBranchOffers.length(); ii++) {
					JSONArray jBranches = ((JSONObject) jBranchOffers.get(ii)).getJSONArray("Branches");
					JSONArray jOffers = ((JSONObject) jBranchOffers.get(ii)).getJSONArray("Offers");
					OfferInfo offerInfo = new OfferInfo();

					// An entry with no offers still adds a default-constructed OfferInfo.
					if (jOffers.length() > 0)
						offerInfo.buildFromJson((JSONObject) jOffers.get(0));

					if (jBranches.length() > 0) {
						Branch branch = new Branch();
						branch.parseFromJSON((JSONObject) jBranches.get(0));
						Branch[] branches = {branch};
						offerInfo.setBranches(branches);
					}

					offersInfo[ii] = offerInfo;
				}
			}
		} catch (JSONException e) {
			// Venue fields parsed before the failure are kept, and only the offers are cleared.
			e.printStackTrace();
			offersInfo = null;
		}
	}
	
	/**
	 * Here the venue object is the top-level JSON. Every branch is parsed first, so that the full
	 * branch array can be attached to each offer afterwards.
	 */
	public void buildFromOffersVenueJson(JSONObject jAux) {
		JSONArray jOffers, jBranches;
		Branch[] mBranches;

		try {
			parseVenueInformation(jAux);
			
			// First we take the branches
			jBranches = jAux.getJSONArray("Branches");
			mBranches = new Branch[jBranches.length()];
			// This overwrites the TotalBranches value read by parseVenueInformation. For example,
			// TotalBranches 10 with a Branches array of 3 leaves totalBranches at 3.
			totalBranches = jBranches.length();

			for (int iii = 0; iii < jBranches.length(); iii++) {
				mBranches[iii] = new Branch();
				mBranches[iii].parseFromJSON(jBranches.getJSONObject(iii));
			}
			
			// Second we take the offers
			jOffers = jAux.getJSONArray("Offers");
			offersInfo = new OfferInfo[jOffers.length()];
			
			for(int j = 0; j < jOffers.length(); j++) {
				offersInfo[j] = new OfferInfo();
				offersInfo[j].buildFromJson(jOffers.getJSONObject(j));
				// All offers share this one array instance, so a Branch changed through one offer
				// is changed for every offer.
				offersInfo[j].setBranches(mBranches);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			offersInfo = null;
		}
	}
	
	/**
	 * Catches its own JSONException, so a missing key stops parsing at that field and leaves the
	 * later fields at their previous values. Callers carry on either way.
	 */
	private void parseVenueInformation(JSONObject jAux) {
		try{
			venuId = jAux.getInt("VenueID");
			tradingName = jAux.getString("TradingName");
			venueGenre = jAux.getString("VenueGenre");
			// The checks against the text "null" turn a JSON null read as a string into an empty
			// genre but a null URL or description.
			if (venueGenre == null || venueGenre.equalsIgnoreCase("null")) venueGenre = "";
			totalOffers = jAux.getInt("TotalOffers");
			isBookmarked = jAux.getBoolean("IsVenueFavourite");
			url = jAux.getString("Website");
			if (url != null && url.equals("null")) url = null;
			affiliateMobileUrl = jAux.getString("AffiliateMobileUrl");
			hasMobileFriendlyWebsite = jAux.getBoolean("HasMobileFriendlyWebsite");
			venueDescription = jAux.getString("VenueDescription");
			// Newlines become <br> before the "null" check, which does not change that check
			// because the text "null" has no newline.
			venueDescription = getHtmlTags(venueDescription);
			if (venueDescription != null && venueDescription.equals("null")) venueDescription = null;
			totalBranches = jAux.getInt("TotalBranches");
			
			// VenueImage
			JSONArray jMedias = jAux.getJSONArray("MediaList");
			medias = new OfferMedia[jMedias.length()];
			OfferMedia offerMedia;
			
			// When several media have the LOGO type, the last one sets imagePath.
			for (int i = 0; i < jMedias.length(); i++) {
				offerMedia = new OfferMedia();
				offerMedia.parseFromJson((JSONObject) jMedias.get(i));
				medias[i] = offerMedia;

				// logo media type
				if (offerMedia.getType() == CoreConstants.LOGO) imagePath = offerMedia.getAbsoluteMediaPath();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson serializes fields by reflection, including expanded and the nested offers and media
	 * arrays.
	 */
	public String toJson() {
		GsonBuilder builder = new GsonBuilder();
		builder.serializeSpecialFloatingPointValues();              // For support Infinity, Nan, etc
		Gson gson = builder.create();
		return gson.toJson(this);
	}

	public void setUrl(String url){
		this.url = url;
	}
	
	public String getVenueImagePath() {
		return imagePath;
	}
	
	/**
	 * Prefers the first offer's logo and falls back to the venue logo when there are no offers or
	 * that logo is null.
	 */
	public String getImagePath() {
		String logoImg = null;
		
		if (offersInfo != null && offersInfo.length > 0) {
			logoImg = offersInfo[0].getLogoPath();
			
			if (logoImg != null)
				return logoImg;
		}
		logoImg = imagePath;
		
		return logoImg;
	}

	/**
	 * Same fallback as getImagePath, but it reads the first offer's branch logo.
	 */
	public String getBranchImagePath() {
		String logoImg = null;

		if (offersInfo != null && offersInfo.length > 0) {
			logoImg = offersInfo[0].getBranchLogoPath();
			
			if (logoImg != null)
				return logoImg;
		}
		logoImg = imagePath;

		return logoImg;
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

	/**
	 * The affiliate URL is used only when it is longer than 5 characters. For example, "" or
	 * "null" (4 characters) falls back to url.
	 */
	public String getAffiliateUrlIfAvailable() {
		return affiliateMobileUrl != null && affiliateMobileUrl.length() > 5 ?
				affiliateMobileUrl
				: url;
	}

	public String getVenueDescription(){
		return venueDescription;
	}

	/**
	 * This replaces the "newline" tokens into Html inline breaks.
	 */
	private String getHtmlTags(String venueDescription){
		if(venueDescription != null)
			venueDescription = venueDescription.replaceAll("\n", "<br>");
		
		return venueDescription;
	}

	public boolean isBookmarked() {
		return isBookmarked;
	}

	public void setFavourite(boolean like) {
		isBookmarked = like;
	}

	public int getVenuId() {
		return venuId;
	}
	
	public int getTotalBranches() {
		return totalBranches;
	}
	
	/**
	 * A TotalOffers of 0 with offers already parsed reports the array length. For example,
	 * TotalOffers 0 with 3 parsed offers returns 3.
	 */
	public int getTotalOffers() {
		if (totalOffers == 0 && offersInfo != null)
			return offersInfo.length; 

		return totalOffers;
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
	 * Linear scan that returns the first offer with a matching id, or null when none match or
	 * there are no offers.
	 */
	public OfferInfo getOfferById(int offerId) {
		if(offersInfo != null && offersInfo.length > 0) {

			for(OfferInfo pin: offersInfo) {

				if(pin.getId() == offerId) {
					return pin;
				}
			}
		}
		return null;
	}

	/**
	 * This and the other getFirst… accessors read offersInfo[0] only, and return null, 0 or false
	 * when offersInfo is null or empty.
	 */
	public OfferInfo getFirstOffer(){
	    if(offersInfo != null && offersInfo.length > 0){
            return offersInfo[0];
        }
		
        return null;
	}
	
	public double getFirstOfferType(){
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getOfferType();
		}
		
		return 0;
	}

	/**
	 * Needs both a first offer and a non-empty branch array on it, and returns 0 otherwise. The
	 * latitude, longitude and distance getters below use the same rule.
	 */
	public int getFirstBranchId() {
		if (offersInfo != null && offersInfo.length > 0) {
			if (offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
				return offersInfo[0].getBranch()[0].getVenueBranchID();
			}
		}
		
		return 0;
	}

	public double getFirstLatitude() {
		if (offersInfo != null && offersInfo.length > 0) {
			if (offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
				return offersInfo[0].getBranch()[0].getLatitude();
			}
		}

		return 0;
	}

	public double getFirstLongitude() {
		if (offersInfo != null && offersInfo.length > 0) {
			if (offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
				return offersInfo[0].getBranch()[0].getLongitude();
			}
		}

		return 0;
	}

	public double getFirstDistance() {
		if (offersInfo != null && offersInfo.length > 0) {
			if (offersInfo[0].getBranch() != null && offersInfo[0].getBranch().length > 0) {
				return offersInfo[0].getBranch()[0].getDistance();
			}
		}
		
		return 0;
	}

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
		if(offersInfo != null && offersInfo.length > 0) {
			return offersInfo[0].isCompetition();
		}
		
		return false;
	}

	/**
	 * False when there are no offers, because getFirstLoyaltyPoints then returns 0.
	 */
	public boolean isFirstCherryPoints() {
		return getFirstLoyaltyPoints() > 0;
	}
	
	public int getFirstId() {
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getId();
		}

		return 0;
	}

	public String getFirstValidTill(){
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getValidTill();
		}

		return null;
	}

	public long getFirstOfferStartDate() {
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getOfferStartDate();
		}

		return 0;
	}
	
	public String getFirstOfferValidFrom(){
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getValidFrom();
		}

		return null;
	}

	public int getFirstUsagesLeft() {
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getUsageLeft();
		}
		
		return 0;
	}

	public long getFirstExpiresOn() {
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getExpiresOn();
		}
		
		return 0;
	}

	public double getFirstTotalSaving() {
		if(offersInfo != null && offersInfo.length > 0){
			return offersInfo[0].getTotalSavings();
		}
		
		return 0;
	}

	public double getFirstDiscountValue() {
		if(offersInfo != null && offersInfo.length > 0){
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
	 * Order of preference: the first offer's featured image, then the first FEATURED_IMAGE entry
	 * in the venue media, then null.
	 */
	public String getFeaturedImagePath() {
		String path = null;

		if(offersInfo != null && offersInfo.length > 0) {
			path = offersInfo[0].getFeaturedImagePath();
			
			if(path != null) return path;
		}
		
		// medias is null until a parse or parcel read fills it, so a bare Venue with no offer
		// featured image returns null here.
		if (medias == null) return path;

		// Returns the first match, unlike imagePath, where the last LOGO entry wins.
		for(OfferMedia media: medias){
			// featured offer logo media type
			if(media.getType() == CoreConstants.FEATURED_IMAGE){
				return path = media.getAbsoluteMediaPath();
			}
		}
		
		return path;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/* Logs the venue details and its medias and offers */
	public void showInfo() {
		// Null entries in medias or offersInfo are skipped when their details are logged.
		L.d("MultipleOffer", "VenueInfo", "TradingName: " + tradingName + " VenueID: " + venuId + " VenueGenre: " + venueGenre
				+ " TotalOffers: " + totalOffers + " TotalBranches: " + totalBranches + " MediaPath: " + imagePath
				+ " Favorite: " + isBookmarked + " Url: " + url);

		L.d("MultipleOffer", "VenueInfo", "AffiliateMobileUrl: " + affiliateMobileUrl + " Description: " + venueDescription
				+ " MobileFriendlyWebsite: " + hasMobileFriendlyWebsite);

		if(medias != null ) {
			for(OfferMedia pin: medias) {
				if(pin != null) pin.showInfo();
			}
		}

		if(offersInfo != null) {
			for(OfferInfo pin: offersInfo) {
				if(pin != null) pin.showInfo();
			}
		}
	}

	// ========== Implement the Parcelable interface ==========

	@Override
	public int describeContents() {
		//No special object here.
		return 0;
	}

	/**
	 * The write order must match readFromParcel exactly. Booleans go as bytes 1 or 0, and expanded
	 * is left out.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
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

	/**
	 * Reads in the order writeToParcel wrote. A null array written by writeTypedArray comes back
	 * as null from createTypedArray.
	 */
	public void readFromParcel(Parcel source) {
		imagePath = source.readString();
		tradingName = source.readString();
		venueGenre = source.readString();
		url = source.readString();
		affiliateMobileUrl = source.readString();
		venueDescription = source.readString();

		isBookmarked = source.readByte() == 1;
		hasMobileFriendlyWebsite = source.readByte() == 1;

		venuId = source.readInt();
		totalBranches = source.readInt();
		totalOffers = source.readInt();

		medias = source.createTypedArray(OfferMedia.CREATOR);
		offersInfo = source.createTypedArray(OfferInfo.CREATOR);
	}

	/**
	 * Required by Parcelable. It rebuilds a Venue through the Parcel constructor and sizes arrays
	 * for Parcel typed-array reads.
	 */
	public static final Parcelable.Creator<Venue> CREATOR =
            new Parcelable.Creator<Venue>() {
                public Venue createFromParcel(Parcel source) {
                    return new Venue(source);
                }
                public Venue[] newArray(int size) {
                    return new Venue[size];
                }
            };
}
