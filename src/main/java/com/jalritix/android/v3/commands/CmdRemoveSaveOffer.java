/*
 * Builds a DELETE request that removes offers from the user's wallet. Both constructors call
 * initRequest, which joins the ids with commas and appends them to the endpoint. The single-offer
 * constructor wraps its id in a one-element list.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRemoveOfferSave;
import com.jalritix.android.v3.utils.BaseRequestV3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CmdRemoveSaveOffer extends BaseCommand<ResponseRemoveOfferSave> {

    public static String TAG = "CmdRemoveSaveOffer";
    /**
     * The endpoint already ends with the query key, so initRequest only has to append the joined
     * ids.
     */
    private static String ENDPOINT_URL = "/user/wallet?OfferIds=";

    public CmdRemoveSaveOffer(int countryId, String token, double lat, double lng, int offerId, String language) {

        List<Integer> offersIdsArray = new ArrayList<>();
        offersIdsArray.add(offerId);

        initRequest(getUrl(countryId), offersIdsArray);
        setBaseHeaders(token, lat, lng, language);
    }

    public CmdRemoveSaveOffer(int countryId, String token, double lat, double lng, List<Integer> offersIdsArray, String language) {

        initRequest(getUrl(countryId), offersIdsArray);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, List<Integer> offersIdsArray) {

        JSONObject requestObject = new JSONObject();

        // An empty list throws IndexOutOfBoundsException here. Ids 5 and 9 produce
        // "/user/wallet?OfferIds=5,9".
        String offerIds = "" + String.valueOf(offersIdsArray.get(0));

        for (int i = 1; i < offersIdsArray.size(); i++) {
            offerIds += "," + String.valueOf(offersIdsArray.get(i));
        }


        url += offerIds;

        // The body is an empty JSON object; the ids are carried only in the URL.
        mReq = new BaseRequestV3<>(Request.Method.DELETE, url, ResponseRemoveOfferSave.class, requestObject, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
