/*
 * Holds one offer redemption (offer and branch ids, a date string and a position) and converts it
 * to and from a JSON object keyed OfferID, BranchID, RedemptionDate, RedemptionLatitude and
 * RedemptionLongitude. An instance is either filled from server JSON through the JSON constructor
 * or built with the setters and then written out by getJson.
 */
package com.jalritix.android.v3.items;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferRedemption {

    private int offerId;
    public int branchId;

    private String redemptionDate;

    private double latitude;
    private double longitude;

    public OfferRedemption() {

    }

    public OfferRedemption(JSONObject jsonItem) {
        buildFromJson(jsonItem);
    }

    /**
     * Keys are read in order, and the first missing or mistyped one throws. The trace is printed
     * and that field and every later one keep their defaults (0, 0.0 or null), so a partial object
     * returns without error.
     */
    private void buildFromJson(JSONObject jsonObject) {
        try {
            this.offerId = jsonObject.getInt("OfferID");
            this.branchId = jsonObject.getInt("BranchID");
            this.redemptionDate = jsonObject.getString("RedemptionDate");
            this.latitude = jsonObject.getDouble("RedemptionLatitude");
            this.longitude = jsonObject.getDouble("RedemptionLongitude");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null redemptionDate leaves its key out, since org.json drops a key put with null. A NaN or
     * infinite coordinate makes put throw, so that key and any after it are absent.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("OfferID", offerId);
            json.put("BranchID", branchId);
            json.put("RedemptionDate", redemptionDate);
            json.put("RedemptionLatitude", latitude);
            json.put("RedemptionLongitude", longitude);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setRedemptionDate(String dateAndTime) {
        redemptionDate = dateAndTime;
    }

    public void setLatitude(double lat) {
        latitude = lat;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double lon) {
        longitude = lon;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getRedemptionDate() {
        return redemptionDate;
    }

    public void showInfo() {
        L.d("RedeemedOffer", "ShowInfo", "BranchId: " + branchId + " RedemptionDate: "
                + redemptionDate + " Lat: " + latitude + " Long: " + longitude);
    }
}
