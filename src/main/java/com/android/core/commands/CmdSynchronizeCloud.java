/*
 * Builds a location-based cloud sync request. The constructor stores coordinates, radius, paging,
 * city, offer type and distance type, and getJsonRequestByteArray writes exactly these eight
 * values after the prepareHeader header. The body matches CmdSyncDealCloud's without the
 * DownloadID, SearchTerm, HideUnavailableOffers and CategoryID fields. RspSynchronizeCloud parses
 * the reply under request code 244.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspSynchronizeCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSynchronizeCloud extends Command {

    private boolean supportJson = true;

    private double latitude;
    private double longitude;
    private int radius;
    private int pageIndex;
    private int pageSize;
    private int cityId;
    private int offerType;
    private int distanceType;

    public CmdSynchronizeCloud(String userSession, String userToken, double latitude,
                               double longitude, int radius, int pageIndex, int pageSize, int offerType,
                               int cityId, String languageCode, int countryId, int distanceType) {
        super(userSession, userToken, languageCode, countryId);
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.cityId = cityId;
        this.offerType = offerType;
        this.distanceType = distanceType;
    }

    @Override
    public byte[] getJsonRequestByteArray() {

        final JSONObject json = prepareHeader();

        try {

            // A NaN or infinite latitude or longitude makes put throw. The catch then returns the
            // object holding only the fields added before it.
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Radius", radius);
            json.put("CityID", cityId);
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("OfferType", offerType);
            json.put("DistanceType", distanceType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdSynchronizeCloud", "GetJsonRequestByteArray",
                "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    /**
     * Not final, so a subclass may supply another code.
     */
    @Override
    public int getRequestCode() {
        return 244;
    }

    @Override
    public Response createResponseObject() {
        return new RspSynchronizeCloud();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
