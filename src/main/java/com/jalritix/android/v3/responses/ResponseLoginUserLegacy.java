/*
 * Parses a login reply into user profile fields, without any registration date. Five keys are
 * required and read first; the rest are optional and read only when present and not JSON null, so
 * absent values keep the defaults set before parsing. A missing required key throws and skips
 * every optional field, leaving a partly filled object.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transform the response from the database.
 */
public class ResponseLoginUserLegacy extends BaseResponse {

    //Objects
    public String name, userToken, email, gender, countyCode, profilePictureUrl, lastName, postCode,
            city,birthDate;

    public boolean userMsisdnRegistered=false;
    public long dateOfBirth;
    public int provinceId;

    //Constructor for the login user response
    public ResponseLoginUserLegacy(String response) {
        super();

        // -1 marks no province when ProvinceId is absent or null; a real id replaces it.
        provinceId = -1;

        profilePictureUrl = null;

        try {
            JSONObject json = new JSONObject(response);

            // If any of these five keys is missing, the throw skips all of the optional reads
            // below.
            userToken = json.getString("UserToken");
            name = json.getString("FirstName");
            email = json.getString("Email");
            gender = json.getString("Gender");
            countyCode = json.getString("CountryCode");

            //Optional item
            if (json.has("ProfilePictureUrl")) {
                // Checked with has() rather than isNull(), so a present key is always read as a
                // string, and the literal text "null" is then turned into a real null.
                profilePictureUrl = json.getString("ProfilePictureUrl");
                if (profilePictureUrl.equals("null")) {
                    profilePictureUrl = null;
                }
            }

            // isNull is true both for a missing key and for JSON null, so either case leaves
            // lastName null.
            if (!json.isNull("LastName")) {
                lastName = json.getString("LastName");
            }

            if (!json.isNull("Postcode")) {
                postCode = json.getString("Postcode");
            }

            if (!json.isNull("BirthDate")) {
                birthDate = json.getString("BirthDate");
            }

            if (!json.isNull("City")) {
                city = json.getString("City");
            }

            // Keeps the -1 default unless a number is present; a non-numeric value throws and
            // skips the later fields.
            if (!json.isNull("ProvinceId")) {
                provinceId = json.getInt("ProvinceId");
            }

            if (!json.isNull("UserMsisdnRegistered")){
                userMsisdnRegistered = json.getBoolean("UserMsisdnRegistered");
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }


    //======================================
    //
    //          Helper Methods
    //
    //======================================
    public void showInfo() {
        L.d("ResponseLoginUser", "INFO", "INFO:");
    }
}
