/*
 * Requests the user's news feed near a position. Latitude, longitude, city and radius come from
 * the constructor, while the category is fixed at the text "0". All five values are written after
 * the prepareHeader header. RspUserNewsFeed parses the reply under request code 280.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspUserNewsFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserNewsFeed extends Command {

    private boolean supportJson = true;

    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * Sent as a string, not a number, because the field is a String; no constructor argument
     * changes it.
     */
    private String categoryID = "0";
    private int cityID = 0;
    /**
     * 20 is only the initial value; the constructor always replaces it with its radius argument.
     */
    private int radius = 20;

    public CmdUserNewsFeed(String userSession, String userToken, double latitude, double longitude, int cityID, int radius,
                           String languageCode, int countryId) {
        super(userSession, userToken, languageCode, countryId);

        this.latitude = latitude;
        this.longitude = longitude;

        this.cityID = cityID;
        this.radius = radius;
    }

    @Override
    public Response createResponseObject() {
        return new RspUserNewsFeed();
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject json = prepareHeader();

        try {
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Radius", radius);
            json.put("CityID", cityID);
            json.put("CategoryID", categoryID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdUserNewsFeed", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 280;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
