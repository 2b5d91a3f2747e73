/*
 * Builds the JSON request for request code 281, which asks for a voucher code for one offer. Only
 * OfferID is added to the shared Command header.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspVoucherCodeGenerate;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdVoucherCodeGenerate extends Command {

    /**
     * Kept as a long and sent as a JSON number; unlike the other fields, it has package access.
     */
    long offerId;
    private boolean supportJson = true;

    public CmdVoucherCodeGenerate(String aUserSession, String anSessionKey, String aLanguageCode, long anOfferId,
            int aCountryId) {
        super(aUserSession, anSessionKey, aLanguageCode, aCountryId);
        offerId = anOfferId;

    }

    @Override
    public byte[] getJsonRequestByteArray() {
        JSONObject jsonObject = prepareHeader();
        try {
            jsonObject.put("OfferID", offerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Only the offer id is logged; the header values stay out of the log.
        L.d("CmdVoucherCodeGenerate", "GetJsonRequestByteArray", "OfferID: " + offerId);
        return jsonObject.toString().getBytes();
    }

    @Override
    public int getRequestCode() {
        return 281;
    }

    @Override
    public Response createResponseObject() {
        return new RspVoucherCodeGenerate();
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
