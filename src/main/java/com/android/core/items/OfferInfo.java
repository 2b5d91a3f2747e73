/*
 * Holds one offer read from a server JSON object, works out its original price and savings from
 * the discount, and carries the whole offer between Android components as a Parcelable.
 * buildFromJson fills every scalar field plus the media, term, instruction and download arrays;
 * branches arrive only through setBranches or a parcel. The three formatted-price strings are
 * cached on the first getter call and also travel through the parcel. writeToParcel and
 * readFromParcel must write and read fields in exactly the same order. cleanObject drops strings
 * and child arrays once the offer is no longer shown.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.CoreConstants;
import com.android.core.general.L;
import com.base.android.library.utils.BaseUtils;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are protected, so subclasses in this package can fill them directly instead of going
 * through buildFromJson.
 */
public class OfferInfo implements Parcelable {

    protected int promotionType;
    protected int discountType;
    protected double discountValue;
    protected long offerDownloadId;
    protected String title;
    protected String currency;
    protected int id;
    protected double price;
    protected int offerTimesBitValue;
    protected int offerDaysBitValue;
    protected int offerMonthsBitValue;
    protected int usageLeft;
    protected boolean allowUnlimitedUsage;
    protected boolean isOfferValid;
    protected double oldPrice;
    protected boolean reservationRequired;
    protected boolean callToRedeem;
    protected boolean addRandomCode;
    protected boolean isLimitedRedemption;
    protected boolean isBookmarked;
    protected boolean isOfferInCloud;
    protected boolean userCanUse; // can see
    protected double totalSavings;
    protected int offerDomains;
    protected int totalBranches;
    protected String phoneForRedemption;
    protected String offerSourceName;
    protected String validTill;
    protected String validFrom;
    protected String vetoedDomain;
    protected int vetoedDomainId;
    protected String offerCode;
    protected String codeMessage;
    /**
     * Starts as an empty string so getHighlights returns non-null on a fresh object; cleanObject
     * later sets it to null.
     */
    protected String highlights = "";
    protected int offerType;
    protected long expiresOn;

    /**
     * Filled from the required OfferMediaList key, so after a successful buildFromJson it is never
     * null, though it may have zero length.
     */
    protected OfferMedia medias[];
    /**
     * Stays null when OfferTerms is absent or not a JSON array.
     */
    protected OfferTerm terms[];
    protected OfferInstruction instructions[];
    /**
     * Stays null both when DownloadList is missing and when it is empty, so index-based download
     * getters must null-check rather than rely on a zero-length array.
     */
    protected Download downloads[];
    /**
     * Not touched by buildFromJson; only setBranches or readFromParcel assign it, so it is null
     * for an offer that was only parsed.
     */
    protected Branch branches[];
    protected boolean generateCodeOnServer;
    protected int dataShareStatus;
    protected int codeProvider;
    protected long offerStartDate;
    protected long purchaseEnd;
    protected String venue = "";
    private int totalPurchaseCount;
    protected int loyaltyScheme;
    protected int loyaltyPoints;
    private int maxBids;

    /**
     * Lazily cached display strings; null means not yet formatted. Once set, the getters return
     * the cached text whatever formatter a later caller passes.
     */
    protected String priceWithCurreny = null;
    protected String oldPriceWithCurrency = null;
    protected String totalSavingsWithCurrency = null;

    public OfferInfo() {
    }

