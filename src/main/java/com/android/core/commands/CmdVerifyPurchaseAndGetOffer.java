/*
 * Builds the JSON request for request code 414, which sends a purchase check for an offer. The
 * request carries the user's existing password, the UsersFbAuthToken value, the quantity, the
 * branch and a payment reference on top of the Command header. The reply is parsed by the matching
 * response type.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspVerifyPurchaseAndGetOffer;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdVerifyPurchaseAndGetOffer extends Command {

    private String oldPassword;
    private String usersFbAuthToken;
    private int offerId;
    private int quantity;
    private int branchId;
    private String transferReference;
    private final boolean supportJson = true;

    public CmdVerifyPurchaseAndGetOffer(final String usersSessionId, final String userCode, final int offerId,
            final String userExistingPasswordSecond, final String usersFbAuthToken, final String paymentProviderRef,
            final int quantity, final int branchId, final String languageCode, final int countryId) {
        // userCode becomes the base token, which prepareHeader sends as UserCode.
        super(usersSessionId, userCode, languageCode, countryId);
        // userExistingPasswordSecond goes out under the UsersExistingPassword key, and
        // paymentProviderRef goes out under TransRef.
        oldPassword = userExistingPasswordSecond;
        this.usersFbAuthToken = usersFbAuthToken;
        this.offerId = offerId;
        this.quantity = quantity;
        this.branchId = branchId;
        transferReference = paymentProviderRef;
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject jsonObject = prepareHeader();
        try {
            // Passing a null value to org.json's put removes the key instead of storing null, so a
            // null password, token or reference is simply absent from the request.
            jsonObject.put("UsersExistingPassword", oldPassword);
            jsonObject.put("UsersFbAuthToken", usersFbAuthToken);
            jsonObject.put("Quantity", quantity);
            jsonObject.put("TransRef", transferReference);
            jsonObject.put("OfferId", offerId);
            jsonObject.put("BranchId", branchId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The request carries the user's password and auth token, so its body is not logged
        L.d("CmdVerifyPurchaseAndGetOffer", "GetJsonRequestByteArray", "JSON request prepared");
        return jsonObject.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 414;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }

    @Override
    public Response createResponseObject() {
        return new RspVerifyPurchaseAndGetOffer();
    }
}
