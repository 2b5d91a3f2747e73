/*
 * Carries a voucher's offer and venue ids, favourite flag, code, message, phone, validity, address
 * lines, trading name, image, title, barcode details, terms and an attached OfferInfo. Values come
 * in only through setters or from a Parcel, since no JSON is parsed here. writeToParcel and
 * readFromParcel flatten and restore every field in one shared order, which is how a voucher moves
 * between Android components through CREATOR.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalritix.android.v3.general.L;

public class Voucher implements Parcelable{

    private int offerID;
    private int venueID;
    private boolean favourite;

    private String offerCode;
    private String offerMessage;
    private String phoneForRedeemption;
    private String validTill;
    private String address1;
    private String address2;
    private String tradingName;
    private String imageUrl;
    private String offerTitle;
    private String barcodeUrl;
    private String barcodeType;

    private String[] terms;

    /**
     * Set by setCallToRedeemded, reported by showInfo under the label RandomCode, and parcelled as
     * a 1 or 0 byte.
     */
    private boolean callToRedeemded;

    private OfferInfo offerInfo;

    /** Constructs a blank Voucher */
    public Voucher() { }

    /** Constructing a Voucher from a Parcel */
    public Voucher(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes to that array show
     * through in the voucher.
     */
    public void setTerms(String[] items) {
        terms = items;
    }

    public String getOfferCode() { return offerCode; }
    public void setOfferCode(String code) { offerCode = code; }

    public String getOfferMessage() { return offerMessage; }
    public void setOfferMessage(String msg) { offerMessage = msg; }

    public boolean isCallToRedeemded() { return callToRedeemded; }
    public void setCallToRedeemded(boolean isRandCodeAvailable) { callToRedeemded = isRandCodeAvailable; }

    public String getPhoneForRedeemption() { return phoneForRedeemption; }
    public void setPhoneForRedeemption(String num) { phoneForRedeemption = num; }

    /**
     * validTill has no getter. Only showInfo and the Parcel methods read it.
     */
    public void setValidTill(String date) { validTill = date; }

    public String getAddress1() { return address1; }
    public void setAddress1(String addr) { address1 = addr; }

    public String getAddress2() { return address2; }
    public void setAddress2(String addr) { address2 = addr; }

    public String getTradingName() { return tradingName; }
    public void setTradingName(String name) { tradingName = name; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String url) { imageUrl = url; }

    public String getOfferTitle() { return offerTitle; }
    public void setOfferTitle(String title) { offerTitle = title; }

    public int getOfferID() { return offerID; }
    public void setOfferID(int id) { offerID = id; }

    public OfferInfo getOfferInfo() { return offerInfo; }
    public void setOfferInfo(OfferInfo offerInfo) { this.offerInfo = offerInfo; }

    public void setVenueID(int id) { venueID = id; }
    public int getVenueID() { return venueID; }

    public boolean isFavourite() { return favourite; }

    public void setBarcodeUrl(String url) {barcodeUrl = url;}
    public String getBarcodeUrl() { return barcodeUrl; }

    public void setBarcodeType(String type) {barcodeType = type;}
    public String getBarcodeType() { return barcodeType; }

    public void setFavourite(boolean flag) { this.favourite = flag; }


    /**
     * Builds three messages with the tag "Voucher" and passes each to L.d. Trading name, title,
     * barcode fields, terms and offerInfo are not included.
     */
    public void showInfo() {
        L.d("Voucher", "showInfo",
                "OfferCode: " + offerCode + " OfferMessage: " + offerMessage + " PhoneForRedemption: " + phoneForRedeemption +
                        " ValidTill: " + validTill + " Address1: " + address1 + " Address2: " + address2);
        L.d("Voucher", "showInfo",
                "RandomCode: " + callToRedeemded);
        L.d("Voucher", "showInfo",
                "Merchant ID: " + venueID + " Favourite: " + favourite);
    }


    /***
     * Code for Parcel implementation
     */

    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    /**
     * Returns 0 because the flattened voucher holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings go in declaration order, then terms, then the two flags as 1 or 0 bytes,
     * with offerInfo last. readFromParcel must read in exactly this order, because a Parcel
     * carries no field names.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(offerID);
        out.writeInt(venueID);
        out.writeString(offerCode);
        out.writeString(offerMessage);
        out.writeString(phoneForRedeemption);
        out.writeString(validTill);
        out.writeString(address1);
        out.writeString(address2);
        out.writeString(tradingName);
        out.writeString(imageUrl);
        out.writeString(offerTitle);
        out.writeString(barcodeUrl);
        out.writeString(barcodeType);
        // A null terms array is written as length -1, and createStringArray returns it as null.
        out.writeStringArray(terms);
        out.writeByte((byte) (callToRedeemded ? 1 : 0));
        out.writeByte((byte) (favourite ? 1 : 0));
        out.writeParcelable(offerInfo, flags);
    }

    public void readFromParcel(Parcel in) {
        offerID = in.readInt();
        venueID = in.readInt();
        offerCode = in.readString();
        offerMessage = in.readString();
        phoneForRedeemption = in.readString();
        validTill = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        tradingName = in.readString();
        imageUrl = in.readString();
        offerTitle = in.readString();
        barcodeUrl = in.readString();
        barcodeType = in.readString();
        terms = in.createStringArray();
        callToRedeemded = (in.readByte() == 1);
        favourite = (in.readByte() == 1);
        // OfferInfo's class loader resolves the class name written by writeParcelable, and a null
        // offerInfo comes back null.
        offerInfo = (OfferInfo)in.readParcelable(OfferInfo.class.getClassLoader());
    }
}
