/*
 * Builds one search result from a JSON hit and carries it between components as a Parcelable. The
 * constructor taking JSON sets the trading name, logo URL, venue ID and the offer counts, and
 * reads the name from highlighted markup when the hit has it. The Parcel constructor restores the
 * same eight fields, reading them in the order writeToParcel writes them.
 */
package com.jalritix.android.list.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHit implements Parcelable {
    private String tradingName;
    private String logoPath;
    private int totalOffers;
    private int venueId;

    private int totalOnlineSale;
    private int totalOnlineDeal;
    private int totalOnlineCode;
    private int totalMobile;

    public SearchHit(JSONObject obj) {
        parseVenueInformation(obj);
    }

    private void parseVenueInformation(JSONObject obj) {
        //Get branch and matching offers
        try {

            //Get name
            if (obj.has("_highlightResult")) {
                // The highlighted trading name wins over the plain one when the hit carries it.
                JSONObject highlighted = obj.getJSONObject("_highlightResult");

                if (highlighted.has("tradingName")) {
                    tradingName = highlighted.getJSONObject("tradingName").getString("value");
                }
            }

            // Only a highlighted name is converted; a plain tradingName is kept as it is.
            // Replacing "</em" without ">" keeps the original ">", so "<em>Ca</em>fe" becomes
            // "<font color='#07719d'>Ca</font>fe".
            if (tradingName == null && obj.has("tradingName")) {
                tradingName = obj.getString("tradingName");
            } else if (tradingName != null) {
                tradingName = tradingName.replace("<em>", "<font color='#07719d'>");
                tradingName = tradingName.replace("</em", "</font");
            }

            if (obj.has("mediaPath")) {
                logoPath = obj.getString("mediaPath");
                // Runs only when mediaPath exists, so logoPath stays null otherwise and
                // updateLogoPath never sees null.
                updateLogoPath();
            }

            if (obj.has("objectID")) {
                String id = obj.getString("objectID");
                // The ID is the part before the first underscore, so "123_4" gives 123. A
                // non-numeric prefix throws NumberFormatException, which the JSONException catch
                // does not handle, so it leaves the constructor.
                String[] idParts = id.split("_"); //Get actual ID from string
                venueId = Integer.parseInt(idParts[0]);
            }
            if (obj.has("totalOffers")) {
                totalOffers = obj.getInt("totalOffers");
            }
            if (obj.has("totalMobile")) {
                totalMobile = obj.getInt("totalMobile");
            }
            if (obj.has("totalOnlineCode")) {
                totalOnlineCode = obj.getInt("totalOnlineCode");
            }
            if (obj.has("totalOnlineDeal")) {
                totalOnlineDeal = obj.getInt("totalOnlineDeal");
            }
            if (obj.has("totalOnlineSale")) {
                totalOnlineSale = obj.getInt("totalOnlineSale");
            }

        } catch (JSONException e) {
            // Fields read before a failing key keep their values; later ones stay null or 0.
            e.printStackTrace();
        }
    }

    private void updateLogoPath() {
        //Apply width/quality modifiers to the media path
        String newPath = "w_175,q_80,";
        newPath = logoPath.replace("{{options}}", newPath);
        logoPath = "https:" + newPath;
    }

    public String getTradingName() {
        return tradingName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public int getTotalOffers() {
        return totalOffers;
    }

    public int getVenueId() {
        return venueId;
    }

    /**
     * The in-store count is the totalMobile value from the hit.
     */
    public int getTotalInStoreOffers(){
        return totalMobile;
    }

    public static final Creator<SearchHit> CREATOR = new Creator<SearchHit>() {
        @Override
        public SearchHit createFromParcel(Parcel in) {
            return new SearchHit(in);
        }

        @Override
        public SearchHit[] newArray(int size) {
            return new SearchHit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel exactly, or fields are restored into the wrong
     * members.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradingName);
        dest.writeString(logoPath);
        dest.writeInt(totalOffers);
        dest.writeInt(venueId);
        dest.writeInt(totalMobile);
        dest.writeInt(totalOnlineCode);
        dest.writeInt(totalOnlineDeal);
        dest.writeInt(totalOnlineSale);
    }

    public SearchHit(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites all eight fields, so calling it on an existing hit replaces its whole state.
     */
    public void readFromParcel(Parcel in) {
        tradingName = in.readString();
        logoPath = in.readString();
        totalOffers = in.readInt();
        venueId = in.readInt();
        totalMobile = in.readInt();
        totalOnlineCode = in.readInt();
        totalOnlineDeal = in.readInt();
        totalOnlineSale = in.readInt();
    }
}
