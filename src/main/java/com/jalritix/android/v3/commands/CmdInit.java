/*
 * Registers the app install with a POST to /app/initialise. The JSON body carries the network
 * code, device ids, push tokens and device details, and the standard headers are applied after the
 * request exists.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseInit;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdInit extends BaseCommand<ResponseInit> {

    public static String TAG = "CmdInit";

    private static String ENDPOINT_URL = "/app/initialise";

    public CmdInit(int apiEnvironment, String api, double lat, double lng,
                   String mcnc, String deviceId, String sndPushToken, String snsPushToken,
                   String manufacturer, String model, String osVersion, String msisdnUserToken, String countryCode, String idfa) {
        // countryCode is used only for the headers; every other argument except api, lat and lng
        // goes into the body.
        initRequest(getUrl(apiEnvironment), mcnc, deviceId, sndPushToken, snsPushToken, manufacturer, model, osVersion, msisdnUserToken, idfa);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    protected void initRequest(String url, String mcnc, String deviceId, String sndPushToken, String snsPushToken,
                               String manufacturer, String model, String osVersion, String msisdnUserToken, String idfa) {

        // create json object from body params
        JSONObject body = new JSONObject();
        try {

            try {
                // Mcnc is sent as a number. A null or non-numeric value makes parseInt throw
                // NumberFormatException, which is swallowed so only this key is left out while the
                // rest of the body is still built.
                body.put("Mcnc", Integer.parseInt(mcnc));
            } catch (NumberFormatException e) {}
            // With org.json, putting a null value removes the key, so any of these null fields is
            // simply absent from the body.
            body.put("DeviceUdid", deviceId);
            body.put("PushToken", sndPushToken);
            body.put("ThirdPartyPushToken", snsPushToken);
            body.put("Manufacturer", manufacturer);
            body.put("Model", model);
            body.put("OsVersion", osVersion);
            // These two optional fields are added only when present, for example a null idfa sends
            // no Idfa key.
            if(msisdnUserToken != null)body.put("MsisdnUserToken", msisdnUserToken);
            if(idfa != null)body.put("Idfa", idfa);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create request
        mReq = new BaseRequestV3<>(
                Request.Method.POST,
                url,
                ResponseInit.class,
                body,
                this,
                this
        );
        mReq.setTag(TAG);
    }


    private String getUrl(int apiEnvironment) {
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL;
    }
}
