/*
 * Builds the JSON body of a request that sends one payment card with its billing details. The
 * constructor only stores the values, and getJsonRequestByteArray adds them to the header object
 * returned by prepareHeader. createResponseObject supplies the RspAddCard that pairs with the
 * request. The request code is fixed at 275 and JSON support is on for every instance.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAddCard;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAddCard extends Command {

	private int cardID;
	private String cardType;
	private String cardNumber;
	private String cardHolderName;
	private String issueNumber;
	private String verificationNumber;
	private String billingName;
	private String billingAddress;
	private String billingCity;
	private String billingCounty;
	private String billingPostcode;
	private int startMonth;
	private int startYear;
	private int expiryMonth;
	private int expiryYear;
	
	/**
	 * This field is private and never reassigned, so isSupportJson is always true.
	 */
	private boolean supportJson = true;

	/**
	 * The argument order differs from the field order: the card id comes after billingPostcode,
	 * and expiry month and year come before start month and year, so callers must match positions
	 * with care.
	 */
	public CmdAddCard(String userSession, String userToken, String cardType, String cardNumber, String cardHolderName, String issueNumber, String verificationNumber, String billingName, String billingAddress, String billingCity, String billingCounty, String billingPostcode, int id, int expiryMonth, int expiryYear, int startMonth, int startYear, String defaultLanguageCode, int countryId) {
		super(userSession, userToken, defaultLanguageCode, countryId);
		this.cardID = id;
		this.cardType = cardType;
		this.cardNumber = cardNumber;
		this.cardHolderName = cardHolderName;
		this.issueNumber = issueNumber;
		this.verificationNumber = verificationNumber;
		this.billingName = billingName;
		this.billingAddress = billingAddress;
		this.billingCity = billingCity;
		this.billingCounty = billingCounty;
		this.billingPostcode = billingPostcode;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.startMonth = startMonth;
		this.startYear = startYear;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("BillingAddress", billingAddress);
			json.put("BillingCity", billingCity);
			json.put("BillingCounty", billingCounty);
			json.put("BillingName", billingName);
			json.put("BillingPostcode", billingPostcode);
			json.put("CardHolderName", cardHolderName);
			json.put("CardID", cardID);
			json.put("CardNumber", cardNumber);
			json.put("CardType", cardType);
			json.put("ExpiryMonth", expiryMonth);
			json.put("ExpiryYear", expiryYear);
			// Only IssueNumber has a null check. For the other strings, org.json's put with a null
			// value removes the key, so a null field is simply absent from the body.
			if (issueNumber != null)
				json.put("IssueNumber", issueNumber);
			json.put("StartMonth", startMonth);
			json.put("StartYear", startYear);
			json.put("VerificationNumber", verificationNumber);
		} catch (JSONException e) {
			// On a JSONException only the stack trace is printed, and the keys already added are
			// still serialised and returned below.
			e.printStackTrace();
		}
		// The request carries card data, so its content is not logged
		L.d("CmdAddCard", "GetJsonRequestByteArray", "JSON request prepared");
		// getBytes encodes with the platform default charset.
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 275;
	}
	
	public Response createResponseObject() {
		return new RspAddCard();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}

}
