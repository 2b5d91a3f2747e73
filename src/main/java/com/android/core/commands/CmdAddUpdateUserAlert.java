/*
 * Sends request 405 carrying an item id, an item type, a status and a list of alert options. Each
 * option is turned into JSON by its own getJson and gathered into the AlertsList array. The
 * response object is an RspAddUpdateUserAlert.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.items.AlertOptions;
import com.android.core.responses.Response;
import com.android.core.responses.RspAddUpdateUserAlert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdAddUpdateUserAlert extends Command {
	
	private int id;
	private int itemType;
	private int status;
	/**
	 * Must not be null, because the loop calls size on it and only JSONException is caught. The
	 * constructor keeps the reference it was given, so changes made to the list before
	 * serialisation are sent.
	 */
	private ArrayList<AlertOptions> alertOptions;
	
	private boolean supportJson = true;
	
	public CmdAddUpdateUserAlert(String userSession, String userToken, int id, int itemType, int status, ArrayList<AlertOptions> alertOptions, String defaultLanguageCode) {
		super(userSession, userToken, defaultLanguageCode);
		this.id = id;
		this.itemType = itemType;
		this.status = status;
		this.alertOptions = alertOptions;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("Id",id );
			json.put("ItemType",itemType );
			json.put("Status",status );
			JSONArray jsonAlerts = new JSONArray();
			// Options are added in list order; an empty list still sends an empty AlertsList
			// array.
			for (int i = 0; i<alertOptions.size(); i++){
				jsonAlerts.put(alertOptions.get(i).getJson());
			}
			json.put("AlertsList", jsonAlerts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdAlertsForItem", "CmdAddUpdateUserAlert", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 405;
	}
	
	public Response createResponseObject() {
		return new RspAddUpdateUserAlert();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
