package com.jalritix.android.list.items;

import android.content.Context;

import com.android.core.items.ChildItem;
import com.android.core.items.OfferInfo;
import com.android.core.items.OfferMedia;
import com.android.core.items.Venue;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class to generate the venues list element
 */
public class ExpandingListItem {

	/**
	 * Special msg for close the parent expanding part of item
	 */
	public static final int CLOSE_PARENT = 2;

	/**
	 * MAX NUMBER OF CARACTERS
	 */
	public static final int MAX_NUMBER_CARACTERS = 34;

	/**
	 * Msg to handle for the image
	 */
	public static final int HANDLER_IMAGE = 1;

	/**
	 * Whether the first offer is an online code
	 */
	public boolean isOnlineCode = false;

	/**
	 * Whether the first offer is a competition
	 */
	public boolean isCompetition = false;

	/**
	 * Whether the first offer is a coupon
	 */
	public boolean isCoupon = false;

	/**
	 * On activity, uses id to position views
	 */
	private int id;

	/**
	 * Id indicating if the main part of item is expanded
	 */
	private boolean expanded = false;

	/**
	 * Venue offer
	 */
	private ChildItem[] childItems;

	/**
	 * Venue trading name
	 */
	private String tradingName;

	/**
	 * Branch trading name
	 */
	private String branchTradingName;

	/**
	 * Something like {town} {postcode} {genre}
	 */
	private String parentDistance = "";

	/**
	 * Title of the first offer, or the number of offers
	 */
	private String parentOfferTitle;

	/**
	 * If is available or no
	 */
	private boolean available;

	/**
	 * SELECTED BRANCH ID
	 */
	private int branchId = 0;

	/**
	 * Hel for set loading text
	 */
	private String loadingText;

	/**
	 * Offer type
	 */
	private int offerType = 0;

	/**
	 * Current category ID
	 */
	private int categoryId = 0;

	/**
	 * Category offer type
	 */
	private int catOfferType = 0;

	/**
	 * Offer domain ID of the first offer
	 */
	private int offerDomainId = 0;

	/**
	 * Distance to the first branch
	 */
	private double distance;

	/**
	 * Activity context
	 */
	private Context ctx;

	/**
	 * Venue that contains branches,offers...
	 */
	private Venue venue;

	/**
	 * To show just venue logo or venue and branch logo
	 */
	private String venueLogoPath;

	/**
	 * To show just venue logo or venue and branch logo
	 */
	private String branchLogoPath;

	/**
	 * Image offer
	 */
	private String offerLogoPath;

	/**
	 * Path of image to show
	 */
	private String imagePath;

	/**
	 * Offer main image
	 */
	private String mainImagePath;

	/**
	 * Currency of the first offer
	 */
	private String currency;

	/**
	 * Requested sorting by user
	 */
	private int sortBy;

	/**
	 * Indicates if we're showing search results
	 */
	private boolean searchMode;

	/**
	 * First part of the first branch's postcode (up to the first space)
	 */
	private String postcode;

	/**
	 * Town of the first branch
	 */
	private String town;

	/**
	 * To create a list item
	 * 
	 * @param context Activity context
	 * @param venue Venue that contains branches,offers...
	 * @param catOfferType Category offer type
	 * @param sortBy Requested sorting by user
	 * @param isSearchMode Indicates if we're showing search results
	 */
	public ExpandingListItem(Context context, Venue venue, boolean isSearchMode, int catOfferType, int sortBy) {
		this.ctx = context;
		this.venue = venue;
		this.searchMode = isSearchMode;
		venueLogoPath = venue.getVenueImagePath();
		branchLogoPath = venue.getBranchImagePath();
		offerLogoPath = venue.getImagePath();
		loadingText = context.getString(R.string.ListItemLoading);
		// This runs before the venue null checks below, so the venue and its first offer must not
		// be null here.
		currency = venue.getFirstOffer().getCurrency();
		this.categoryId = Settings.category;
		this.catOfferType = catOfferType;
		this.sortBy = sortBy;
		if (venue != null && venue.getOffersInfo() != null && venue.getOffersInfo().length > 0) {
			isOnlineCode = venue.getOffersInfo()[0].isOnlineCode();
			isCompetition = venue.getOffersInfo()[0].isCompetition();
			isCoupon = venue.getOffersInfo()[0].isCoupon();
			offerType = venue.getOffersInfo()[0].getOfferType();
			setMainImage(ctx, venue.getOffersInfo()[0].getMedias());
		}
		if (venue != null && venue.getTotalBranches() > 0 && venue.getFirstBranch() != null) {
			distance = venue.getFirstBranch().getDistance();
			town = venue.getFirstBranch().getTown();
			postcode = venue.getFirstBranch().getPostCode();
			// Only the part before the first space is kept, e.g. "AB1 2CD" becomes "AB1".
			if (postcode != null && postcode.contains(" ")) {
				postcode = postcode.substring(0, postcode.indexOf(" "));
			}
		}
		// These must run after the fields above are set. The logo, title and location text read
		// town, postcode, isCoupon and sortBy.
		initLogo();
		initTradingName();
		initParentOfferTitle();
		initParentDistance();
		initParentBranchId();
	}

