package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.responses.ResponseRegisterUser;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the user's profile with a PUT to the same path that registration POSTs to, and parses
 * the reply as a registration response.
 */
public class CmdUpdateUser extends BaseCommand<ResponseRegisterUser> {

    public static String TAG = "CmdUpdateUser";
    private static String ENDPOINT_URL = "/user";

    /**
     * @param countryId    Country id
     * @param token       Authorization token
     * @param lat         latitude
     * @param lng         longitude
     * @param countryCode Country code in 2-letter ISO format uppercased eg: "GB"
     * @param email       User's email
     * @param firstName   User's firstName
     * @param lastName    User's lastName
     * @param password    User's password
     * @param birthDate   User's birth date
     * @param postCode    User's postcode
     * @param gender      User's gender
     * @param city        City (optional)
     * @param language  current language code (optional)
     */
    public CmdUpdateUser(int countryId, String token, double lat, double lng, String countryCode, String email, String firstName, String lastName, String password, String birthDate, String postCode,
                         String gender, String city, String language) {

        initRequest(getUrl(countryId), countryCode, email, firstName, lastName, password, birthDate, postCode, gender, city);

        setBaseHeaders(token, lat, lng, language);
    }

    /**
     * CountryCode, Email, FirstName, LastName, Password, BirthDate, Postcode, Gender, City
     */
    protected void initRequest(String url, String countryCode, String email, String firstName, String lastName, String password, String birthDate, String postCode, String gender, String city) {

        JSONObject requestObject = new JSONObject();

        // Logs the birth date and city given to this method.
        L.d(TAG, "initRequest", "Birthdat: " + birthDate+" City: "+city);

        // Null fields are dropped by put, so they are left out of the body, not sent as null.
        try {
            requestObject.put("CountryCode", countryCode);
            requestObject.put("Email", email);
            requestObject.put("FirstName", firstName);
            requestObject.put("LastName", lastName);
            requestObject.put("Password", password);
            requestObject.put("BirthDate", birthDate);
            requestObject.put("Postcode", postCode);
            requestObject.put("Gender", gender);
            // AutoLogin is sent but RememberMe is not, unlike registration.
            requestObject.put("AutoLogin", true);
            // City is only added when given.
            if (city != null) {
                requestObject.put("City", city);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // PUT with the JSON body.
        mReq = new BaseRequestV3<>(Request.Method.PUT, url, ResponseRegisterUser.class, requestObject, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
