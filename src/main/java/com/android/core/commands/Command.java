/*
 * Base class for request commands. It holds the session, token, language and country that a caller
 * passes in, plus the device type, app version numbers and admin credentials read from app
 * resources at construction. Subclasses call prepareHeader to get a JSON object that already holds
 * these shared fields, then add their own, and report a request code and a response parser through
 * the two abstract methods. By default a command is not JSON-capable and uses a secure connection;
 * each subclass shown overrides isSupportJson to return true.
 */
package com.android.core.commands;

import com.android.core.R;
import com.android.core.responses.Response;
import com.base.android.library.utils.App;

import org.json.JSONObject;

public abstract class Command {

    /**
     * Stays 1 when the three-argument constructor is used.
     */
    private int countryId = 1;
    private int what = 3;
    private String userSession;
    private String token;

    /**
     * Timeouts are in milliseconds: 20 seconds to connect and 60 seconds to read. They are public,
     * so a caller can change them per command.
     */
    public int connectTimeout = 20 * 1000;
    public int readTimeout = 60 * 1000;
    private String languageCode;
    private int deviceType;
    private int major_version;
    private int minor_version;
    private int build_version;
    private String userName;
    private String password;
    private boolean supportJson = false;
    private boolean secureConnection = true;

    /**
     * Reads resources through App.getContext(), so a command can only be built once that context
     * exists.
     */
    public Command(String aUserSession, String anSessionToken, String aLanguageCode) {
        userSession = aUserSession;
        token = anSessionToken;
        languageCode = aLanguageCode;
        deviceType = App.getContext().getResources().getInteger(R.integer.device_type);
        major_version = App.getContext().getResources().getInteger(R.integer.major_version);
        minor_version = App.getContext().getResources().getInteger(R.integer.minor_version);
        build_version = App.getContext().getResources().getInteger(R.integer.build_version);
        userName = App.getContext().getResources().getString(R.string.user_name);
        password = App.getContext().getResources().getString(R.string.password);
    }

    public Command(String aUserSession, String anSessionToken, String aLanguageCode, int aCountryId) {
        userSession = aUserSession;
        token = anSessionToken;
        languageCode = aLanguageCode;
        countryId = aCountryId;
        deviceType = App.getContext().getResources().getInteger(R.integer.device_type);
        major_version = App.getContext().getResources().getInteger(R.integer.major_version);
        minor_version = App.getContext().getResources().getInteger(R.integer.minor_version);
        build_version = App.getContext().getResources().getInteger(R.integer.build_version);
        userName = App.getContext().getResources().getString(R.string.user_name);
        password = App.getContext().getResources().getString(R.string.password);
    }

    /**
     * Both request builders return null unless overridden; the subclasses shown override only the
     * JSON one.
     */
    public byte[] getRequestByteArray() {
        return null;
    }

    public byte[] getJsonRequestByteArray() {
        return null;
    }

    protected JSONObject prepareHeader() {
        final JSONObject jsonObject = new JSONObject();
        // Any exception here is swallowed, and the object is returned with whatever keys were
        // added before the failure.
        try {

            jsonObject.put("AdminUserName", userName);
            jsonObject.put("AdminPassword", password);
            // The token given to the constructor is sent as UserCode and is also what getUserToken
            // returns.
            jsonObject.put("UserCode", token);
            jsonObject.put("CultureName", languageCode);
            jsonObject.put("UserSession", userSession);
            jsonObject.put("AppType", deviceType);
            jsonObject.put("MajorVersion", major_version);
            jsonObject.put("MinorVersion", minor_version);
            jsonObject.put("Build", build_version);
            jsonObject.put("CountryID", countryId);
        } catch (Exception e) {

        }
        return jsonObject;

    }

    public abstract Response createResponseObject();

    public abstract int getRequestCode();

    /**
     * Defaults to 3, and setWhat replaces it.
     */
    public int getWhat() {
        return what;
    }

    public void setWhat(int aWhat) {
        what = aWhat;
    }

    public boolean isSupportJson() {
        return supportJson;
    }

    /**
     * No setter exists, so this always returns true.
     */
    public boolean isSecureConnection() {
        return secureConnection;
    }

    public String getUserToken() {
        return token;
    }
}
