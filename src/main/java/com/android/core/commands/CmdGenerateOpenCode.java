/*
 * Builds request 418, whose JSON body is only the header from prepareHeader, and pairs it with an
 * RspGenerateOpenCode that receives the reply.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspGenerateOpenCode;

import org.json.JSONObject;

public class CmdGenerateOpenCode extends Command {

	private boolean supportJson = true;

	public CmdGenerateOpenCode(String userSession, String userToken, String languageCode, int countryId) {
		super(userSession, userToken, languageCode, countryId);
	}

	@Override
	public byte[] getJsonRequestByteArray() {

		JSONObject jsonObj = prepareHeader();
		

		L.d("CmdGenerateOpenCode", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return jsonObj.toString().getBytes();
	}

	@Override
	public final int getRequestCode() {
		return 418;
	}

	@Override
	public Response createResponseObject() {
		return new RspGenerateOpenCode();
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

}
