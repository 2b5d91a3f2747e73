/*
 * Builds a PUT request that updates the user's push preferences, sending both flags in a JSON
 * body. It uses the same path that the preferences read command uses with GET. Both flags are
 * always sent together, so this command cannot update one without the other.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserPushPreferencesUpdate;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserPushPreferencesUpdate extends BaseCommand<ResponseUserPushPreferencesUpdate> {

    public static String TAG = "CmdUserDetails";
    private static String ENDPOINT_URL = "/user/preferences/push";

    /**
     * @param countryId           country id
     * @param token              Authorization token
     * @param lat                latitude
     * @param lng                longitude
     * @param pushMessagingAllowed Values: true, false
     * @param geolocationAllowed   Values: true, false
     * @param language          current language code (optional)
     */
    public CmdUserPushPreferencesUpdate(int countryId, String token, double lat, double lng, boolean pushMessagingAllowed, boolean geolocationAllowed, String language) {

        // The language goes to setBaseHeaders, not into the body, which holds only the two flags.
        initRequest(getUrl(countryId), pushMessagingAllowed, geolocationAllowed);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, boolean pushMessagingAllowed, boolean geolocationAllowed) {

        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("PushMessagingAllowed", pushMessagingAllowed);
            requestObject.put("GeolocationAllowed", geolocationAllowed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mReq = new BaseRequestV3<>(Request.Method.PUT, url, ResponseUserPushPreferencesUpdate.class, requestObject, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
