/*
 * Requests a page of the user's history. The constructor stores paging, offer type and distance
 * type, and these are written after the prepareHeader header. A device type read from the app's
 * integer resources is sent with them as RedemptionSource. RspUserHistory parses the reply under
 * request code 216.
 */
package com.android.core.commands;

import com.android.core.R;
import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspUserHistory;
import com.base.android.library.utils.App;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserHistory extends Command {
    private boolean supportJson = true;

    private int pageIndex;

    private int pageSize;

    private int offerType;

    private int distanceType;

    public CmdUserHistory(String userSession, String userToken, int pageIndex, int pageSize,
                          int venueId, String languageCode, int countryId,
                          int distanceType, int offerType) {

        super(userSession, userToken, languageCode, countryId);

        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.distanceType = distanceType;
        this.offerType = offerType;
    }

    @Override
    public int getRequestCode() {
        return 216;
    }

    @Override
    public byte[] getJsonRequestByteArray() {

        final JSONObject json = prepareHeader();

        try {

            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("OfferTypes", offerType);
            json.put("DistanceType", distanceType);
            // Resolved each time the body is built, through App.getContext() and the
            // R.integer.device_type resource, rather than stored by the constructor.
            json.put("RedemptionSource", App.getContext().getResources().getInteger(R.integer.device_type));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        L.d("CmdUserHistory", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public Response createResponseObject() {
        return new RspUserHistory();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
