/*
 * A venue branch model. It is parsed from JSON by parseFromJSONV3, formats address text for
 * display, logs itself through L, and round-trips through a Parcel. Its media array is protected,
 * and it stays null when the JSON lacks a BranchMedia array.
 */
package com.jalritix.android.v3.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalritix.android.v3.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage information of a branch.
 */
public class Branch implements Parcelable {

    public int branchId;
    public int totalOffers;
    public String branchesAddress1;
    public String branchesAddress2;
    public String town;
    public String postCode;
    public String phoneNumber;
    public String name;

    public double latitude;
    public double longitude;
    /**
     * Taken as-is from the JSON Distance field. Nothing here converts its unit.
     */
    public double distance;

    protected OfferMedia[] medias;


    public Branch(Parcel source) {
        readFromParcel(source);
    }

    public Branch(){

    }

    /**
     * Every scalar key and the Address object with its four lines are required. Any missing key
     * throws JSONException to the caller, leaving the fields read so far already set. A JSON null
     * read through getString arrives as the text "null", which is why the address helpers reject
     * that string.
     */
    public void parseFromJSONV3(JSONObject json) throws JSONException {
        branchId = json.getInt("BranchId");
        name = json.getString("Name");
        latitude = json.getDouble("Latitude");
        longitude = json.getDouble("Longitude");
        distance = json.getDouble("Distance");
        phoneNumber = json.getString("Telephone");
        totalOffers = json.getInt("TotalOffers");

        JSONObject jsonAddress = json.getJSONObject("Address");
        town = jsonAddress.getString("Town");
        postCode = jsonAddress.getString("PostCode");
        branchesAddress1 = jsonAddress.getString("Line1");
        branchesAddress2 = jsonAddress.getString("Line2");

        // optJSONArray returns null when the key is missing or is not an array. In that case
        // medias keeps its previous value, which is null on a fresh Branch.
        if (json.optJSONArray("BranchMedia") != null) {
            JSONArray jsonMedia = json.getJSONArray("BranchMedia");
            medias = new OfferMedia[jsonMedia.length()];

            for (int i = 0; i < jsonMedia.length(); i++) {
                OfferMedia media = new OfferMedia();
                media.parseFromJson((JSONObject) jsonMedia.get(i));

                medias[i] = media;
            }
        }
    }

    /**
     * Line2 is never used. A postcode is added only when it is longer than one character. For
     * example, Line1 "1 High St", town "Leeds" and postcode "LS1" give "1 High St, Leeds LS1".
     */
    public String getAddressSummary() {
        String address = "";
        if (branchesAddress1 != null && !branchesAddress1.equals("null")) {
            address += branchesAddress1 + ", ";
        }

        if (town != null && !town.equals("null")) {
            address += town;
        }

        if (postCode != null && !postCode.equals("null") && postCode.length() > 1) {
            address += " " + postCode;
        }
        return address;
    }

    /**
     * Town "Leeds" and postcode "LS1" give "Leeds - LS1". With no town the result is just "LS1",
     * and with neither value it is the empty string.
     */
    public String getTownAndPostCode() {
        String townAndPostCode = "";
        if (town != null && !town.equals("null")) {
            townAndPostCode = town;
        }

        if (postCode != null && !postCode.equals("null") && postCode.length() > 1) {
            if (townAndPostCode.equals("")) {
                townAndPostCode = postCode;
            } else {
                townAndPostCode += " - " + postCode;
            }
        }
        return townAndPostCode;
    }



    /**
     * Logs the address, position and name, then each media item in turn.
     */
    public void showInfo() {
        L.d("Branch", "", "VenuBranchID: " + branchId + " Address1: " + branchesAddress1 + " Address2: " + branchesAddress2
                + " Town: " + town + " PostCode: " + postCode + " Phone: " + phoneNumber);
        L.d("Branch", "", "Distance: " + distance + " Lat: " + latitude + " Long: " + longitude + " VenueTradingName: " + name);
        if (medias != null) {
            for (OfferMedia media : medias) {
                media.showInfo();
            }
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * The order (two ints, six strings, three doubles, then media) must match readFromParcel, or
     * the values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(branchId);
        dest.writeInt(totalOffers);
        dest.writeString(branchesAddress1);
        dest.writeString(branchesAddress2);
        dest.writeString(town);
        dest.writeString(postCode);
        dest.writeString(phoneNumber);
        dest.writeString(name);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
        dest.writeTypedArray(medias, flags);
    }

    public void readFromParcel(Parcel dest) {
        branchId = dest.readInt();
        totalOffers = dest.readInt();
        branchesAddress1 = dest.readString();
        branchesAddress2 = dest.readString();
        town = dest.readString();
        postCode = dest.readString();
        phoneNumber = dest.readString();
        name = dest.readString();

        latitude = dest. readDouble();
        longitude = dest. readDouble();
        distance = dest.readDouble();
        medias = dest.createTypedArray(OfferMedia.CREATOR);
    }

    /**
     * Rebuilds branches through the Parcel constructor, which reads the fields in write order.
     */
    public static final Parcelable.Creator<Branch> CREATOR = new Parcelable.Creator<Branch>() {
        public Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}