    /**
     * Used by CREATOR; reads fields in the order writeToParcel wrote them.
     */
    public OfferInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Most keys are read with get*, so a missing or mistyped required key throws JSONException
     * partway through, leaving fields assigned before that point with their new values. Only
     * DataShareStatus, OfferStartDate, VetoedDomainId, VoucherCodeProvider, the three list keys
     * after OfferMediaList and the loyalty keys are optional.
     */
    public void buildFromJson(JSONObject jsonObject) throws JSONException {

        id = jsonObject.getInt("OfferID");
        // The domain arrives as a number but is stored as its decimal text, e.g. 12 becomes "12".
        vetoedDomain = String.valueOf(jsonObject.getInt("VetoedDomain"));
        offerDomains = jsonObject.getInt("OfferDomains");
        price = jsonObject.getDouble("OfferCost");
        offerTimesBitValue = jsonObject.getInt("OfferTimesBitValue");
        offerDaysBitValue = jsonObject.getInt("OfferDaysBitValue");
        offerMonthsBitValue = jsonObject.getInt("OfferMonthsBitValue");
        promotionType = jsonObject.getInt("PromotionType");
        totalBranches = jsonObject.getInt("TotalBranches");
        usageLeft = jsonObject.getInt("UsageLeft");
        offerType = jsonObject.getInt("OfferTypeFlags");
        discountType = jsonObject.getInt("DiscountType");
        maxBids = jsonObject.getInt("MaxBids");
        totalPurchaseCount = jsonObject.getInt("TotalPurchaseCount");
        // A missing status falls back to 0 rather than keeping a previous value.
        if (jsonObject.has("DataShareStatus")) {
            dataShareStatus = jsonObject.getInt("DataShareStatus");
        } else {
            dataShareStatus = 0;
        }
        title = jsonObject.getString("OfferTitle");
        currency = jsonObject.getString("CurrencySign");
        offerCode = jsonObject.getString("OfferCode");
        codeMessage = jsonObject.getString("OfferCodeMessage");
        venue = jsonObject.getString("AboutCompany");
        highlights = jsonObject.getString("Highlights");
        // The pipe-to-dash replacement runs before the null check; a JSON null read through
        // getString comes back as the text "null", which is then mapped to an empty string.
        highlights = highlights.replace("|", "-");
        if (highlights.equals("null")) {
            highlights = "";
        }
        if (venue.equals("null")) {
            venue = "";
        }
        phoneForRedemption = jsonObject.getString("PhoneNumberForRedemption");
        // Unlike highlights and venue, a null source name becomes a Java null, so callers must
        // null-check this getter.
        if (jsonObject.getString("OfferSourceName").equals("null")) {
            offerSourceName = null;
        } else {
            offerSourceName = jsonObject.getString("OfferSourceName");
        }
        // With no expiry, expiresOn is 0 and validTill is null; getTimeLeft and hasExpire then
        // work from epoch zero.
        if (!jsonObject.getString("ExpiresOn").equals("null")) {
            expiresOn = BaseUtils.convertDateStringToLong(jsonObject.getString("ExpiresOn"));
            validTill = BaseUtils.convertDateStringToDDMMYY(jsonObject.getString("ExpiresOn"));
        } else {
            expiresOn = 0;
            validTill = null;
        }
        // When the key is absent, offerStartDate and validFrom keep whatever they held before,
        // which is 0 and null on a fresh object.
        if (jsonObject.has("OfferStartDate")) {
            if (!jsonObject.getString("OfferStartDate").equals("null")) {
                offerStartDate = BaseUtils.convertDateStringToLong(jsonObject.getString("OfferStartDate"));
                validFrom = BaseUtils.convertDateStringToDDMMYY(jsonObject.getString("OfferStartDate"));
            } else {
                offerStartDate = 0;
                validFrom = null;
            }
        }

        // Optional; an absent key leaves the previous value.
        if (jsonObject.has("VetoedDomainId")) {
            vetoedDomainId = jsonObject.getInt("VetoedDomainId");
        }

        isOfferValid = (jsonObject.getBoolean("IsOfferValid"));
        userCanUse = (jsonObject.getBoolean("UserCanUse"));
        allowUnlimitedUsage = (jsonObject.getBoolean("AllowUnlimitedUsage"));
        isOfferInCloud = (jsonObject.getBoolean("IsOfferInCloud"));
        addRandomCode = (jsonObject.getBoolean("AddRandomCode"));
        callToRedeem = (jsonObject.getBoolean("CallToRedeemOffer"));
        isBookmarked = (jsonObject.getBoolean("IsBookmarked"));
        isLimitedRedemption = (jsonObject.getBoolean("IsLimitedRedemption"));
        reservationRequired = (jsonObject.getBoolean("ReservationRequired"));
        generateCodeOnServer = jsonObject.getBoolean("GenerateCodeOnServer");
        if (jsonObject.has("VoucherCodeProvider")) {
            codeProvider = jsonObject.getInt("VoucherCodeProvider");
        }

        // After this switch, discountValue always holds a percentage for both handled types. Any
        // other discountType leaves oldPrice and totalSavings at their earlier values, 0 on a
        // fresh object.
        discountValue = jsonObject.getDouble("DiscountValue");
        switch (discountType) {
            // percentage discount
            case CoreConstants.PERCENTAGE:
                // price is the already discounted price. Example: price 60 with a 40 percent
                // discount gives 100 * 60 / 60 = 100, so the savings are 40. A discountValue of
                // 100 divides by zero, which in double arithmetic gives Infinity instead of
                // throwing.
                oldPrice = 100.0 * price / (100.0 - discountValue);
                totalSavings = oldPrice - price;
                break;
            // fixed amount discount
            case CoreConstants.CASH_VALUE:
                // Here discountValue is a cash amount. Example: price 30 and discount 10 give
                // oldPrice 40 and savings 10, and discountValue is then rewritten to (1 - 30/40) *
                // 100 = 25 percent.
                oldPrice = price
                        + discountValue;
                totalSavings = discountValue;
                discountValue = (1 - price / oldPrice) * 100;
                break;
        }

        // PurchaseEnd is required and is passed straight to the date converter with no check for
        // the text "null".
        purchaseEnd = BaseUtils.convertDateStringToLong(jsonObject.getString("PurchaseEnd"));

        offerDownloadId = jsonObject.getLong("OfferDownloadID");
        // Required key; each element is cast to JSONObject, so a non-object entry raises
        // ClassCastException rather than JSONException.
        JSONArray mediaArray = jsonObject.getJSONArray("OfferMediaList");
        medias = new OfferMedia[mediaArray.length()];
        for (int i = 0; i < mediaArray.length(); i++) {
            OfferMedia media = new OfferMedia();
            media.parseFromJson((JSONObject) mediaArray.get(i));
            medias[i] = media;
        }

        // optJSONArray returns null for a missing key or a non-array value, so either case skips
        // the block and terms keeps its previous value.
        if (jsonObject.optJSONArray("OfferTerms") != null) {
            JSONArray offerTerms = jsonObject.getJSONArray("OfferTerms");
            terms = new OfferTerm[offerTerms.length()];
            for (int i = 0; i < offerTerms.length(); i++) {
                OfferTerm term = new OfferTerm();
                // Each term is a plain string in the JSON, wrapped into an OfferTerm description.
                term.setDescription(offerTerms.getString(i));
                terms[i] = term;
            }
        }

        if (jsonObject.optJSONArray("OfferInstructions") != null) {

            JSONArray offerInstructions = jsonObject.getJSONArray("OfferInstructions");

            if (offerInstructions != null) {
                instructions = new OfferInstruction[offerInstructions.length()];
                for (int i = 0; i < offerInstructions.length(); i++) {
                    OfferInstruction instruction = new OfferInstruction();
                    instruction.setDescription(offerInstructions.getString(i));
                    instructions[i] = instruction;
                }
            }
        }

        if (jsonObject.optJSONArray("DownloadList") != null) {
            JSONArray downloadsInfo = jsonObject.getJSONArray("DownloadList");
            // An empty list deliberately leaves downloads null rather than creating a zero-length
            // array.
            if (downloadsInfo.length() > 0) {
                downloads = new Download[downloadsInfo.length()];
                for (int i = 0; i < downloadsInfo.length(); i++) {
                    Download info = new Download();
                    info.buildFromJson(downloadsInfo.getJSONObject(i));
                    downloads[i] = info;
                }
            }
        }

        // Both loyalty values are optional and keep their previous values when absent.
        if (jsonObject.has("LoyaltyScheme")) {
            loyaltyScheme = jsonObject.getInt("LoyaltyScheme");
        }

        if (jsonObject.has("LoyaltyPoints")) {
            loyaltyPoints = jsonObject.getInt("LoyaltyPoints");
        }
    }

