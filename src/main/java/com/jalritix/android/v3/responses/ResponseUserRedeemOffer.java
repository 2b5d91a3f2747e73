/*
 * Parses a redeem reply into the same set of redemption fields as a saved offer, but all of them
 * sit under "RedemptionResult", with media details one level deeper in "RedemptionMedia". Barcode
 * values, when present, replace the plain code.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserRedeemOffer extends BaseResponse {

	/**
	 * These type labels go into barcodeType; only one is chosen per reply.
	 */
	private static String UPC_A = "UPC_A"; // upper case 'a'
	private static String UPC_E = "UPC_E";
	private static String EAN_8 = "EAN_8";
	private static String EAN_13 = "EAN_13";

	public String code;

	public String phone;

	public String url;

	public String barcodeUrl;

	public String codeMessage;

	public String barcodeType;

	public ResponseUserRedeemOffer(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			// Both nested objects are required; if either is missing, getJSONObject throws and
			// every field stays null.
			JSONObject redemptionResultJSON = JSON.getJSONObject("RedemptionResult");
			JSONObject redemptionMediaJSON = redemptionResultJSON.getJSONObject("RedemptionMedia");
			if (redemptionMediaJSON.has("Code"))
				code = redemptionMediaJSON.getString("Code");
			if (redemptionMediaJSON.has("Phone"))
				phone = redemptionMediaJSON.getString("Phone");
			if (redemptionMediaJSON.has("Url"))
				url = redemptionMediaJSON.getString("Url");
			if (redemptionMediaJSON.has("Barcode"))
				barcodeUrl = redemptionMediaJSON.getString("Barcode");
			// The message must be read here, ahead of the barcode checks, because each of those
			// returns as soon as it matches.
			if (redemptionResultJSON.has("RedemptionMessage") && !redemptionResultJSON.isNull("RedemptionMessage"))
				codeMessage = redemptionResultJSON.getString("RedemptionMessage");
			// Barcode values replace the code
			if (redemptionMediaJSON.has("BarcodeUpcA")) {
				barcodeType = UPC_A;
				code = redemptionMediaJSON.getString("BarcodeUpcA");
				return;
			}
			// This is reached only when BarcodeUpcA is absent; the order is UPC-A, UPC-E, EAN-8,
			// EAN-13, so with BarcodeUpcE and BarcodeEan13 both present the type is UPC_E and the
			// code comes from BarcodeUpcE.
			if (redemptionMediaJSON.has("BarcodeUpcE")) {
				barcodeType = UPC_E;
				code = redemptionMediaJSON.getString("BarcodeUpcE");
				return;
			}
			if (redemptionMediaJSON.has("BarcodeEan8")) {
				barcodeType = EAN_8;
				code = redemptionMediaJSON.getString("BarcodeEan8");
				return;
			}
			if (redemptionMediaJSON.has("BarcodeEan13")) {
				barcodeType = EAN_13;
				code = redemptionMediaJSON.getString("BarcodeEan13");
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseUserRedeemOffer.class.getSimpleName(), "INFO", "INFO:");
	}

}
