/*
 * Requests the user's alerts with a body that is just the object prepareHeader returns, with no
 * fields added. It uses the three-argument base constructor, so no country id is given.
 * RspUserAlerts parses the reply for request code 406.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspUserAlerts;

import org.json.JSONObject;

public class CmdUserAlerts extends Command {

    private boolean supportJson = true;

    public CmdUserAlerts(String userSession, String token, String languageCode) {
        super(userSession, token, languageCode);
    }

    @Override
    public Response createResponseObject() {
        return new RspUserAlerts();
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject json = prepareHeader();
        L.d("CmdUserAlerts", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 406;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
