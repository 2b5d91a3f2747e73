/*
 * Builds a paged, location-based deal sync request. The constructor copies the position, search
 * radius, paging, offer type, city and distance type into final fields. getJsonRequestByteArray
 * writes them after the prepareHeader header, along with fixed defaults for download id, search
 * term, the availability filter and category. RspSyncDealCloud parses the reply under request code
 * 288.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspSyncDealCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSyncDealCloud extends Command {
    /**
     * Package-private rather than private, so other classes in this package can read or change it.
     */
    boolean supportJson = true;

    private final double latitude;

    private final double longitude;

    private final int radius;

    private final int pageIndex;

    private final int pageSize;

    private final int offerType;

    private final int cityId;

    private final int distanceType;

    public CmdSyncDealCloud(String userSession, String userToken, double latitude, double longitude, int radius, int pageIndex, int pageSize, int offerType, int cityId, String languageCode, int countryId,
                            int distanceType) {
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
        // Build JSON
        try {
            json.put("DownloadID", 0);
            // put(String, double) throws JSONException for NaN or infinite values, which skips
            // this field and every one after it.
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Radius", radius);
            json.put("CityID", cityId);
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("OfferType", offerType);
            // org.json treats a null value as a removal, so SearchTerm never appears in the
            // serialised body.
            json.put("SearchTerm", null);
            // Fixed to false, so the request never asks for unavailable offers to be hidden.
            json.put("HideUnavailableOffers", false);
            json.put("CategoryID", 0);
            json.put("DistanceType", distanceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdSyncDealCloud", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public int getRequestCode() {
        return 288;
    }

    @Override
    public Response createResponseObject() {
        return new RspSyncDealCloud();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