    /**
     * Returns null both when branches were never set and when the array is empty.
     */
    public Branch getFirstBranch() {
        if (branches != null && branches.length > 0) {
            return branches[0];
        }
        return null;
    }

    /**
     * Invalid offers are rejected first. Otherwise 127 minus the day mask gives the seven-bit
     * complement of the days the offer sets, e.g. a mask of 127 passes 0. The offer is unavailable
     * if BaseUtils.checkAvailable reports true for that complement, if checkHourBitValue reports
     * true for the time mask, or if usageLeft is 0 or less while unlimited usage is off.
     */
    public boolean isAvailable() {
        if (!isOfferValid) {
            return false;
        }

        // weekday List
        return !(BaseUtils.checkAvailable(127 - offerDaysBitValue, 7) ||
                BaseUtils.checkHourBitValue(offerTimesBitValue) ||
                !(getUsageLeft() > 0 || allowUnlimitedUsage));
    }

    public boolean isAllowUnlimitedUsage() {
        return allowUnlimitedUsage;
    }

    public boolean isOfferValid() {
        return isOfferValid;
    }

    public boolean isReservationRequired() {
        return reservationRequired;
    }

    public boolean isCallToRedeem() {
        return callToRedeem;
    }

    public boolean isAddRandomCode() {
        return addRandomCode;
    }

