/*
 * Builds the JSON body of a deal purchase request. The card, offer, verification number, quantity
 * and unit cost sit at the top level of the header from prepareHeader. A nested DownloadedOffer
 * object carries the branch, the device type and a download date. The request code is fixed, and
 * the reply is parsed into a new RspPurchaseDeal.
 */
package com.android.core.commands;

import com.android.core.R;
import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspPurchaseDeal;
import com.base.android.library.utils.App;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdPurchaseDeal extends Command {

	private final boolean supportJson = true;

	int cardId;

	int offerId;

	String cvv;

	int quantity;

	int branchId;

	double unitCost;

	int deviceType;

	public CmdPurchaseDeal(String userSession, String encId, int cardId, int offerId, String cvv, int quantity,
			double unitCost, int branchId, String languageCode, int countryId) {
		// encId is handed to the base class in the user token position.
		super(userSession, encId, languageCode, countryId);
		this.cardId = cardId;
		this.offerId = offerId;
		this.cvv = cvv;
		this.quantity = quantity;
		this.branchId = branchId;
		this.unitCost = unitCost;
		// The device type is read from app resources once, so App must have a context before this
		// constructor runs.
		this.deviceType = App.getContext().getResources().getInteger(R.integer.device_type);

	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();

		try {
			json.put("CardID", cardId);
			json.put("OfferID", offerId);
			json.put("VerificationNumber", cvv);
			json.put("Quantity", quantity);
			json.put("ItemCost", unitCost);

			JSONObject downloadDetails = new JSONObject();
			downloadDetails.put("DownloadDestination", 601);
			downloadDetails.put("DownloadSource", deviceType);
			downloadDetails.put("OfferID", offerId);
			downloadDetails.put("SubscriptionType", 101);
			// The date is the clock at build time, in /Date(millis)/ form, so each call stamps a
			// new value.
			downloadDetails.put("DownloadDate",
					"/Date(" + Calendar.getInstance().getTimeInMillis() + ")/");
			downloadDetails.put("BranchID", branchId);
			json.put("DownloadedOffer", downloadDetails);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The body is serialized before the removal, so the sent bytes still hold
		// VerificationNumber.
		String body = json.toString();
		json.remove("VerificationNumber"); // keep the card verification number out of the log
		L.d("CmdPurchaseDeal", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return body.getBytes();
	}

	@Override
	public final int getRequestCode() {
		return 278;
	}

	@Override
	public boolean isSupportJson() {
		return true;
	}

	@Override
	public Response createResponseObject() {
		return new RspPurchaseDeal();
	}

}
