/*
 * Sends request 404 with a category id and an item type on top of the prepareHeader object, and
 * answers with an RspAlertsForItem.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAlertsForItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAlertsForItem extends Command {
	
	private int categoryId;
	private int itemType;
	
	private boolean supportJson = true;
	
	public CmdAlertsForItem(String userSession, String userToken, int categoryId, int itemType, String defaultLanguageCode) {
		// This is the three-argument super constructor, so no country id is passed.
		super(userSession, userToken, defaultLanguageCode);
		this.categoryId = categoryId;
		this.itemType = itemType;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			// The category id is sent under the generic key Id, which is also the key
			// CmdAddUpdateUserAlert uses for its own id.
			json.put("Id", categoryId);
			json.put("ItemType", itemType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdAlertsForItem", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 404;
	}
	
	public Response createResponseObject() {
		return new RspAlertsForItem();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
