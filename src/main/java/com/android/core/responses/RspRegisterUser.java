/*
 * Reads a registration reply into a user token and basic profile fields. parseFromRawData decodes
 * the bytes as JSON, takes the first element of "Results", and requires every key it reads. It
 * returns true when all were read, and false on a JSONException or OutOfMemoryError. Fields set
 * before a failure keep their new values.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.base.android.library.utils.BaseUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspRegisterUser extends Response {
	
	private String userToken;
	private String userName;
	private String email;
	private String postCode;
	private String gender;
	private long birth;
	
	public final int getResponseCode () {
		return 339;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		
		boolean ret = false;
		
		try {
			
			// A null array throws NullPointerException here, which is not caught.
			String aux = new String(data);
			
			// The response carries the user token, so its body is not logged
			L.d("RspRegisterUser", "ParseFromRawData", "Response received");
			
			JSONObject json = new JSONObject (aux);

			JSONArray results = json.getJSONArray("Results");

			// An empty "Results" array or any missing key throws JSONException here, which makes
			// the method return false.
			userToken = ((JSONObject)results.get(0)).getString("UserToken");
			userName = ((JSONObject)results.get(0)).getString("FirstName");
			email = ((JSONObject)results.get(0)).getString("EmailAddress");
			postCode = ((JSONObject)results.get(0)).getString("PostCode");
			gender = ((JSONObject)results.get(0)).getString("Gender");
			
			String dob = ((JSONObject)results.get(0)).getString("DateOfBirth");
			// A ParseException from this conversion is not caught and reaches the caller.
			birth = BaseUtils.convertDateStringToLong(dob);
			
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String userPostcode) {
		this.postCode = userPostcode;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String userGender) {
		this.gender = userGender;
	}
	public long getBirth() {
		return birth;
	}
	public void setBirth(long userBirth) {
		this.birth = userBirth;
	}
	
	
	
}
