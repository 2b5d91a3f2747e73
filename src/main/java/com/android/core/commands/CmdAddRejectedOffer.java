/*
 * Builds request 245, which reports an offer the user turned down along with a reason, whether and
 * how to contact them, the branch and the device position. All values are stored at construction
 * and written into the prepareHeader object when getJsonRequestByteArray runs. The response is an
 * RspAddRejectedOffer.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAddRejectedOffer;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAddRejectedOffer extends Command {
	private int offerId;
	private String reason;
	private boolean contactUser;
	private String contactDetails;
	private int branchId;
	private double latitude;
	private double longitude;
	
	private boolean supportJson = true;

	/**
	 * The offer id sits between the session and the token in the argument list.
	 */
	public CmdAddRejectedOffer(String aUserSession, int aOfferId, String userToken, String aReason, boolean aContactUser, String aContactDetails, int aBranchId, double aLatitude, double aLongitude, String defaultLanguageCode, int countryId) {
		super(aUserSession, userToken, defaultLanguageCode, countryId);
		this.offerId = aOfferId;
		this.reason = aReason;
		this.contactUser = aContactUser;
		this.contactDetails = aContactDetails;
		this.branchId = aBranchId;
		this.latitude = aLatitude;
		this.longitude = aLongitude;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("OfferID", offerId);
			// The timestamp is taken at serialisation, not at construction, and is sent as epoch
			// milliseconds wrapped in /Date(...)/. Serialising the same command twice therefore
			// gives two different dates.
			json.put("DateRejected", "/Date(" + Calendar.getInstance().getTimeInMillis() + ")/");
			json.put("Reason", reason);
			json.put("ContactUser", contactUser);
			// contactDetails goes out under the key ContactNumber.
			json.put("ContactNumber", contactDetails);
			json.put("BranchID", branchId);
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdAddRejectedOffer", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 245;
	}

	@Override
	public Response createResponseObject() {
		return new RspAddRejectedOffer();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
