package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspRecordBrowseStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This command will help me send to the server the browse clicks that are
 * stored locally on the data base.
 * 
 * 
 */
public class CmdRecordBrowseStats extends Command {
    // flag used for sending the request as json or xml
    private boolean supportJson = true;

    // the array that hold the clicks objects.
    private JSONArray clicks;
    private String manufacter;
    private String model;
    private String deviceUid;
    private String pushToken;
    private int osVersion;

    /**
     * Class Constructor
     * 
     * @param userSession
     *            - Session id
     * @param clicks
     *            - a JSON array parsed from the browse clicks
     * @param manufacter
     *            - the manufacturer of the device
     * @param model
     *            - model Build The end-user-visible name for the end product.
     * @param deviceUID
     *            - device unique identifier
     * @param pushToken
     *            - device push token
     * @param deviceOSVersion
     *            - the version of the current android system
     * @param token
     *            - user token
     * @param languageCode
     *            - current language according to current country and user
     *            choice
     * @param countryId
     *            (Integer) – the id of the country of the current request.
     */

    public CmdRecordBrowseStats(String userSession, JSONArray clicks, String manufacter, String model,
            String deviceUID, String pushToken, int deviceOSVersion, String token, String languageCode, int countryId) {
        super(userSession, token, languageCode, countryId);

        this.clicks = clicks;
        this.manufacter = manufacter;
        this.model = model;
        this.osVersion = deviceOSVersion;
        this.deviceUid = deviceUID;
        this.pushToken = pushToken;

    }

    /**
     * @return new RspRecordBrowseStats
     */
    @Override
    public Response createResponseObject() {
        return new RspRecordBrowseStats();
    }

    /**
     * gets Json Request Byte Array
     * 
     * @return Json Request Byte Array
     */
    @Override
    public byte[] getJsonRequestByteArray() {
        JSONObject json = prepareHeader();

        try {
            // The short keys mf, md, osv, pt and duid are the names the server expects; renaming
            // any of them breaks parsing.
            json.put("mf", manufacter);
            json.put("md", model);
            json.put("osv", osVersion);

            json.put("pt", pushToken);
            json.put("duid", deviceUid);

            // A null clicks array leaves the clist key out rather than sending an empty list.
            json.put("clist", clicks);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdRecordBrowseStats", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    /**
     * Gets request code
     * 
     * @return the request code
     */
    @Override
    public int getRequestCode() {
        // Not final, so a subclass can send the same body under a different code.
        return 296;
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
