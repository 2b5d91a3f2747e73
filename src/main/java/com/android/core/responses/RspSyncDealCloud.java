package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.MultipleOffers;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This Class is the response
 * </p>
 * for order SyncDealCloud.
 */
public class RspSyncDealCloud extends Response {

    private int totalResults;
    private MultipleOffers[] venues;
    private int venuesCount;
    private String venueImageURL;

    public RspSyncDealCloud() {
    }

    @Override
    public int getResponseCode() {
        return 344;
    }

    @Override
    public boolean parseFromRawData(byte[] rawData) throws ParseException {
        try {
            String response = new String(rawData);

            L.d("RspSyncDealCloud", "parseFromJSON", response);

            JSONObject jdata = new JSONObject(response);

            // A missing or non-integer "TotalResults" throws JSONException, so the whole parse
            // reports false and no venues are built.
            this.totalResults = jdata.getInt("TotalResults");

            JSONArray tmpArrdata = jdata.getJSONArray("Results");

            // The array is sized to the "Results" array, so an empty "Results" gives a zero-length
            // array, not null.
            venues = new MultipleOffers[tmpArrdata.length()];
            for (int i = 0; i < tmpArrdata.length(); i++) {
                venues[i] = new MultipleOffers();
                // Each entry must be a JSON object; one bad entry fails the whole parse and leaves
                // venues partly filled.
                venues[i].buildFromOffersVenueJson(tmpArrdata.getJSONObject(i));
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
        }
        return false;
    }

    /**
     * Getter
     * 
     * @return the venuesCount
     * @category Getter
     */
    public int getVenuesCount() {
        // Parsing never sets this field, so it holds 0 unless the setter was called.
        return venuesCount;
    }

    /**
     * setter
     * 
     * @param venuesCount
     * the venuesCount to set
     * @category Setter
     */
    public void setVenuesCount(int venuesCount) {
        this.venuesCount = venuesCount;
    }

    /**
     * Getter
     * 
     * @return the venueImageURL
     * @category Getter
     */
    public String getVenueImageURL() {
        // Parsing never sets this field, so it stays null unless the setter was called.
        return venueImageURL;
    }

    /**
     * setter
     * 
     * @param venueImageURL
     * the venueImageURL to set
     * @category Setter
     */
    public void setVenueImageURL(String venueImageURL) {
        this.venueImageURL = venueImageURL;
    }

    /**
     * Getter
     * 
     * @return the totalResults
     * @category Getter
     */
    public int getTotalResults() {
        return totalResults;
    }

    /**
     * setter
     * 
     * @param totalResults
     * the totalResults to set
     * @category Setter
     */
    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    /**
     * Getter
     * 
     * @return the venues
     * @category Getter
     */
    public MultipleOffers[] getVenues() {
        return venues;
    }

    /**
     * setter
     * 
     * @param venues
     * the venues to set
     * @category Setter
     */
    public void setVenues(MultipleOffers[] venues) {
        this.venues = venues;
    }

}
