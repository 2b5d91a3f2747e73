/*
 * Sends request 213 with a province id under the key ProvinceId, and answers with an RspCityList.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspCityList;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdCityList extends Command {
	
	private int provinceId;
	
	private boolean supportJson = true;
	
	public CmdCityList (String userSession, String userToken, int provinceId, String defaultLanguageCode) {
		// This is the three-argument super constructor, so no country id is passed.
		super(userSession, userToken, defaultLanguageCode);
		this.provinceId = provinceId;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			// The province id is sent even when it is 0; no value is filtered out.
			json.put("ProvinceId", provinceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdCityList", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 213;
	}
	
	public Response createResponseObject() {
		return new RspCityList();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
