/*
 * Requests the store list using only the header and two fixed values: a category of 0 and a
 * country of 1. The countryId constructor argument reaches the base class but not these fields.
 * RspStoreListCommand parses the reply for request code 291.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspStoreListCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdStoreList extends Command {

    private boolean supportJson = true;

    public CmdStoreList(String userSession, String token, String languageCode, int countryId) {
        super(userSession, token, languageCode, countryId);
    }

    @Override
    public Response createResponseObject() {
        return new RspStoreListCommand();
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject json = prepareHeader();

        // Build JSON
        try {
            json.put("StoreCategoryID  ", 0);
            json.put("CountryID ", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdStoreList", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 291;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
