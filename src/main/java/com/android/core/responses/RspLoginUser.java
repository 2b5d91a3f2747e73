/*
 * Turns the raw bytes of a login reply into user profile fields held on this object.
 * parseFromRawData decodes the bytes as a JSON object and reads most values from the first element
 * of its "Results" array, plus the top-level "ErrorCode". Callers then read the values through the
 * getters. It returns true only when every required key was read. A JSONException or
 * OutOfMemoryError makes it return false, and any fields assigned before the failure keep their
 * new values.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.base.android.library.utils.BaseUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspLoginUser extends Response {
	
	private String userToken;
	private String userName;
	private String userLastName;
	private String userEmail;
	private String userPostcode;
	private String userGender;
	private String userPassword;
	private boolean emailConfirmed;
	private int cityID;
	private int loyaltyScheme;
	private long userBirth;
	private String profilePicUrl;
	private int regCountryID;
	private int provinceID;
	private int errorCode;
	
	@Override
	public final int getResponseCode () {
		return 320;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		
		boolean ret = false;
		
		try {
			
			// Decodes with the platform default charset; a null array throws NullPointerException,
			// which is not caught.
			String aux = new String(data);
			
			// The response carries the user token and password, so its body is not logged
			L.d("RspLoginUser", "ParseFromRawData", "Response received");
			
			JSONObject json = new JSONObject (aux);

			JSONArray results = json.getJSONArray("Results");

			// Each results.get(0) throws JSONException when "Results" is empty, so an empty array
			// makes the method return false; a missing required key below does the same.
			userToken = ((JSONObject)results.get(0)).getString("UserToken");
			userName = ((JSONObject)results.get(0)).getString("FirstName");
			userLastName = ((JSONObject)results.get(0)).getString("LastName");
			userEmail = ((JSONObject)results.get(0)).getString("EmailAddress");
			userPostcode = ((JSONObject)results.get(0)).getString("PostCode");
			userGender = ((JSONObject)results.get(0)).getString("Gender");
			
			setEmailConfirmed(((JSONObject)results.get(0)).getBoolean("EmailConfirmed"));
			
			// A ParseException from the BaseUtils conversion is not caught here, so it reaches the
			// caller instead of becoming a false return.
			String dob = ((JSONObject)results.get(0)).getString("DateOfBirth");
			userBirth = BaseUtils.convertDateStringToLong(dob);
			
			// isNull is true both for a missing key and for a JSON null, so either case gives 0;
			// for example {"CityID":null} leaves cityID at 0.
			if (!((JSONObject)results.get(0)).isNull("CityID")) {
				cityID = ((JSONObject)results.get(0)).getInt("CityID");
			} else {
				cityID = 0;
			}

			// Unlike CityID, these two must be present and numeric, or getInt throws and the
			// method returns false.
			regCountryID = ((JSONObject)results.get(0)).getInt("CountryID");
			provinceID = ((JSONObject)results.get(0)).getInt("ProvinceID");
			
			// Read from the top-level object, not from the first result.
			errorCode = json.getInt("ErrorCode");

			// When the key is absent the field keeps its earlier value, which is 0 on a fresh
			// object.
			if(((JSONObject)results.get(0)).has("LoyaltyScheme")) {
				this.loyaltyScheme = ((JSONObject)results.get(0)).getInt("LoyaltyScheme");
			}
			
			if (((JSONObject)results.get(0)).has("ProfilePicUrl")) {
				this.profilePicUrl = ((JSONObject)results.get(0)).getString("ProfilePicUrl");
				// org.json's getString returns the text "null" for a JSON null, so that text is
				// mapped back to a Java null.
				if(profilePicUrl.equals("null")){
					profilePicUrl = null;
				}
			}
			
			// Optional key; when absent, userPassword keeps its earlier value.
			if (((JSONObject)results.get(0)).has("Password")) {
				userPassword = ((JSONObject)results.get(0)).getString("Password");
			}
			
			ret = true;
		
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}
		
		return ret;
	}
	
	public String getUserToken() {
		return userToken;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public String getUserPostcode() {
		return userPostcode;
	}
	public void setUserPostcode(String userPostcode) {
		this.userPostcode = userPostcode;
	}
	public String getUserGender() {
		return userGender;
	}
	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}
	public long getUserBirth() {
		return userBirth;
	}
	public void setUserBirth(long userBirth) {
		this.userBirth = userBirth;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public boolean isEmailConfirmed() {
		return emailConfirmed;
	}
	public void setEmailConfirmed(boolean emailConfirmed) {
		this.emailConfirmed = emailConfirmed;
	}
	public int getCityID() {
		return cityID;
	}
	
	public int getRegCountryID() {
		return regCountryID;
	}
	
	public int getProvinceID() {
		return provinceID;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public int getLoyaltyScheme(){
		return loyaltyScheme;
	}
	
	public String getProfilePicUrl(){
		return profilePicUrl;
	}

	public String getUserPassword() {
		return userPassword;
	}
	
	
}
