/*
 * Builds the registration request for a new user. The constructor stores profile, device and
 * location values and turns a "dd/MM/yyyy" birth date into the "/Date(millis)/" text.
 * getJsonRequestByteArray later adds these values to the header object from prepareHeader and
 * returns the serialised bytes. The request code and the RspRegisterUser object tell the caller
 * which call this is and what parses its reply. The date conversion runs only in the constructor,
 * so getJsonRequestByteArray sends whatever the constructor left in dayOfBirth.
 */
package com.android.core.commands;

import android.os.Build;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspRegisterUser;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdRegisterUser extends Command {

    private boolean supportJson = true;

    private String deviceUID = "";
    private String firstName = "";
    private String lastName = "";
    private String emailAddress = "";
    private String password = "";
    /**
     * Stays null unless the constructor's input contains "/". org.json drops a key whose value is
     * put as null, so in that case DateOfBirth is absent from the request.
     */
    private String dayOfBirth = null;
    private int gender = -1;
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private String postCode = "";
    private int regCountryID = 0;
    private int cityID = -1;

    public CmdRegisterUser(String userSession, String deviceToken, String deviceUID,
                           String firstName, String lastName, String emailAddress, String password,
                           String dayOfBirth, int gender,
                           String postCode, double latitude, double longitude, String languageCode,
                           int countryId, int regCountryId, int cityID) {
        super(userSession, "", languageCode, countryId);

        this.deviceUID = deviceUID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.password = password;
        this.gender = gender;
        this.postCode = postCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.regCountryID = regCountryId;
        this.cityID = cityID;

        // Converts "dd/MM/yyyy" into the "/Date(millis)/" form
        if (dayOfBirth != null && dayOfBirth.contains("/")) {
            // Index 0 is the day, 1 the month and 2 the year. An input with fewer than three
            // parts, or with non-numeric parts, throws here and the constructor fails.
            final String[] date = dayOfBirth.split("/");
            Calendar c = Calendar.getInstance();

            // The month is reduced by one because Calendar counts months from zero, so a month
            // part of 3 is stored as 2. Hour, minute and second keep the values that getInstance
            // gave.
            c.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
            this.dayOfBirth = "/Date(" + c.getTimeInMillis() + ")/";
        }
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject json = prepareHeader();

        try {
            json.put("DeviceToken", "");
            json.put("DeviceUid", deviceUID);
            json.put("FirstName", firstName);
            json.put("LastName", lastName);
            json.put("Email", emailAddress);
            json.put("Password", password);
            json.put("DateOfBirth", dayOfBirth);
            json.put("Gender", gender);
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Postcode", postCode);
            json.put("PhoneMake", Build.MANUFACTURER);
            json.put("PhoneModel", Build.MODEL);
            json.put("RegCountryID", regCountryID);

            // -1 is the field's default and stands for no city, so the CityID key is left out
            // rather than sent as -1.
            if (cityID != -1) {
                json.put("CityID", cityID);
            }
        } catch (JSONException e) {
            // A failing put stops the remaining puts, and the partly filled object is still
            // serialised below.
            e.printStackTrace();
        }

        // Serialising before the remove keeps the password in the bytes that are returned.
        final String body = json.toString();
        // The password is left out of the log
        json.remove("Password");
        L.d("CmdRegisterUser", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        // getBytes uses the platform default charset, which on Android is UTF-8.
        return body.getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 239;
    }

    @Override
    public Response createResponseObject() {
        return new RspRegisterUser();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
