/*
 * Updates a user's profile. The constructor stores names, email, new and existing passwords,
 * UsersFbAuthToken, device token, birth date and location codes, and getJsonRequestByteArray
 * writes them over the prepareHeader object. It serialises the body first, then strips both
 * passwords and UsersFbAuthToken from the object before logging. RspUpdateUserDetails parses the
 * reply under request code 292.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspUpdateUserDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUpdateUserDetails extends Command {

    private boolean supportJson = true;

    /**
     * Kept here as well as passed to the base constructor, because it is also sent as UserCode.
     */
    private String userToken = "";
    private String firstName = "";
    private String lastName = "";
    private String emailAddress = "";
    private String newPassword = "";
    private String oldPassword = "";
    private String dayOfBirth = "";
    private int gender = 0;
    private int regCountryID = 0;
    private String postCode = "";
    private int cityID = -1;
    private String usersFbAuthToken = "";
    private String deviceToken = "";

    public CmdUpdateUserDetails(String userSession, String userToken, String firstName, String lastName,
                                int gender, String postCode, String dayOfBirth,
                                String newEmailAddress, String newPassword,
                                String deviceToken, String oldPassword, String usersFbAuthToken,
                                String languageCode, int countryId, int regCountryID, int cityID) {
        super(userSession, userToken, languageCode, countryId);

        this.firstName = firstName;
        this.lastName = lastName;
        this.userToken = userToken;
        this.emailAddress = newEmailAddress;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.usersFbAuthToken = usersFbAuthToken;
        this.deviceToken = deviceToken;
        this.gender = gender;
        this.postCode = postCode;
        // Wraps the given text without parsing it, so the caller must pass milliseconds as text;
        // "1000" becomes "/Date(1000)/". Unlike CmdRegisterUser, there is no dd/MM/yyyy conversion
        // here.
        this.dayOfBirth = "/Date(" + dayOfBirth + ")/";
        this.regCountryID = regCountryID;
        this.cityID = cityID;
    }

    @Override
    public Response createResponseObject() {
        return new RspUpdateUserDetails();
    }

    @Override
    public byte[] getJsonRequestByteArray() {

        final JSONObject json = prepareHeader();

        try {
            json.put("UserCode", userToken);
            json.put("DeviceToken", deviceToken);
            json.put("FirstName", firstName);
            json.put("LastName", lastName);
            json.put("Email", emailAddress);
            json.put("Password", newPassword);
            json.put("UsersExistingPassword", oldPassword);
            json.put("DateOfBirth", dayOfBirth);
            json.put("Gender", gender);
            json.put("Postcode", postCode);
            json.put("RegCountryID", regCountryID);

            // -1 stands for no city, so CityID is omitted rather than sent as -1.
            if (cityID != -1) {
                json.put("CityID", cityID);
            }

            // Added after the optional CityID, so a failing earlier put means this token is not
            // sent.
            json.put("UsersFbAuthToken", usersFbAuthToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is serialised before the secrets are removed, so the bytes sent still contain
        // them.
        final String body = json.toString();
        // Passwords and the Facebook token are left out of the log
        json.remove("Password");
        json.remove("UsersExistingPassword");
        json.remove("UsersFbAuthToken");
        // Only the request code is written to the log.
        L.d("CmdUpdateUserDetail", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return body.getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 292;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
