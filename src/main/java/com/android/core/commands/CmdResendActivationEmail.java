/*
 * Sends a new email address and password to ask for another activation email.
 * getJsonRequestByteArray adds both to the prepareHeader object and serialises it, then removes
 * the password from the object before logging. RspResendActivationEmail parses the reply under
 * request code 290.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspResendActivationEmail;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdResendActivationEmail extends Command {

    private boolean supportJson = true;

    private String newPassword = "";
    private String newEmailAddress = "";

    public CmdResendActivationEmail(String userSession, String userToken, String newEmailAddress, String newPassword,
                                    String languageCode, int countryId) {
        super(userSession, userToken, languageCode, countryId);

        this.newEmailAddress = newEmailAddress;
        this.newPassword = newPassword;
    }

    @Override
    public Response createResponseObject() {
        return new RspResendActivationEmail();
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject json = prepareHeader();

        // Build JSON
        try {
            // The password goes in first. If either put fails, the catch lets the header, plus
            // whatever was already added, be sent.
            json.put("Password", newPassword);
            json.put("EmailAddress", newEmailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is captured first, so the bytes sent still contain the password.
        final String body = json.toString();
        // The password is left out of the log
        json.remove("Password");
        L.d("CmdResendActivationEmail", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        // Returns the string captured before the remove, not the reduced object.
        return body.getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 290;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