	/**
	 * Distance to the first branch
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * Method for init the correct logo image
	 */
	private void initLogo() {
		// The branch logo is used only for coupons, with a branch logo present, when not in
		// single-offer sort or in search mode. Otherwise the venue logo is used.
		if ((!Utils.isSingleOffer(sortBy) || searchMode) && branchLogoPath != null && isCoupon) {
			imagePath = branchLogoPath;
		} else {
			imagePath = venueLogoPath;
		}

		// With no offer image, the offer logo falls back to the chosen venue or branch logo.
		if (offerLogoPath == null) {
			offerLogoPath = imagePath;
		}
	}

	/**
	 * Set the image that must be used as background based on data
	 * 
	 * @param ctx Activity context
	 * @param medias Array of OfferMedia
	 */
	private void setMainImage(Context ctx, OfferMedia[] medias) {
		if (medias != null) {
			for (OfferMedia media : medias) {
				// Only main images of media type 49 count. When several match, the last one wins.
				if (media.isMainImage() && media.getType() == 49) {
					mainImagePath = media.getAbsoluteMediaPath();
				}
			}
		}
	}

	/**
	 * Return the offer saving
	 * 
	 * @return the saving
	 */
	public double getSaving() {
		return venue.getFirstTotalSaving();
	}

	/**
	 * Return the discount value of the first offer
	 * 
	 * @return the discount value
	 */
	public double getDiscount() {
		return venue.getFirstDiscountValue();
	}

	/**
	 * Return # of offers in this Venue
	 * 
	 * @return number of offers in this Venue
	 */
	public int getOfferCount() {
		return venue.getTotalOffers();
	}

	/**
	 * Return if the website is mobile friendly
	 * 
	 * @return a boolean indicating whether the website is mobile friendly
	 */
	public boolean isMobileFriendly() {
		return venue.isHasMobileFriendlyWebsite();
	}

	/**
	 * Return if our campaign is cherry campaign
	 * 
	 * @return a boolean indicating if we are on a cherry point campaign
	 */
	public boolean isCherryPoints() {
		return venue.getFirstLoyaltyPoints() > 0;
	}

	/**
	 * Get the venue
	 * 
	 * @return the venue
	 */
	public Venue getVenue() {
		return venue;
	}

	/**
	 * Get the venues images
	 * 
	 * @return the URL
	 */
	public String getBranchVenueImagePath() {
		return Utils.getImagePath(null, imagePath, null, ctx, Constants.LOGO);
	}

	/**
	 * Return offer image path
	 * @return image path
	 */
	public String getOfferImagePath() {
		return Utils.getImagePath(null, offerLogoPath, null, ctx, Constants.LOGO);
	}


	/**
	 * Return full image path
	 * @return full image path
	 */
	public String getMainImagePath() {
		return Utils.getImagePath(null, mainImagePath, null, ctx, 0);
	}

	/**
	 * Get the ID of item in list
	 * @return the ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the ID of the item in list
	 * @param id the ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * BOOL indicating if the item is openned or closed
	 * @return a BOOL indicating if item is expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Set to true the expanded part of item
	 * @param expanded true to active
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Get the discount type for the offer
	 * @return the discount type
	 */
	public int getDiscountType() {
		// With no offers, the default value 0 is returned.
		return venue.getOffersInfo().length > 0 ? venue.getOffersInfo()[0].getDiscountType() : 0;
	}

	/**
	 * Return currency of offer
	 * @return currency of offer
	 */
	public String getCurrency() {
		return currency;
	}	

	/**
	 * Get the offer type of the first offer
	 * @return the offer type
	 */
	public int getOfferType() {
		return offerType;
	}

	/**
	 * Boolean indicating if we have a main image for this offer
	 * @return Boolean indicating if we have a main image for this offer
	 */
	public boolean hasMainImage() {
		return mainImagePath != null;
	}

