/*
 * Parses the domain-authentication reply and records the optional IsCherryPointsUser flag, which
 * stays false unless the reply sets it.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspDomainAuthentication extends Response {

	private boolean cherryPointsUser = false;

	@Override
	public int getResponseCode() {
		return 373;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;

		try {
			String aux = new String(xml);

			L.d("RspChannelAuthentication", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
			int errorType = json.getInt("ErrorType");

			// The flag is read only when ErrorType is 0, but any well-formed reply with an
			// ErrorType returns true. For example, ErrorType 3 gives true with the flag left
			// false.
			if (errorType == 0) {
				if (json.has("IsCherryPointsUser")) {
					cherryPointsUser = json.getBoolean("IsCherryPointsUser");
				}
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

	public boolean isCherryPointsUser() {
		return cherryPointsUser;
	}

	public void showInfo() {
		L.d("RspChannelAuthentication", "ShowInfo", "");
	}
}
