/*
 * Sends request 403 with a single long id under the key Id, and answers with an RspCategoriesList.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspCategoriesList;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdCategoriesList extends Command {
	
	private long id; 
	
	private boolean supportJson = true;
	
	public CmdCategoriesList (String userSession, long id, String defaultLanguageCode) {
		// No token is taken as an argument. The empty string is passed as the user token to the
		// three-argument super constructor, and no country id is given.
		super(userSession, "", defaultLanguageCode);
		this.id = id;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("Id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdCategoriesList", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 403;
	}
	
	public Response createResponseObject() {
		return new RspCategoriesList();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