	/**
	 * Method for set the tradding name of item
	 */
	private void initTradingName() {
		if (venue.getFirstBranch() != null) {
			branchTradingName = venue.getFirstBranch().getCorrectVenueName();
		}
		tradingName = venue.getTradingName();
	}

	/**
	 * Get the trading name (the trading name of parent)
	 * @return the trading name (the trading name of parent) 
	 */
	public String getParentTradingName() {
		return tradingName;
	}

	/**
	 * Get the branch name
	 * 
	 * @return The trading name of the branch
	 */
	public String getParentBranchTradingName() {
		return branchTradingName;
	}

	/**
	 * Method to init parent title
	 */
	private void initParentOfferTitle() {
		OfferInfo[] offers = venue.getOffersInfo();
		// With no offers, the title is empty and available stays false.
		if (offers.length > 0) {
			parentOfferTitle = offers[0].getTitle();
			if (offers[0].isAvailable()) {
				available = true;
			} else {
				available = false;
			}
			offerDomainId = offers[0].getOfferDomains();
		} else {
			parentOfferTitle = "";
		}
		// With more than one offer, outside single-offer sort or in search mode, the title becomes
		// a count, e.g. "3 offers".
		if (venue.getTotalOffers() > 1 && (!Utils.isSingleOffer(sortBy) || searchMode)) {
			parentOfferTitle = venue.getTotalOffers() + " " + ctx.getResources().getString(R.string.ActMain_txt_offers);
		}
	}

	/**
	 * return the parent title
	 * @return the parent title
	 */
	public String getParentTitle() {
		return parentOfferTitle;
	}

	/**
	 * Check if parent offer is available
	 * @return if parent offer is available
	 */
	public boolean isParentAvailable() {
		return available;
	}

	/**
	 * Build the location text from town, postcode and venue genre
	 */
	private void initParentDistance() {
		OfferInfo[] offers = venue.getOffersInfo();
		if (offers.length > 0) {
			// A town of "null" is skipped the same as an empty one, since it can come through as
			// text.
			if (town != null && !town.equals("") && !town.equals("null")) {
				parentDistance = town;
			}
			if (postcode != null && !postcode.equals("") && !postcode.equals("null")) {
				if (parentDistance.length() > 0) {
					parentDistance = parentDistance + " " + postcode;
				}else{
					parentDistance = postcode;
				}
			}
			// The parts are joined as "town postcode - genre", and each part that is missing is
			// left out.
			if (!"".equals(venue.getVenueGenre())) {
				if (parentDistance.length() > 0) {
					parentDistance = parentDistance + " - " + venue.getVenueGenre();
				}else{
					parentDistance = venue.getVenueGenre();
				}
			}
		} else {
			parentDistance = "";
		}
	}

	/**
	 * Get parent distance
	 * @return  parent distance
	 */
	public String getParentDistance() {
		return parentDistance;
	}

	/**
	 * Get parent offer domain ID
	 * @return parent offer domain ID
	 */
	public int getParentOfferDomainId() {
		return offerDomainId;
	}
	
	/**
	 * Check if the parent offer belongs to the Vodafone domain
	 * @return if the parent offer is a Vodafone offer
	 */
	public boolean isParentOfferVodafone() {
		return offerDomainId==8;
	}

	/**
	 * Get from venue the distance of eatch offer
	 * @return distance in text format
	 */
	public String getDistanceOffer() {
		String ret;

		DecimalFormat dec = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
		dec.applyPattern("#0.00");

		String dist_str = dec.format(distance);
		// A distance that rounds to zero shows nothing. The check compares against zero formatted
		// with the same locale format.
		if (dec.format(0d).equals(dist_str) || dist_str.length() == 0) {
			ret = "";
		} else {
			// Settings.unit indexes short_unit_list and must lie inside that array.
			ret = dec.format(distance) + " " + ctx.getResources().getStringArray(R.array.short_unit_list)[Settings.unit];
		}
		return ret;
	}

	/**
	 * Initialize parent information
	 */
	private void initParentBranchId() {
		// Sort mode 230 and search results use no branch
		if (Settings.sort_by == 230 || searchMode) {
			branchId = 0;
		} else {
			if (venue.getTotalBranches() > 0 && venue.getFirstBranch() != null) {
				branchId = venue.getFirstBranchId();
			}
		}
	}

	/**
	 * Get parent branch ID
	 * @return parent branch ID
	 */
	public int getBranchId() {
		return branchId;
	}	

