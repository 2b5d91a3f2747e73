package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspOfflineOfferDownload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the download offline offer request. It sends the offer id together
 * with the user's location and filters to the server.
 * 
 * 
 */
public class CmdOfflineOfferDownload extends Command {
    // flag used for sending the request as json or xml
    private boolean supportJson = true;

    // Location based parameters
    private double latitude;
    private double longitude;
    private int cityId;
    private int radius;
    private int channelId;

    private int distanceType; // the distance type - km or miles

    // Additional filters
    private int branchId;

    private int offerId;

    /**
     * Class Constructor
     * 
     * @param userSession
     *            user session
     * @param userToken
     *            user token
     * @param offerId
     *            the offer id
     * @param latitude
     *            current location latitude
     * @param longitude
     *            current location longitude
     * @param radius
     *            muximum distance between the offer and the user
     * @param cityId
     *            user current city id
     * @param branchId
     *            user current branch id
     * @param channelId
     *            offer channel (for example mobile..)
     * @param languageCode
     *            current language according to current country and user choice
     * @param countryId
     *            (Integer) – the id of the country of the current request.
     * @param distanceType
     *            distance in kilometers or miles
     */

    public CmdOfflineOfferDownload(String userSession, String userToken, int offerId, double latitude, double longitude,
            int radius, int cityId, int branchId, int channelId, String languageCode, int countryId, int distanceType) {
        super(userSession, userToken, languageCode, countryId);
        this.offerId = offerId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.cityId = cityId;
        this.branchId = branchId;
        this.channelId = channelId;
        this.distanceType = distanceType;
    }

    /**
     * @return Json Request Byte Array
     */
    @Override
    public byte[] getJsonRequestByteArray() {
        JSONObject json = prepareHeader();
        try {
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);

            json.put("Radius", radius);
            json.put("CityID", cityId);

            // BranchID and ChannelID are sent as given, with no check on their values.
            json.put("BranchID", branchId);
            json.put("ChannelID", channelId);

            json.put("OfferID", offerId);
            // distanceType travels as a plain integer code alongside Radius, so Radius is read in
            // that unit.
            json.put("DistanceType", distanceType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdOfflineOfferDownload", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    /**
     * @return request code
     */
    @Override
    public int getRequestCode() {
        // Fixed request code identifying the offline download to the server.
        return 223;
    }

    /**
     * @return new RspOfflineOfferDownload
     */
    @Override
    public Response createResponseObject() {
        return new RspOfflineOfferDownload();
    }

    /**
     * Check if the command support json
     * 
     * @return supportJson
     */
    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
