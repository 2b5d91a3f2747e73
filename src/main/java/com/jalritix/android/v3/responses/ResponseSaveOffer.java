/*
 * Parses a save-offer reply into the redemption details shown to the user: code, message, phone,
 * URL, barcode image URL and barcode type. Values inside "RedemptionMedia" override the top-level
 * "Code", and at most one barcode kind is taken.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSaveOffer extends BaseResponse {

	/**
	 * These are the barcode type labels stored in barcodeType; the first matching barcode key
	 * decides which one is used.
	 */
	private static String UPC_A = "UPC_A"; // upper case 'a'
	private static String UPC_E = "UPC_E";
	private static String EAN_8 = "EAN_8";
	private static String EAN_13 = "EAN_13";

	public String code;
	public String codeMessage;
	public String url;
	public String phone;
	public String barcodeType;
	public String barcodeUrl;

	public ResponseSaveOffer(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			// Code
			if (JSON.has("Code"))
				code = JSON.getString("Code");

			// Redemption message
			if (JSON.has("RedemptionMessage") && !JSON.isNull("RedemptionMessage"))
				codeMessage = JSON.getString("RedemptionMessage");

			// Redemption Media
			if (JSON.has("RedemptionMedia")) {
				// RedemptionMessage is handled before this block because each barcode branch below
				// returns from the constructor; the media "Code" replaces any top-level code.
				JSONObject redemptionMediaJSON = JSON.getJSONObject("RedemptionMedia");
				if (redemptionMediaJSON.has("Code"))
					code = redemptionMediaJSON.getString("Code");
				if (redemptionMediaJSON.has("Phone"))
					phone = redemptionMediaJSON.getString("Phone");
				if (redemptionMediaJSON.has("Url"))
					url = redemptionMediaJSON.getString("Url");
				if (redemptionMediaJSON.has("Barcode"))
					barcodeUrl = redemptionMediaJSON.getString("Barcode");
				// Keys are tried in the order UPC-A, UPC-E, EAN-8, EAN-13, and the first one
				// present sets both type and code; for example, with BarcodeEan8 and BarcodeEan13
				// both present, barcodeType is EAN_8 and code comes from BarcodeEan8.
				if (redemptionMediaJSON.has("BarcodeUpcA")) {
					barcodeType = UPC_A;
					code = redemptionMediaJSON.getString("BarcodeUpcA");
					return;
				}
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
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseSaveOffer.class.getSimpleName(), "INFO", "INFO:");
	}

}
