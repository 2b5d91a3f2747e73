/*
 * Turns the raw reply for one request into an array of MultipleOffers. parseFromRawData decodes
 * the bytes, reads the "Results" array and fills offers with one entry per element. Callers read
 * the array through getOffers, which stays null until a parse has run, and showInfo logs its
 * length.
 */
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
 * for order SynchroniseCloud.
 */
public class RspSynchronizeCloud extends Response {

    private MultipleOffers[] offers;

    /**
     * This Class is the response for order SynchroniseCloud.
     */
    public RspSynchronizeCloud() {
    }

    @Override
    public int getResponseCode() {
        // RspSyncDealCloud returns the same code, though this class reads no TotalResults.
        return 344;
    }

    @Override
    public boolean parseFromRawData(byte[] rawData) throws ParseException {
        try {
            String response = new String(rawData);
            L.d("RspSynchronizeCloud", "parseFromJSON", response);
            JSONObject jdata = new JSONObject(response);
            JSONArray tmpArrdata = jdata.getJSONArray("Results");
            // The array is sized and assigned before the loop, so if element i fails to parse,
            // offers keeps entries 0..i-1 with nulls after them while the method returns false.
            offers = new MultipleOffers[tmpArrdata.length()];
            for (int i = 0; i < tmpArrdata.length(); i++) {
                offers[i] = new MultipleOffers();
                offers[i].buildFromOffersVenueJson(tmpArrdata.getJSONObject(i));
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
     * @return the offers
     * @category Getter
     */
    public MultipleOffers[] getOffers() {
        return offers;
    }

    /**
     * setter
     * 
     * @param offers
     * the offers to set
     * @category Setter
     */
    public void setOffers(MultipleOffers[] offers) {
        this.offers = offers;
    }

    public void showInfo() {
        L.d("RspSynchronizeCloud", "showInfo", "");
        if (offers != null) {
            L.d("RspSynchronizeCloud", "showInfo", "TotalOffers = " + offers.length);
        }
    }
}
