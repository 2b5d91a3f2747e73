/*
 * Parses a start-up reply: whether the user's MSISDN is registered, the country id and code, and
 * an "AppVersionDetails" object holding the version, upgrade and obsolete flags and a list of
 * release notes. Keys are read in order, and a missing or mistyped key throws, leaving that field
 * and every later one at its default while earlier ones keep their values. showInfo logs whatever
 * was parsed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInit extends BaseResponse {

    //Objects
    public boolean userMsisdnRegistered;
    public int countryId;
    public String version;
    public boolean upgradeAvailable;
    public boolean obsolete;
    public String[] releaseNotes;
    public String countryCode;

    public ResponseInit(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            userMsisdnRegistered = json.getBoolean("UserMsisdnRegistered");

            countryId = json.getInt("CountryId");

            countryCode = json.getString("CountryCode");

            //Details node
            JSONObject details = json.getJSONObject("AppVersionDetails");

            version = details.getString("Version");

            upgradeAvailable = details.getBoolean("UpgradeAvailable");

            obsolete = details.getBoolean("Obsolete");

            //Release notes
            JSONArray notes = details.getJSONArray("ReleaseNotes");

            // Sized from the array, so an empty "ReleaseNotes" gives a zero-length array; null
            // means parsing stopped before this point.
            releaseNotes = new String[notes.length()];

            for (int i = 0; i < notes.length(); i++) {

                releaseNotes[i] = notes.getString(i);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showInfo() {
        L.d("ResponseInit", "INFO", "UserMsisdnRegistered: " + userMsisdnRegistered + " " +
                "CountryId: " + countryId + " CountryCode: " + countryCode + " " +
                "Version: " + version + " UpgradeAvailable: " + upgradeAvailable + " Obsolete: " +
                obsolete);

        // Guards against the null left by a failed parse; with notes ["a","b"] this logs
        // ReleaseNotes[0]: a and then ReleaseNotes[1]: b.
        if(releaseNotes != null && releaseNotes.length > 0) {
            for (int i = 0; i < releaseNotes.length; i++) {
                L.d("ResponseInit", "INFO", "ReleaseNotes[" + i + "]: " + releaseNotes[i]);

            }
        }
    }
}
