package com.android.core.responses;

import com.android.core.general.L;
import com.base.android.library.utils.BaseUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspUserStatus extends Response {

    private String userToken;
    private String userName;
    private String userLastName;
    private String userEmail;
    private String userPostcode;
    private String userGender;
    private long userBirth;
    private boolean emailConfirmed;
    private int cityID;
    private int regCountryID;
    private int provinceID;
    private int loyaltyScheme;

    /**
     * The constructor of the {@link RspUserStatus}.
     */
    public RspUserStatus() {

    }

    @Override
    public final int getResponseCode() {
        return 386;
    }

    @Override
    public boolean parseFromRawData(byte[] data) throws ParseException {
        try {
            String response = new String(data);
            // The response carries the user token, so its content is not logged
            L.d("RspUserStatus", "ParseFromRawData", "Response received");

            // Only the first "Results" entry is read; an empty array throws JSONException and the
            // parse returns false.
            JSONObject j = new JSONObject(response);
            JSONArray results = j.getJSONArray("Results");

            // These string fields are required; a missing key aborts the parse, and fields set
            // before it keep their new values.
            userToken = ((JSONObject) results.get(0)).getString("UserToken");
            userName = ((JSONObject) results.get(0)).getString("FirstName");
            userLastName = ((JSONObject) results.get(0)).getString("LastName");
            userEmail = ((JSONObject) results.get(0)).getString("EmailAddress");
            userPostcode = ((JSONObject) results.get(0)).getString("PostCode");
            userGender = ((JSONObject) results.get(0)).getString("Gender");
            emailConfirmed = ((JSONObject) results.get(0)).getBoolean("EmailConfirmed");

            // The birth date is converted by BaseUtils into a long, and that long is what
            // getUserBirth returns.
            userBirth = BaseUtils.convertDateStringToLong(((JSONObject) results.get(0))
                    .getString("DateOfBirth"));

            // A JSON null or missing "CityID" gives 0, so callers see 0 as no city.
            if (!((JSONObject) results.get(0)).isNull("CityID")) {
                cityID = ((JSONObject) results.get(0)).getInt("CityID");
            } else {
                cityID = 0;
            }

            // "CountryID" and "ProvinceID" are required integers, unlike CityID, and a null value
            // fails the parse.
            regCountryID = ((JSONObject) results.get(0)).getInt("CountryID");
            provinceID = ((JSONObject) results.get(0)).getInt("ProvinceID");
            // When "LoyaltyScheme" is absent, the previous value is kept, which is 0 on a new
            // instance.
            if (((JSONObject) results.get(0)).has("LoyaltyScheme"))
            {
                loyaltyScheme = ((JSONObject) results.get(0)).getInt("LoyaltyScheme");
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
        }
        return false;
    }

    /**
     * Getter
     * 
     * @return the userToken
     * @category Getter
     */
    public String getUserToken() {
        return userToken;
    }

    /**
     * Getter
     * 
     * @return the userName
     * @category Getter
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Setter
     * 
     * @param userName
     * the userName to set
     * @category Setter
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Getter
     * 
     * @return the userEmail
     * @category Getter
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Setter
     * 
     * @param userEmail
     * the userEmail to set
     * @category Setter
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Set user token
     * 
     * @param token
     * the token to set
     * @category Setter
     */
    public void setUserToken(String token)
    {
        this.userToken = token;
    }

    /**
     * Getter
     * 
     * @return the userPostcode
     * @category Getter
     */
    public String getUserPostcode() {
        return userPostcode;
    }

    /**
     * Setter
     * 
     * @param userPostcode
     * the userPostcode to set
     * @category Setter
     */
    public void setUserPostcode(String userPostcode) {
        this.userPostcode = userPostcode;
    }

    /**
     * Getter
     * 
     * @return the userGender
     * @category Getter
     */
    public String getUserGender() {
        return userGender;
    }

    /**
     * Setter
     * 
     * @param userGender
     * the userGender to set
     * @category Setter
     */
    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    /**
     * Getter
     * 
     * @return the userBirth
     * @category Getter
     */
    public long getUserBirth() {
        return userBirth;
    }

    /**
     * Setter
     * 
     * @param userBirth
     * the userBirth to set
     * @category Setter
     */
    public void setUserBirth(long userBirth) {
        this.userBirth = userBirth;
    }

    /**
     * Getter
     * 
     * @return the userLastName
     * @category Getter
     */
    public String getUserLastName() {
        return userLastName;
    }

    /**
     * Setter
     * 
     * @param userLastName
     * the userLastName to set
     * @category Setter
     */
    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    /**
     * Getter
     * 
     * @return the emailConfirmed
     * @category Getter
     */
    public boolean isEmailConfirmed() {
        return emailConfirmed;
    }

    /**
     * Setter
     * 
     * @param emailConfirmed
     * the emailConfirmed to set
     * @category Setter
     */
    public void setEmailConfirmed(boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }

    /**
     * Get City ID
     * 
     * @return the cityID
     * @category Getter
     */
    public int getCityID() {
        return cityID;
    }

    /**
     * getRegCountryID()
     * 
     * @return int return the regCountryID
     * @category Getter
     */
    public int getRegCountryID() {
        return regCountryID;
    }

    /**
     * getProvinceID()
     * 
     * @return int return the provinceID
     * @category Getter
     */
    public int getProvinceID() {
        return provinceID;
    }

    /**
     * getLoyaltyScheme()
     * 
     * @return int return the loyaltyScheme
     * @category Getter
     */
    public int getLoyaltyScheme() {
        return loyaltyScheme;
    }

}
