/*
 * Removes one favourite venue for the user by sending its numeric id as "Id" alongside the header
 * from prepareHeader, with RspRemoveFavouriteVenue reading the reply. It uses the three-argument
 * base constructor, so no country id is supplied.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspRemoveFavouriteVenue;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdRemoveFavouriteVenue extends Command {

    private boolean supportJson = true;

    /**
     * The venue id is copied unchanged into the request; 0 is only the field's initial value.
     */
    private long id = 0L;

    public CmdRemoveFavouriteVenue(String userSession, String token,
                                   String languageCode, long id) {
        super(userSession, token, languageCode);
        this.id = id;
    }

    @Override
    public Response createResponseObject() {
        return new RspRemoveFavouriteVenue();
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        JSONObject json = prepareHeader();
        // Build JSON
        try {
            json.put("Id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        L.d("CmdRemoveFavouriteVenue", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return json.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 265;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
