/*
 * Asks for the registration status of a device by sending the stored imei value as DeviceUid on
 * top of the header from prepareHeader. RspRegistrationStatus parses the reply under request code
 * 258. Unlike most commands here, the token passed to the base constructor is the fixed text "0".
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspRegistrationStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdRegistrationStatus extends Command {

    private boolean supportJson = true;
    private String imei = "";

    public CmdRegistrationStatus(String userSession, String imei, String languageCode,
                                 int countryId) {
        super(userSession, "0", languageCode, countryId);
        this.imei = imei;
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject json = prepareHeader();

        // Build JSON
        try {
            // Catching JSONException keeps the method from failing; if this put fails, only the
            // header is returned.
            json.put("DeviceUid", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdRegistrationStatus", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 258;
    }

    @Override
    public Response createResponseObject() {
        return new RspRegistrationStatus();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
