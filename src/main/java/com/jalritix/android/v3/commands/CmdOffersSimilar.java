/*
 * Builds a GET request for offers similar to one offer, assembling the path and query string from
 * the constructor arguments. initRequest puts the offer id into the path template and adds paging,
 * offer types, a fixed radius and optional category and domain filters. It then stores the
 * finished request in mReq, and the constructor applies the base headers afterwards.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.general.ConstantsV3;
import com.jalritix.android.v3.responses.ResponseOffersSimilar;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOffersSimilar extends BaseCommand<ResponseOffersSimilar> {

    public static String TAG = "CmdOffersSimilar";
    private static String ENDPOINT_URL = "/offers/{OfferId}/similar";

    /**
     * initRequest runs first, so mReq exists before setBaseHeaders is called.
     */
    public CmdOffersSimilar(int countryId, String token, double lat, double lng, int pageNumber, int offerId, String offerTypes, int[] categoryIds, int[] domainIds, String languageCode) {

        initRequest(getUrl(countryId), pageNumber, offerId, offerTypes, categoryIds, domainIds);
        setBaseHeaders(token, lat, lng, languageCode);
    }

    protected void initRequest(String url, int pageNumber, int offerId, String offerTypes, int[] categoryIds, int[] domainIds) {

        url = url.replace("{OfferId}", offerId + "");
        // Page size is fixed at 25; only the page number varies between calls.
        url += "?PageNumber=" + pageNumber + "&PageSize=25";

        // offerTypes is appended without encoding, so a null value is sent as the text "null".
        url += "&OfferTypes=" + offerTypes;

        url += "&Radius=" + ConstantsV3.DEFAULT_RADIUS;

        // A first element of 0 skips the category filter entirely, whatever the rest of the array
        // holds.
        if (categoryIds != null && categoryIds.length > 0 && categoryIds[0] != 0) {
            String categories = categoryIds[0] + "";
            for (int i = 1; i < categoryIds.length; i++) {
                categories += "," + categoryIds[i];
            }
            // The test runs on the joined text, so {574, 12} becomes "574,12,546".
            if (categories.contains("574")) {
                categories += ",546";
            }
            url += "&CategoryIds=" + categories;
        }

        // if any domains are configured we'll add them to the url
        if (domainIds != null && domainIds.length > 0) {

            String domains = domainIds[0] + "";
            for (int i = 1; i < domainIds.length; i++) {
                domains += "," + domainIds[i];
            }

            url += "&DomainIds=" + domains;
        }


        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOffersSimilar.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
