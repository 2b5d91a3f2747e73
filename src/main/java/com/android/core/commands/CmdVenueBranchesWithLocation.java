/*
 * Builds the JSON request for request code 241, which asks for one page of branches for an offer
 * near the user's coordinates, within a radius and city. The constructor stores the values, and
 * getJsonRequestByteArray adds them to a fresh Command header on each call. createResponseObject
 * supplies the parser for the reply.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspVenueBranchesWithLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdVenueBranchesWithLocation extends Command {

    private int pageIndex;
    private int pageSize;
    private int offerID;
    private double userLatitude;
    private double userLongitude;
    private int radius;
    private int cityID;
    /**
     * Sent unchanged under the DistanceType key, as the offers-with-location request does.
     */
    private int distanceType;
    private boolean supportJson = true;

    public CmdVenueBranchesWithLocation(final String anUserSession, final String aToken, final int anOfferID,
            final int aPageIndex, final int aPageSize, final double aUserLatitude, final double aUserLongitude,
            final int aRadius, final int aCityID, final String aLangCode, final int aCountryID,
            final int aDistanceType) {
        super(anUserSession, aToken, aLangCode, aCountryID);
        offerID = anOfferID;
        pageIndex = aPageIndex;
        pageSize = aPageSize;
        userLatitude = aUserLatitude;
        userLongitude = aUserLongitude;
        radius = aRadius;
        cityID = aCityID;
        distanceType = aDistanceType;
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject jsonObject = prepareHeader();
        try {
            jsonObject.put("Latitude", userLatitude);
            jsonObject.put("Longitude", userLongitude);
            jsonObject.put("Radius", radius);
            jsonObject.put("CityID", cityID);
            jsonObject.put("OfferID", offerID);
            jsonObject.put("PageIndex", pageIndex);
            jsonObject.put("PageSize", pageSize);
            jsonObject.put("DistanceType", distanceType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdVenueBranchesWithLocation", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return jsonObject.toString().getBytes();
    }

    @Override
    public int getRequestCode() {
        return 241;
    }

    @Override
    public Response createResponseObject() {
        return new RspVenueBranchesWithLocation();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }

    /**
     * Lets one instance be reused for another offer; the new id reaches only requests built after
     * this call.
     */
    public void setOfferId(final int aOfferId) {
        offerID = aOfferId;
    }

    public int getOfferId() {
        return offerID;
    }
}
