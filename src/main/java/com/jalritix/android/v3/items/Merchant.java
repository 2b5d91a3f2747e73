/*
 * Holds one merchant's profile, vote figures and an array of OfferInfo entries. The buildFromV3
 * methods fill it from several JSON response shapes, and it travels between Android components as
 * a Parcelable. Each builder reads merchant fields, found either under a nested Merchant object or
 * at the top level of its input. Most builders then put the offer data into a one-element
 * offersInfo array, sometimes tied to one Branch. The first-offer accessors read offersInfo[0] and
 * return null, 0, false or an empty string when that array is null or empty. writeToParcel and
 * readFromParcel must keep the same field order.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalritix.android.v3.general.L;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Merchant implements Parcelable {
	/**
	 * Each builder may replace this with the branch name once it has copied the merchant name into
	 * merchantBrandName, so only merchantBrandName is sure to keep the merchant's own name.
	 */
	public String merchantName;
	public String merchantWebsite;
	public String merchantDescription;
	public String merchantLogo;
	public String merchantBanner;
	public String merchantSlug;
	public String merchantBrandName;
	public boolean userFavourite;
	public int merchantId;
	public int totalBranches;
	public int totalOffers;
	public int totalVotes;
	public float averageVote;
	/**
	 * Assigned only by readFromParcel here; showInfo and writeToParcel cope with it being null.
	 */
	private OfferMedia[] medias;
	/**
	 * Builders set it to a one-element array. It stays null until a builder or setter runs, so
	 * every first-offer accessor checks for null and length before indexing.
	 */
	private OfferInfo[] offersInfo;

	/**
	 * serializeSpecialFloatingPointValues lets Gson write a NaN or infinite averageVote instead of
	 * throwing. Gson also writes the private medias and offersInfo fields, so nested offers appear
	 * in the output.
	 */
	public String toJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeSpecialFloatingPointValues();
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; the CREATOR calls this
	 * constructor.
	 */
	public Merchant(Parcel source) {
		readFromParcel(source);
	}

	public Merchant() {
	}

	public String getLogoBranchImageUrl() {
		return merchantLogo;
	}

	public String getMerchantBannerUrl() {

		return merchantBanner;
	}

	public void setVenueAsFavourite(boolean isFavourite) {
		this.userFavourite = isFavourite;
	}

	public int getTotalBranches() {
		return totalBranches;
	}

	/**
	 * The first branch's count takes priority over the stored field. With no branch, a stored
	 * count of 0 falls back to the number of offers held. For example, no branch, totalOffers 0
	 * and one OfferInfo gives 1.
	 */
	public int getTotalOffers() {
		if (getFirstBranch() != null) {
			return getFirstBranch().totalOffers;
		} else {
			int offerCount = this.totalOffers;
			if (offerCount == 0) {
				if (offersInfo != null) {
					offerCount = offersInfo.length;
				}
			}
			return offerCount;
		}
	}

	/**
	 * Reads a popular-offers item with Merchant, optional Branch and the offer fields at the top
	 * level. A JSONException is only printed, so fields set before the failing key keep their new
	 * values and offersInfo may keep its old value.
	 */
	public void buildFromV3PopularOffers(JSONObject response) {
		try {
			JSONObject merchant = response.getJSONObject("Merchant");
			merchantId = merchant.getInt("MerchantId");
			if (merchant.has("MerchantMedia")) {
				JSONArray merchantMedia = merchant.getJSONArray("MerchantMedia");
				if (merchantMedia != null) {
					// A later media entry of the same type overwrites an earlier one. A missing
					// MediaType or MediaUrl throws and ends the whole build.
					for (int i = 0; i < merchantMedia.length(); i++) {
						if (merchantMedia.getJSONObject(i).getString("MediaType").equals("Logo")) {
							merchantLogo =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						} else if (merchantMedia.getJSONObject(i).getString("MediaType").equals("MerchantBanner")) {
							merchantBanner =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						}
					}
				}
			}
			merchantName = merchant.getString("MerchantName");
			// Must run before the branch block below, which overwrites merchantName with the
			// branch name.
			merchantBrandName = merchantName;
			merchantSlug = merchant.getString("MerchantSlug");
			if(merchant.has("MerchantWebsite")){
			merchantWebsite = merchant.getString("MerchantWebsite");
						// org.json's getString returns the text "null" for a JSON null, so that
						// text is mapped back to a real null.
						if ((merchantWebsite != null) && (merchantWebsite.equals("null"))){
							merchantWebsite = null;}}
			
			
			userFavourite = merchant.getBoolean("IsUserFavourite");
			if (merchant.has("AverageVote")){
				// BigDecimal.valueOf goes through the double's canonical string form before
				// narrowing to float.
				averageVote = BigDecimal.valueOf(merchant.getDouble("AverageVote")).floatValue();}
				if (merchant.has("TotalVotes")){
				totalVotes = merchant.getInt("TotalVotes");}
				if (merchant.has("TotalBranches")){
				// The count is read from the outer response, and only when the nested merchant
				// object has the key and the outer value is not null.
				if (!response.isNull("TotalBranches")){
					totalBranches = response.getInt("TotalBranches");}}
			Branch[] branches = null;
			// isNull is true for both a missing key and a JSON null, so this block runs only when
			// Branch holds a value.
			if (response.isNull("Branch") == false) {
				branches = new Branch[1];
				if ((response.has("Branch")) && (response.isNull("Branch") == false)) {
					branches[0] = new Branch();
					JSONObject branchObject = response.getJSONObject("Branch");
					branches[0].parseFromJSONV3(branchObject);
					// Taken from the raw branch JSON rather than from the parsed Branch.
					totalOffers = branchObject.getInt("TotalOffers");
					merchantName = branches[0].name;
				}
			}
			OfferInfo info = new OfferInfo();
			info.buildFromJsonV3(response);
			// Passes the branch array whenever the key exists, so a JSON-null Branch hands
			// setBranches a null array.
			if (response.has("Branch")){
				info.setBranches(branches);
			}
			offersInfo = new OfferInfo[1];
			offersInfo[0] = info;
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same flow as buildFromV3PopularOffers, but the branch comes from SavedBranch and total
	 * branches are not read.
	 */
	public void buildFromV3SavedOffers(JSONObject response) {
		try {
			JSONObject merchant = response.getJSONObject("Merchant");
			merchantId = merchant.getInt("MerchantId");
			if (merchant.has("MerchantMedia")) {
				JSONArray merchantMedia = merchant.getJSONArray("MerchantMedia");
				if (merchantMedia != null) {
					for (int i = 0; i < merchantMedia.length(); i++) {
						if (merchantMedia.getJSONObject(i).getString("MediaType").equals("Logo")) {
							merchantLogo =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						} else if (merchantMedia.getJSONObject(i).getString("MediaType").equals("MerchantBanner")) {
							merchantBanner =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						}
					}
				}
			}
			merchantName = merchant.getString("MerchantName");
			merchantBrandName = merchantName;
			merchantSlug = merchant.getString("MerchantSlug");
			
			if(merchant.has("MerchantWebsite")){
				merchantWebsite = merchant.getString("MerchantWebsite");
							if ((merchantWebsite != null) && (merchantWebsite.equals("null"))){
					merchantWebsite = null;}}
			
			
			userFavourite = merchant.getBoolean("IsUserFavourite");
			if (merchant.has("AverageVote")){
				averageVote = BigDecimal.valueOf(merchant.getDouble("AverageVote")).floatValue();}
				if (merchant.has("TotalVotes")){
				totalVotes = merchant.getInt("TotalVotes");}
			Branch[] branches = null;
			if (response.isNull("SavedBranch") == false) {
				branches = new Branch[1];
				if ((response.has("SavedBranch")) && (response.isNull("SavedBranch") == false)) {
					branches[0] = new Branch();
					JSONObject branchObject = response.getJSONObject("SavedBranch");
					branches[0].parseFromJSONV3(branchObject);
					// Unlike the popular-offers path, this count comes from the parsed Branch
					// object.
					totalOffers = branches[0].totalOffers;
					merchantName = branches[0].name;
				}
			}
			OfferInfo info = new OfferInfo();
			info.buildFromJsonV3(response);
			if (response.has("SavedBranch")){
				info.setBranches(branches);
			}
			offersInfo = new OfferInfo[1];
			offersInfo[0] = info;
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reads an offer-details response with AboutMerchant and an optional NearestBranch. Unlike the
	 * other builders, it rethrows JSONException after printing it, so the caller sees the failure.
	 * Fields set before the failing key stay changed.
	 */
	public void buildFromV3OfferDetails(JSONObject response) throws JSONException {
		try {
			JSONObject merchant = response.getJSONObject("Merchant");
			merchantId = merchant.getInt("MerchantId");
			if (merchant.has("MerchantMedia")) {
				JSONArray merchantMedia = merchant.getJSONArray("MerchantMedia");
				if (merchantMedia != null) {
					for (int i = 0; i < merchantMedia.length(); i++) {
						if (merchantMedia.getJSONObject(i).getString("MediaType").equals("Logo")) {
							merchantLogo =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						} else if (merchantMedia.getJSONObject(i).getString("MediaType").equals("MerchantBanner")) {
							merchantBanner =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						}
					}
				}
			}
			merchantName = merchant.getString("MerchantName");
			merchantBrandName = merchantName;
			merchantSlug = merchant.getString("MerchantSlug");
			
			if(merchant.has("MerchantWebsite")){
				merchantWebsite = merchant.getString("MerchantWebsite");
							if ((merchantWebsite != null) && (merchantWebsite.equals("null"))){
					merchantWebsite = null;}}
			
			userFavourite = merchant.getBoolean("IsUserFavourite");
			// Required here: a missing AboutMerchant throws and aborts the rest of the build.
			merchantDescription = merchant.getString("AboutMerchant");
			if (merchant.has("AverageVote")){
				averageVote = BigDecimal.valueOf(merchant.getDouble("AverageVote")).floatValue();}
				if (merchant.has("TotalVotes")){
				totalVotes = merchant.getInt("TotalVotes");}
			Branch[] branches = null;
			JSONObject nearestBranch = null;
			// optJSONObject returns null for a missing key, a JSON null or a value that is not an
			// object, so the branch is parsed only when a real object is present.
			if (response.optJSONObject("NearestBranch") != null) {
				nearestBranch = response.getJSONObject("NearestBranch");
				branches = new Branch[1];
				branches[0] = new Branch();
				branches[0].parseFromJSONV3(nearestBranch);
				totalOffers = nearestBranch.getInt("TotalOffers");

				merchantName = branches[0].name;
			}
			OfferInfo info = new OfferInfo();
			info.buildFromJsonV3(response);
			// setBranches is skipped entirely without a nearest branch, unlike the popular and
			// saved paths.
			if (branches != null) {
				info.setBranches(branches);
			}
			offersInfo = new OfferInfo[1];
			offersInfo[0] = info;
			// When present, this sum replaces the count taken from NearestBranch. For example,
			// OnlineCode 2, OnlineDeal 3 and no OnlineSale give totalOffers 5.
			if (response.has("MerchantOfferCounts")) {
				JSONObject counts = response.getJSONObject("MerchantOfferCounts");
				int count = 0;
				if (counts.has("OnlineCode")) {
					count += counts.getInt("OnlineCode");
				}
				if (counts.has("OnlineDeal")) {
					count += counts.getInt("OnlineDeal");
				}
				if (counts.has("OnlineSale")) {
					count += counts.getInt("OnlineSale");
				}
				totalOffers = count;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads a flat favourites entry with merchant fields at the top level. No offer or branch data
	 * is built, so offersInfo keeps whatever it held before. Unlike the nested builders,
	 * IsUserFavourite is optional here.
	 */
	public void buildFromV3Favourites(JSONObject favouriteJSON) {
		try {
			merchantId = favouriteJSON.getInt("MerchantId");
			if (favouriteJSON.has("MerchantMedia")) {
				JSONArray merchantMedia = favouriteJSON.getJSONArray("MerchantMedia");
				if (merchantMedia != null) {
					for (int i = 0; i < merchantMedia.length(); i++) {
						if (merchantMedia.getJSONObject(i).getString("MediaType").equals("Logo")) {
							merchantLogo =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						} else if (merchantMedia.getJSONObject(i).getString("MediaType").equals("MerchantBanner")) {
							merchantBanner =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						}
					}
				}
			}
			merchantName = favouriteJSON.getString("MerchantName");
			merchantBrandName = merchantName;
			merchantSlug = favouriteJSON.getString("MerchantSlug");

			if (favouriteJSON.has("MerchantWebsite")) {
				merchantWebsite = favouriteJSON.getString("MerchantWebsite");
				if ((merchantWebsite != null) && (merchantWebsite.equals("null"))) {
					merchantWebsite = null;
				}
			}

			if (favouriteJSON.has("IsUserFavourite")) {
				userFavourite = favouriteJSON.getBoolean("IsUserFavourite");
			}
			if (favouriteJSON.has("AverageVote")) {
				averageVote = BigDecimal.valueOf(favouriteJSON.getDouble("AverageVote")).floatValue();
			}
			if (favouriteJSON.has("TotalVotes")) {
				totalVotes = favouriteJSON.getInt("TotalVotes");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a flat offer-history entry. Slug, website and favourite flag are not read. The offer
	 * itself is built with OfferInfo's history parser from the same object.
	 */
	public void buildFromV3History(JSONObject offerHistoryJSON) {
		try {
			merchantId = offerHistoryJSON.getInt("MerchantId");
			if (offerHistoryJSON.has("MerchantMedia")) {
				JSONArray merchantMedia = offerHistoryJSON.getJSONArray("MerchantMedia");
				if (merchantMedia != null) {
					for (int i = 0; i < merchantMedia.length(); i++) {
						if (merchantMedia.getJSONObject(i).getString("MediaType").equals("Logo")) {
							merchantLogo =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						} else if (merchantMedia.getJSONObject(i).getString("MediaType").equals("MerchantBanner")) {
							merchantBanner =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						}
					}
				}
			}
			if (offerHistoryJSON.has("AverageVote")) {
				averageVote = BigDecimal.valueOf(offerHistoryJSON.getDouble("AverageVote")).floatValue();
			}
			if (offerHistoryJSON.has("TotalVotes")) {
				totalVotes = offerHistoryJSON.getInt("TotalVotes");
			}
			merchantName = offerHistoryJSON.getString("MerchantName");
			merchantBrandName = merchantName;

			OfferInfo info = new OfferInfo();
			info.buildFromJsonV3History(offerHistoryJSON);
			offersInfo = new OfferInfo[1];
			offersInfo[0] = info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a nearest-offers item whose offer fields sit under a separate Offer object rather than
	 * at the top level.
	 */
	public void buildFromV3NearestOffers(JSONObject response) {
		try {
			JSONObject merchant = response.getJSONObject("Merchant");
			merchantId = merchant.getInt("MerchantId");
			if (merchant.has("MerchantMedia")) {
				JSONArray merchantMedia = merchant.getJSONArray("MerchantMedia");
				if (merchantMedia != null) {
					for (int i = 0; i < merchantMedia.length(); i++) {
						if (merchantMedia.getJSONObject(i).getString("MediaType").equals("Logo")) {
							merchantLogo =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						} else if (merchantMedia.getJSONObject(i).getString("MediaType").equals("MerchantBanner")) {
							merchantBanner =  merchantMedia.getJSONObject(i).getString("MediaUrl");
						}
					}
				}
			}
			merchantName = merchant.getString("MerchantName");
			merchantBrandName = merchantName;
			merchantSlug = merchant.getString("MerchantSlug");
			
			if(merchant.has("MerchantWebsite"))
			{
				merchantWebsite = merchant.getString("MerchantWebsite");
				if ((merchantWebsite != null) && (merchantWebsite.equals("null"))){
					merchantWebsite = null;
				}
			}
			
			userFavourite = merchant.getBoolean("IsUserFavourite");
			if (merchant.has("AverageVote")){
				averageVote = BigDecimal.valueOf(merchant.getDouble("AverageVote")).floatValue();}
			if (merchant.has("TotalVotes")){
				totalVotes = merchant.getInt("TotalVotes");}
			Branch[] branches = null;
			if (response.isNull("Branch") == false) {
				branches = new Branch[1];
				branches[0] = new Branch();
				JSONObject branchObject = response.getJSONObject("Branch");
				branches[0].parseFromJSONV3(branchObject);
				totalOffers = branchObject.getInt("TotalOffers");
				merchantName = branches[0].name;
			}

			// Required here: a missing Offer key throws, and offersInfo then keeps its previous
			// value.
			JSONObject offer = response.getJSONObject("Offer");
			offersInfo = new OfferInfo[1];
			OfferInfo info = new OfferInfo();
			info.buildFromJsonV3(offer);
			info.setBranches(branches);
			offersInfo[0] = info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public OfferInfo[] getOffersInfo() {
		return offersInfo;
	}

	/**
	 * Builds a new list on each call, empty when offersInfo is null, so changing the list does not
	 * change the stored array.
	 */
	public ArrayList<OfferInfo> getOffersInfoArray() {
		ArrayList<OfferInfo> offers = new ArrayList<OfferInfo>();
		if (offersInfo != null) {
			for (OfferInfo offerInfo : offersInfo) {
				offers.add(offerInfo);
			}
		}
		return offers;
	}

	/**
	 * Returns the first offer with a matching id, or null when none matches.
	 */
	public OfferInfo getOfferById(int offerId) {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			for (OfferInfo offer : offersInfo) {
				if (offer.getId() == offerId) {
					return offer;
				}
			}
		}
		return null;
	}

	public OfferInfo getFirstOffer() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0];
		}
		return null;
	}

	public String getFirstOfferType() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getOfferType();
		}
		return null;
	}

	/**
	 * 0 stands for no offer; the first offer decides what it returns when it has no branch.
	 */
	public int getFirstBranchId() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getFirstBranchId();
		}
		return 0;
	}

	public int getTotalOffersInFirstBranch() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			Branch firstBranch = offersInfo[0].getFirstBranch();
			if (firstBranch != null) {
				return firstBranch.totalOffers;
			}
		}
		return 0;
	}

	/**
	 * Reads the branch array directly and returns 0 when there is no offer or branch, so a true 0
	 * distance cannot be told apart from no branch.
	 */
	public double getFirstBranchDistance() {
		if ((offersInfo != null) && (offersInfo.length > 0) && (offersInfo[0].getBranch() != null) && (offersInfo[0].getBranch().length > 0)) {
			return offersInfo[0].getBranch()[0].distance;
		}
		return 0;
	}

	/**
	 * Returns an empty string rather than null when there is no branch.
	 */
	public String getFirstBranchTownPostCode() {
		if ((offersInfo != null) && (offersInfo.length > 0) && (offersInfo[0].getBranch() != null) && (offersInfo[0].getBranch().length > 0)) {
			return offersInfo[0].getBranch()[0].getTownAndPostCode();
		}
		return "";
	}

	public Branch getFirstBranch() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getFirstBranch();
		}
		return null;
	}

	public String getFirstTitle() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getTitle();
		}
		return null;
	}

	public boolean isFirstExclusive() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isExclusive();
		}
		return false;
	}

	public boolean isFirstReward() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isReward();
		}
		return false;
	}

	public boolean isFirstCommunityCode() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isCommunityCode();
		}
		return false;
	}
	public boolean isFirstSecretCode() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isSecretCode();
		}
		return false;
	}

	public boolean isFirstCompetition() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isCompetition();
		}
		return false;
	}

	public boolean isFirstOnlineCode() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isOnlineCode();
		}
		return false;
	}

	public boolean isFirstCoupon() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].isCoupon();
		}
		return false;
	}

	public int getFirstId() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getId();
		}
		return 0;
	}

	public String getFirstValidTill() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getValidTill();
		}
		return null;
	}

	public String getFirstValidFormatted() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getValidTilldEEEEddMMMMMyyyy();
		}
		return null;
	}

	public String getFeaturedImagePath() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			return offersInfo[0].getFeaturedImagePath();
		} else {
			return null;
		}
	}

	/**
	 * An image counts only when it is flagged as main and its type is GalleryImage. Only the first
	 * offer's media are searched.
	 */
	public boolean hasFirstOfferMainImage() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			if ((offersInfo[0].getMedias() != null) && (offersInfo[0].getMedias().length > 0)) {
				for (OfferMedia offerMedia : offersInfo[0].getMedias()) {
					if ((offerMedia.isMainImage()) && (offerMedia.getType().equals("GalleryImage"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same match as hasFirstOfferMainImage and returns the first match's absolute path,
	 * or null.
	 */
	public String getFirstMainImage() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			if ((offersInfo[0].getMedias() != null) && (offersInfo[0].getMedias().length > 0)) {
				for (OfferMedia offerMedia : offersInfo[0].getMedias()) {
					if ((offerMedia.isMainImage()) && (offerMedia.getType().equals("GalleryImage"))) {
						return offerMedia.getAbsoluteMediaPath();
					}
				}
			}
		}
		return null;
	}

	/**
	 * True only when the first offer's domain id equals 8; false otherwise, including when there
	 * are no offers.
	 */
	public boolean isFirstOfferVodafone() {
		if ((offersInfo != null) && (offersInfo.length > 0)) {
			if (offersInfo[0].getOfferDomainID() == 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the caller's array reference as is.
	 */
	public void setOffersInfo(OfferInfo[] offersInfo) {
		this.offersInfo = offersInfo;
	}

	/**
	 * Changes the caller's OfferInfo objects in place, and they all share one one-element branch
	 * array, so a later change to that array shows in every offer.
	 */
	public void setOffersInfo(OfferInfo[] offersInfo, Branch selectedBranch) {
		Branch[] branch = new Branch[1];
		branch[0] = selectedBranch;
		for (int i = 0; i < offersInfo.length; i++) {
			offersInfo[i].setBranches(branch);
		}
		this.offersInfo = offersInfo;
	}

	/**
	 * Passes its text to L.d, then calls showInfo on each non-null media and offer entry.
	 */
	public void showInfo() {
		L.d("Merchant", "VenueInfo", "TradingName: " + merchantName + " VenueID: " + merchantId + " TotalOffers: "
				+ totalOffers + " TotalBranches: " + totalBranches + " Favorite: " + userFavourite + " Url: "
				+ merchantWebsite);
		L.d("Merchant", "VenueInfo", "Description: " + merchantDescription);

		if (medias != null) {
			for (OfferMedia media : medias) {
				if (media != null) {
					media.showInfo();
				}
			}
		}

		if (offersInfo != null) {
			for (OfferInfo info : offersInfo) {
				if (info != null) {
					info.showInfo();
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match readFromParcel exactly, since Parcel values carry no names. The
	 * boolean is written as byte 1 or 0. writeTypedArray also records a null array, which
	 * createTypedArray reads back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(merchantName);
		dest.writeString(merchantWebsite);
		dest.writeString(merchantDescription);
		dest.writeString(merchantLogo);
		dest.writeString(merchantBanner);
		dest.writeString(merchantSlug);
		dest.writeString(merchantBrandName);
		dest.writeByte((byte) (userFavourite ? 1 : 0));
		dest.writeInt(merchantId);
		dest.writeInt(totalBranches);
		dest.writeInt(totalOffers);
		dest.writeInt(totalVotes);
		dest.writeFloat(averageVote);
		dest.writeTypedArray(medias, flags);
		dest.writeTypedArray(offersInfo, flags);
	}

	public void readFromParcel(Parcel in) {
		merchantName = in.readString();
		merchantWebsite = in.readString();
		merchantDescription = in.readString();
		merchantLogo = in.readString();
		merchantBanner = in.readString();
		merchantSlug = in.readString();
		merchantBrandName = in.readString();
		// Only byte 1 reads back as true, matching the 1 or 0 written by writeToParcel.
		userFavourite = in.readByte() == 1;
		merchantId = in.readInt();
		totalBranches = in.readInt();
		totalOffers = in.readInt();
		totalVotes = in.readInt();
		averageVote = in.readFloat();
		medias = in.createTypedArray(OfferMedia.CREATOR);
		offersInfo = in.createTypedArray(OfferInfo.CREATOR);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild Merchant objects and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
		@Override
		public Merchant createFromParcel(Parcel in) {
			return new Merchant(in);
		}

		@Override
		public Merchant[] newArray(int size) {
			return new Merchant[size];
		}
	};
}
