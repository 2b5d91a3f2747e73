/*
 * Sends request 279, whose body is only the object from prepareHeader with no keys of its own, and
 * answers with an RspCheckAppVersion.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspCheckAppVersion;

import org.json.JSONObject;

public class CmdCheckAppVersion extends Command {

	private boolean supportJson = true;
	
	public CmdCheckAppVersion (String userSession, String userToken, String defaultLanguageCode, int countryId) {
		super(userSession, userToken, defaultLanguageCode, countryId);
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		// Nothing is added after prepareHeader, so no JSONException can arise here and no try
		// block is needed.
		JSONObject json = prepareHeader();
		L.d("CmdCheckAppVersion", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 279;
	}
	
	public Response createResponseObject() {
		return new RspCheckAppVersion();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
