/*
 * Parses the app-version reply. The required IsUpgradeAvailable flag is stored, and only when it
 * is true is the whole JSON object handed to ApplicationVersion to build the version details.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.ApplicationVersion;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspCheckAppVersion extends Response {

	private boolean isUpgradeAvailable;
	private ApplicationVersion applicationVersion;

	@Override
	public final int getResponseCode() {
		return 379;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);
			L.d("RspCheckAppVersion", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
			// A missing or non-boolean flag throws JSONException, and the method returns false.
			isUpgradeAvailable = json.getBoolean("IsUpgradeAvailable");

			if (isUpgradeAvailable) {
				// When no upgrade is offered this field is not set, so getApplicationVersion
				// returns null on a fresh instance.
				applicationVersion = new ApplicationVersion(json);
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

	public boolean isUpgradeAvailable() {
		return this.isUpgradeAvailable;
	}

	public ApplicationVersion getApplicationVersion() {
		return this.applicationVersion;
	}

	public void showInfo() {

	}

}