	/**
	 * Get the total purchase count of the first offer
	 */
	public int getTotalPurchaseCount() {
		OfferInfo[] offers = venue.getOffersInfo();
		if (offers.length > 0) {
			return offers[0].getTotalPurchaseCount();
		}
		return 0;
	}

	/**
	 * Get the first offer Price
	 */
	public double getPrice() {
		OfferInfo[] offers = venue.getOffersInfo();
		if (offers.length > 0) {
			return offers[0].getPrice();
		}
		return 0d;
	}

	/**
	 * Get the first offer price with currency
	 */
	public String getPriceWithCurrency(NumberFormat currencyFormatter) {
		OfferInfo[] offers = venue.getOffersInfo();
		if (offers.length > 0) {
			return offers[0].getPriceWithCurrency(currencyFormatter);
		}
		return "";
	}

	/**
	 * Get the first offer OldPrice
	 */
	public double getOldPrice() {
		OfferInfo[] offers = venue.getOffersInfo();
		if (offers.length > 0) {
			return offers[0].getOldPrice();
		}
		return 0d;
	}

	/**
	 * Get the first offer OldPrice with currency
	 */
	public String getOldPriceWithCurrency(NumberFormat currencyFormatter) {
		OfferInfo[] offers = venue.getOffersInfo();
		if (offers.length > 0) {
			return offers[0].getOldPriceWithCurrency(currencyFormatter);
		}
		return "";
	}

	/**
	 * Get child offer ID
	 * @param childPos Position of the child
	 * @return the ID of the child offer
	 */
	public int getChildOfferID(int childPos) {
		// Like the child getters below, a position outside childItems gives a default value: 0,
		// false or loadingText. Negative positions are not guarded.
		return (childItems != null && childItems.length > childPos) ? childItems[childPos].getOfferId() : 0;
	}

	/**
	 * Check if child is available
	 * @param childPos Position of the child
	 * @return if child offer is available
	 */
	public boolean isChildAvailable(int childPos) {
		return (childItems != null && childItems.length > childPos) ? childItems[childPos].isAvailable() : false;
	}

	/**
	 * Check if this offer is an online code
	 * 
	 * @param childPosition
	 *            of the child
	 * @return true if it is an online code, false otherwise
	 */
	public boolean isChildOnlineCode(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].isOnlineCode() : false;
	}

	/**
	 * Check if this offer is a competition
	 * 
	 * @param childPosition
	 *            of the child
	 * @return true if it is a competition, false otherwise
	 */
	public boolean isChildCompetition(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].isCompetition() : false;
	}

	/**
	 * Check if this offer is a coupon
	 * 
	 * @param childPosition
	 *            of the child
	 * @return true if it is a coupon, false otherwise
	 */
	public boolean isChildCoupon(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].isCoupon() : false;
	}

	/**
	 * Get the title of the child offer
	 * @param childPosition
	 *            of the child
	 * @return child offer title
	 */
	public String getChildTitle(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].getOfferTitle() : loadingText;
	}

	/**
	 * Get the currency sign for the child offer
	 * 
	 * @return the currency sign
	 */
	public String getChildCurrency(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].getOfferCurrencySign() : loadingText;
	}

	/**
	 * Get the discount type for the offer
	 * 
	 * @param childPosition
	 *            Position of the child
	 * @return the discount type
	 */
	public int getChildDiscountType(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].getDiscountType() : 0;
	}

	/**
	 * Get the offer type for child
	 * 
	 * @param childPosition
	 *            Position of the child
	 * @return the type
	 */
	public int getChildOfferType(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].getOfferTypeFlags() : 0;
	}

	/**
	 * Get the offer SAVING for child
	 * 
	 * @param childPosition
	 *            Position of the child
	 * @return the saving
	 */
	public double getChildSaving(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].getSaving() : 0;
	}

	/**
	 * Get the offer DISCOUNT VALUE for child
	 * 
	 * @param childPosition
	 *            Position of the child
	 * @return the discount value
	 */
	public double getChildDiscountValue(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].getDiscountValue() : 0;
	}

	/**
	 * Check if the child offer is time sensitive
	 * 
	 * @param childPosition
	 *            Position of the child
	 * @return if the child offer is time sensitive
	 */
	public boolean isChildTimeSensitive(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].isTimeSensitve() : false;
	}

	/**
	 * Get the total of children offer
	 * 
	 * @return the number of children
	 */
	public int getChildCount() {
		return childItems != null ? childItems.length : 0;
	}

	public boolean isChildVodafoneOffer(int childPosition) {
		return (childItems != null && childItems.length > childPosition) ? childItems[childPosition].isVodafoneOffer() : false;
	}

}