    public void setAddRandomCode(boolean addRandomCode) {
        this.addRandomCode = addRandomCode;
    }

    public boolean isLimitedRedemption() {
        return isLimitedRedemption;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public boolean isOfferInCloud() {
        return isOfferInCloud;
    }

    public void setOfferInCloud(boolean isOfferInCloud) {
        this.isOfferInCloud = isOfferInCloud;
    }

    public boolean isUserCanUse() {
        return userCanUse;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Formats price with the caller's NumberFormat, then trims it through
     * getFormattedPriceNoZeros. Only the first call formats; the result is also restored from a
     * parcel.
     */
    public String getPriceWithCurrency(NumberFormat globalCurrencyFormatter) {

        if (priceWithCurreny != null) {
            return priceWithCurreny;
        } else {
            priceWithCurreny = BaseUtils.getFormattedPriceNoZeros(globalCurrencyFormatter.format(price));
        }

        return priceWithCurreny;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    /**
     * Same caching as getPriceWithCurrency, applied to oldPrice as derived in buildFromJson.
     */
    public String getOldPriceWithCurrency(NumberFormat globalCurrencyFormatter) {

        if (oldPriceWithCurrency != null) {
            return oldPriceWithCurrency;
        } else {
            oldPriceWithCurrency = BaseUtils.getFormattedPriceNoZeros(globalCurrencyFormatter.format(oldPrice));
        }

        return oldPriceWithCurrency;
    }

    public int getId() {
        return id;
    }

    public int getOfferDaysBitValue() {
        return offerDaysBitValue;
    }

    public int getOfferMonthsBitValue() {
        return offerMonthsBitValue;
    }

    public int getUsageLeft() {
        return usageLeft;
    }

    public double getTotalSavings() {
        return totalSavings;
    }

    /**
     * Same caching as the other price getters, applied to totalSavings.
     */
    public String getTotalSavingsCurrency(NumberFormat globalCurrencyFormatter) {

        if (totalSavingsWithCurrency != null) {
            return totalSavingsWithCurrency;
        } else {
            totalSavingsWithCurrency = BaseUtils.getFormattedPriceNoZeros(globalCurrencyFormatter.format(totalSavings));
        }
        return totalSavingsWithCurrency;
    }

    public long getOfferDownloadId() {
        return offerDownloadId;
    }

    public void setOfferDownloadId(long offerDownloadId) {
        this.offerDownloadId = offerDownloadId;
    }

    public int getOfferDomains() {
        return offerDomains;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public String getPhoneForRedemption() {
        return phoneForRedemption;
    }

    public String getOfferSourceName() {
        return offerSourceName;
    }

    public String getValidTill() {
        return validTill;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public String getCodeMessage() {
        return codeMessage;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public OfferMedia[] getMedias() {
        return medias;
    }

    public OfferTerm[] getTerms() {
        return terms;
    }

    public OfferInstruction[] getInstructions() {
        return instructions;
    }

    public boolean hasInstructions() {
        return instructions != null && instructions.length > 0;
    }

    public Branch[] getBranch() {
        return branches;
    }

    public void setBranches(Branch newBranch[]) {
        branches = newBranch;
    }

    public int getTotalBranches() {
        return totalBranches;
    }

    public void setTotalBranches(int newTotal) {
        totalBranches = newTotal;
    }

    public String getVetoedDomain() {
        return vetoedDomain;
    }

    public boolean isGenerateCodeOnServer() {
        return generateCodeOnServer;
    }

    public int getCodeProvider() {
        return codeProvider;
    }

    public void setGenerateCodeOnServer(boolean generateCodeOnServer) {
        this.generateCodeOnServer = generateCodeOnServer;
    }

    // offer is voucher code
    public boolean isVoucherCode() {
        return (offerType & 4) == 4;
    }

    // offer is online code
    public boolean isOnlineCode() {
        return (offerType & 8) == 8;
    }

    /**
     * True only when every bit of COMPETITION_OFFER is set in offerType, not just any of them.
     */
    public boolean isCompetition() {
        return (offerType & CoreConstants.COMPETITION_OFFER) == CoreConstants.COMPETITION_OFFER;
    }

    public boolean isCoupon() {
        return (offerType & CoreConstants.COUPON_OFFER) == CoreConstants.COUPON_OFFER;
    }

    public boolean isExclusive() {
        return promotionType == CoreConstants.EXCLUSIVE_OFFER;
    }

    public int getOfferType() {
        return offerType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public String getHighlights() {
        return highlights;
    }

    public String getVenue() {
        return venue;
    }

    public int getTotalPurchaseCount() {
        return totalPurchaseCount;
    }

    public int getMaxBids() {
        return maxBids;
    }

    public long getPurchaseEnd() {
        return purchaseEnd;
    }

    /**
     * A deal if either of the two flag bits is set in offerType.
     */
    public boolean isDeal() {
        return (offerType & 0x2000) == 0x2000
                || (offerType & 0x200) == 0x200;
    }

    public long getOfferStartDate() {
        return offerStartDate;
    }

    public long getExpiresOn() {
        return expiresOn;
    }

    public String getValidFrom() {
        return validFrom;
    }


    public int getOfferTimesBitValue() {
        return offerTimesBitValue;
    }

    public boolean isTimeSensitive() {
        // Any time mask other than ALL_HOURS counts as time-limited, including a mask of 0.
        return offerTimesBitValue != CoreConstants.ALL_HOURS;
    }

    /**
     * Only the upper bound is checked, so callers must pass a non-negative index. Out of range
     * returns null, while getDownloadCode and getDownloadDate return an empty string.
     */
    public String getRedemptionDate(int index) {
        if (downloads != null && index < downloads.length) {
            return downloads[index].getRedemptionDate();
        }
        return null;
    }

    public Download[] getDownloads() {
        return downloads;
    }

    public void setDownloads(Download downloads[]) {
        this.downloads = downloads;
    }

    public int getNumberOfDownloads() {
        return (downloads != null) ? downloads.length : 0;
    }

    /**
     * Returns 0 when there are no downloads or the index is too large; this overload reads from
     * the download, unlike the no-argument getter.
     */
    public long getOfferDownloadId(int indexToUse) {
        if (downloads != null && downloads.length > indexToUse) {
            return downloads[indexToUse].getOfferDownloadId();
        } else {
            return 0;
        }
    }

    public String getDownloadCode(int indexToUse) {
        if (downloads != null && downloads.length > indexToUse) {
            return downloads[indexToUse].getDownloadCode();
        } else {
            return "";
        }
    }

    public String getDownloadDate(int indexToUse) {
        if (downloads != null && downloads.length > indexToUse) {
            return downloads[indexToUse].getDownloadDate();
        } else {
            return "";
        }
    }

    public Download getFirstDownload() {
        if (downloads != null && downloads.length > 0) {
            return downloads[0];
        } else {
            return null;
        }
    }

    /**
     * Delegates to BaseUtils.isExpired with expiresOn, which is 0 when the JSON had no expiry.
     */
    public boolean hasExpire() {
        return BaseUtils.isExpired(expiresOn);
    }

    public int getDataShareStatus() {
        return dataShareStatus;
    }

    public int getVetoedDoaminId() {
        return vetoedDomainId;
    }

    public void setVetoedDoaminId(int newValue) {
        vetoedDomainId = newValue;
    }

    /**
     * Returns the first media of type LOGO in array order, so later logos are ignored.
     */
    public String getLogoPath() {
        if (medias != null && medias.length > 0) {
            for (OfferMedia media : medias) {
                if (media.getType() == CoreConstants.LOGO) {
                    return media.getAbsoluteMediaPath();
                }
            }
        }
        return null;
    }

    /**
     * This returns the path of the first media item of type 405 (featured image), or null when none matches.
     */
    public String getFeaturedImagePath() {
        if (medias != null && medias.length > 0) {
            for (OfferMedia media : medias) {
                if (media.getType() == CoreConstants.FEATURED_IMAGE) {
                    return media.getAbsoluteMediaPath();
                }
            }
        }
        return null;
    }

    /**
     * Calls getFirstBranch twice and returns 0 when no branch is set.
     */
    public int getFirstBranchId() {
        return getFirstBranch() != null ? getFirstBranch().getVenueBranchID() : 0;
    }

    /**
     * This returns the path of the first main image, or null when there is none.
     */
    public String getMainImage() {
        if (medias != null) {
            for (OfferMedia media : medias) {
                if (media.isMainImage()) {
                    return media.getAbsoluteMediaPath();
                }
            }
        }
        return null;
    }

    /**
     * This returns the path of the main gallery image (type 49), or null when there is none.
     */
    public String getMainGalleryImage() {
        // Both conditions must hold; a main image of another type does not match here, although
        // getMainImage would return it.
        if (medias != null) {
            for (OfferMedia media : medias) {
                if (media.isMainImage() && media.getType() == CoreConstants.GALLERY_IMAGE) {
                    return media.getAbsoluteMediaPath();
                }
            }
        }
        return null;
    }

    /**
     * Time left until the offer expires, e.g. "2d 5h 10m" or "5h 10m".
     */
    public String getTimeLeft() {
        // Integer division truncates each unit. Example: 3190 minutes ahead gives 53 hours and 2
        // days, shown as "2d 5h 10m". Past expiry the values go negative, the day part is dropped,
        // and 90 minutes ago shows "-1h -30m".
        long minutes = (expiresOn - System.currentTimeMillis()) / 1000 / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        return (days > 0 ? days + "d " : "") + hours % 24 + "h " + minutes % 60 + "m";
    }

    /**
     * Only the first branch is consulted; null when no branches are set.
     */
    public String getBranchLogoPath() {
        if (branches != null && branches.length > 0) {
            return branches[0].getBranchLogoPath();
        }
        return null;
    }

    public int getLoyaltyScheme() {
        return loyaltyScheme;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    /**
     * Returns the first media of type VOUCHER_URL, or null.
     */
    public String getOfferUrl() {

        if (medias != null && medias.length > 0) {
            for (OfferMedia media : medias) {

                if (media.getType() == CoreConstants.VOUCHER_URL) {
                    return media.getAbsoluteMediaPath();
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeByte((byte) (allowUnlimitedUsage ? 1 : 0));
        dest.writeByte((byte) (isOfferValid ? 1 : 0));
        dest.writeByte((byte) (reservationRequired ? 1 : 0));
        dest.writeByte((byte) (callToRedeem ? 1 : 0));
        dest.writeByte((byte) (addRandomCode ? 1 : 0));
        dest.writeByte((byte) (isLimitedRedemption ? 1 : 0));
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeByte((byte) (isOfferInCloud ? 1 : 0));
        dest.writeByte((byte) (userCanUse ? 1 : 0));
        dest.writeByte((byte) (generateCodeOnServer ? 1 : 0));

        dest.writeDouble(price);
        dest.writeDouble(oldPrice);
        dest.writeDouble(totalSavings);
        dest.writeDouble(discountValue);
        dest.writeInt(id);
        dest.writeInt(offerTimesBitValue);
        dest.writeInt(offerDaysBitValue);
        dest.writeInt(offerMonthsBitValue);
        dest.writeInt(usageLeft);
        dest.writeInt(offerDomains);
        dest.writeInt(promotionType);
        dest.writeInt(totalBranches);
        dest.writeInt(offerType);
        dest.writeInt(discountType);
        dest.writeInt(dataShareStatus);
        dest.writeInt(vetoedDomainId);
        dest.writeInt(codeProvider);
        dest.writeInt(loyaltyScheme);
        dest.writeInt(loyaltyPoints);
        dest.writeInt(totalPurchaseCount);
        dest.writeInt(maxBids);
        dest.writeLong(offerDownloadId);
        dest.writeLong(offerStartDate);
        dest.writeLong(purchaseEnd);
        dest.writeLong(expiresOn);
        dest.writeString(vetoedDomain);
        dest.writeString(title);
        dest.writeString(currency);
        dest.writeString(phoneForRedemption);
        dest.writeString(offerSourceName);
        dest.writeString(validTill);
        dest.writeString(validFrom);
        dest.writeString(offerCode);
        dest.writeString(codeMessage);
        dest.writeString(highlights);
        dest.writeString(venue);
        dest.writeString(priceWithCurreny);
        dest.writeString(oldPriceWithCurrency);
        dest.writeString(totalSavingsWithCurrency);
        // Each element is flattened with its own writeToParcel; a null array is written as a null
        // marker that createTypedArray reads back as null.
        dest.writeTypedArray(medias, flags);
        dest.writeTypedArray(terms, flags);
        dest.writeTypedArray(instructions, flags);
        dest.writeTypedArray(branches, flags);
        dest.writeTypedArray(downloads, flags);
    }

    /**
     * Public, so an existing instance can be refilled; a boolean is true only for the byte value
     * 1.
     */
    public void readFromParcel(Parcel in) {

        allowUnlimitedUsage = (in.readByte() == 1);
        isOfferValid = (in.readByte() == 1);
        reservationRequired = (in.readByte() == 1);
        callToRedeem = (in.readByte() == 1);
        addRandomCode = (in.readByte() == 1);
        isLimitedRedemption = (in.readByte() == 1);
        isBookmarked = (in.readByte() == 1);
        isOfferInCloud = (in.readByte() == 1);
        userCanUse = (in.readByte() == 1);
        generateCodeOnServer = in.readByte() == 1;

        price = in.readDouble();
        oldPrice = in.readDouble();
        totalSavings = in.readDouble();
        discountValue = in.readDouble();
        id = in.readInt();
        offerTimesBitValue = in.readInt();
        offerDaysBitValue = in.readInt();
        offerMonthsBitValue = in.readInt();
        usageLeft = in.readInt();
        offerDomains = in.readInt();
        promotionType = in.readInt();
        totalBranches = in.readInt();
        offerType = in.readInt();
        discountType = in.readInt();
        dataShareStatus = in.readInt();
        vetoedDomainId = in.readInt();
        codeProvider = in.readInt();
        loyaltyScheme = in.readInt();
        loyaltyPoints = in.readInt();
        totalPurchaseCount = in.readInt();
        maxBids = in.readInt();
        offerDownloadId = in.readLong();
        offerStartDate = in.readLong();
        purchaseEnd = in.readLong();
        expiresOn = in.readLong();
        vetoedDomain = in.readString();
        title = in.readString();
        currency = in.readString();
        phoneForRedemption = in.readString();
        offerSourceName = in.readString();
        validTill = in.readString();
        validFrom = in.readString();
        offerCode = in.readString();
        codeMessage = in.readString();
        highlights = in.readString();
        venue = in.readString();
        priceWithCurreny = in.readString();
        oldPriceWithCurrency = in.readString();
        totalSavingsWithCurrency = in.readString();
        // Arrays are rebuilt through each element's CREATOR in the same order they were written:
        // medias, terms, instructions, branches, downloads.
        medias = in.createTypedArray(OfferMedia.CREATOR);
        terms = in.createTypedArray(OfferTerm.CREATOR);
        instructions = in.createTypedArray(OfferInstruction.CREATOR);
        branches = in.createTypedArray(Branch.CREATOR);
        downloads = in.createTypedArray(Download.CREATOR);
    }

    /**
     * Clears each child before dropping the array, so every element must be non-null. Numeric
     * fields, title, offerCode, the cached price strings and the instructions array are left as
     * they are. Afterwards getHighlights and getVenue return null, and media-based getters return
     * null.
     */
    public void cleanObject() {
        codeMessage = null;
        currency = null;
        highlights = null;
        offerSourceName = null;
        phoneForRedemption = null;
        validFrom = null;
        validTill = null;
        venue = null;
        vetoedDomain = null;

        if (medias != null)
            for (OfferMedia media : medias) {
                media.cleanObject();
            }
        medias = null;

        if (terms != null)
            for (OfferTerm term : terms) {
                term.cleanObject();
            }
        terms = null;

        if (branches != null)
            for (Branch branch : branches) {
                branch.cleanObject();
            }
        branches = null;

        if (downloads != null)
            for (Download download : downloads) {
                download.cleanObject();
            }
        downloads = null;
    }

    /**
     * Writes the fields to the debug log through L.d, then asks each child to log itself. Term and
     * instruction entries are null-checked one by one; download, media and branch entries are not.
     */
    public void showInfo() {
        L.d("OfferInfo", "ShowInfo", "allowUnlimitedUsage=" + allowUnlimitedUsage + ", isOfferValid=" + isOfferValid
                + ", reservationRequired=" + reservationRequired + ", callToRedeem=" + callToRedeem
                + ", addRandomCode=" + addRandomCode + ", isLimitedRedemption=" + isLimitedRedemption + ", isBookmarked="
                + isBookmarked + ", isOfferInCloud=" + isOfferInCloud + ", canView=" + userCanUse + ", price=" + price
                + ", id=" + id + ", offerDaysBitValue=" + offerDaysBitValue + ", offerMonthsBitValue=" + offerMonthsBitValue
                + ", usageLeft=" + usageLeft + ", totalSavings=" + totalSavings
                + ", offerDownloadId=" + offerDownloadId + ", offerDomains=" + offerDomains
                + ", promotionType=" + promotionType + ", totalBranches=" + totalBranches + ", vetoedDomain=" + vetoedDomain
                + ", title=" + title + ", currency=" + currency + ", phoneForRedemption=" + phoneForRedemption
                + ", offerSourceName=" + offerSourceName + ", validTill=" + validTill + ", discountType=" + discountType
                + ", offerCode=" + offerCode + ", codeMessage=" + codeMessage);
        L.d("OfferInfo", "ShowInfo", "GenerateCodeOnServer: " + generateCodeOnServer + " offerDownloadID: " + offerDownloadId);
        L.d("OfferInfo", "ShowInfo", "OfferType: " + offerType + " DiscountType: " + discountType +
                " DiscountValue: " + discountValue + " currency: " + currency + " LimitedQuantity: " + maxBids);
        L.d("OfferInfo", "ShowInfo", "Hightlights: " + highlights);
        L.d("OfferInfo", "ShowInfo", "Venue: " + venue + " PurchaseEnd: " + purchaseEnd + " BoughtCount: " + totalPurchaseCount);
        L.d("OfferInfo", "ShowInfo", "OfferStartDate: " + offerStartDate + " DataShareStatus: " + dataShareStatus + " ExpiresOn: " + expiresOn);
        L.d("OfferInfo", "ShowInfo", "VetoedDomainId: " + vetoedDomainId + " CodeProvider: " + codeProvider);
        L.d("OfferInfo", "ShowInfo", "LoyaltyScheme " + loyaltyScheme + " LoyaltyPoints: " + loyaltyPoints);

        if (downloads != null) {
            for (Download download : downloads) {
                download.showInfo();
            }
        }

        if (medias != null)
            for (OfferMedia media : medias)
                media.showInfo();

        if (terms != null) {
            for (OfferTerm term : terms) {
                if (term != null)
                    term.showInfo();
            }
        }

        if (instructions != null) {
            for (OfferInstruction instruction : instructions) {
                if (instruction != null)
                    instruction.showInfo();
            }
        }

        if (branches != null && branches.length > 0) {
            for (Branch branch : branches) {
                branch.showInfo();
            }
        }
    }

    /**
     * Required by Parcelable; createFromParcel goes through the Parcel constructor, and newArray
     * returns an array of nulls.
     */
    public static final Parcelable.Creator<OfferInfo> CREATOR =
            new Parcelable.Creator<OfferInfo>() {
                public OfferInfo createFromParcel(Parcel in) {
                    return new OfferInfo(in);
                }

                public OfferInfo[] newArray(int size) {
                    return new OfferInfo[size];
                }
            };
}
