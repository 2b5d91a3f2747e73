/*
 * Reads the token, email address and first name from the first element of "Results". isRegistered
 * then reports whether an email was read. Both catch blocks are empty, so a failed parse returns
 * false without logging anything.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspRegistrationStatus extends Response {
	
	private String userToken;
	private String email;
	private String userName;
	
	public final int getResponseCode () {
		return 358;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		
		boolean ret = false;
		
		try {
			
			String aux = new String(data);
			
			// The response carries the user token, so its body is not logged
			L.d("RspRegistrationStatus", "ParseFromRawData", "Response received");
			
			JSONObject json = new JSONObject(aux);

			JSONArray results = json.getJSONArray("Results");

			userToken = ((JSONObject)results.get(0)).getString("UserToken");
			// The email is assigned before FirstName is read, so a reply that lacks only FirstName
			// returns false while isRegistered still reports true.
			email =  ((JSONObject)results.get(0)).getString("EmailAddress");
			userName = results.getJSONObject(0).getString("FirstName");
			
			ret = true;
		
		} catch (JSONException e) {

		} catch (OutOfMemoryError e) {

		}
		
		return ret;
	}
	
	public boolean isRegistered () {
		return email != null;
	}

	public String getName(){return userName;}
	
	public String getEmail() {
		return email;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void showInfo() {
		L.d ("RspRegistrationStatus", "ShowInfo", "Email: " + email);
	}
}
