package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRegisterUser;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user with a JSON POST body.
 */
public class CmdRegisterUser extends BaseCommand<ResponseRegisterUser> {

    public static String TAG = "CmdRegisterUser";
    private static String ENDPOINT_URL = "/user";

    /**
     * Registers new user into the system.
     *
     * @param countryId        the country id
     * @param authToken    Authorization token
     * @param lat          latitude
     * @param lng          longitude
     * @param countryCode  Country code in 2-letter ISO format uppercased eg: "GB"
     * @param email        User's email
     * @param firstName    User's firstName
     * @param lastName     User's lastName
     * @param password     User's password
     * @param birthDate    User's birth date
     * @param postCode     User's postcode
     * @param gender       User's gender
     * @param msisdnToken (optional)
     * @param languageCode current language code (optional)
     */
    public CmdRegisterUser(int countryId, String authToken, double lat, double lng, String countryCode, String email, String firstName, String lastName, String password, String birthDate,
                           String postCode, String gender, String msisdnToken, String languageCode) {

        initRequest(getUrl(countryId), countryCode, email, firstName, lastName, password, birthDate, postCode, gender, msisdnToken);
        setBaseHeaders(authToken, lat, lng, languageCode);
    }

    // CountryCode, Email, FirstName, LastName, Password, BirthDate, Postcode, Gender, MsisdnUserToken
    protected void initRequest(String url, String countryCode, String email, String firstName, String lastName, String password, String birthDate, String postCode, String gender, String msisdnToken) {

        // Every field except the msisdn token is put even when null; JSONObject.put with a null
        // value removes the key, so null fields are left out of the body.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("CountryCode", countryCode);
            requestObject.put("Email", email);
            requestObject.put("FirstName", firstName);
            requestObject.put("LastName", lastName);
            requestObject.put("Password", password);
            requestObject.put("BirthDate", birthDate);
            requestObject.put("Postcode", postCode);
            requestObject.put("Gender", gender);
            // AutoLogin and RememberMe are always true for registration.
            requestObject.put("AutoLogin", true);
            requestObject.put("RememberMe", true);

            // Optional msisdn token
            if (msisdnToken != null) {
                requestObject.put("MsisdnUserToken", msisdnToken);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST with the JSON body; the body is built before the headers are set.
        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseRegisterUser.class, requestObject, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
