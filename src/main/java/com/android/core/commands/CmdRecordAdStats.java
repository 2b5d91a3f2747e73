package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspRecordAdStats;

import org.json.JSONArray;

/**
 * This command will help me send to the server the browse clicks that are
 * stored locally on the data base. The browse clicks are ads (banners)
 * 
 *
 */
public class CmdRecordAdStats extends CmdRecordBrowseStats {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;
	
	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            - Session id
	 * @param clicks
	 *            - a JSON array parsed from the browse clicks
	 * @param manufacter
	 *            - the manufacturer of the device
	 * @param model
	 *            - model Build The end-user-visible name for the end product.
	 * @param deviceUID
	 *            - device unique identifier
	 * @param pushToken
	 *            - device push token
	 * @param deviceOSVersion
	 *            - the version of the current android system
	 * 
	 * @param token
	 *            - user token
	 * @param languageCode
	 *            - current language according to current country and user
	 *            choice
	 * @param countryId
	 *            - Integer – the id of the country of the current request.
	 */
	
	public CmdRecordAdStats(String userSession, JSONArray clicks, String manufacter, String model, String deviceUID, String pushToken, int deviceOSVersion, String token, String languageCode, int countryId) {
		// Reuses the parent's browse-stats body unchanged. Only the response type and the request
		// code differ.
		super(userSession, clicks, manufacter, model, deviceUID, pushToken, deviceOSVersion, token, languageCode, countryId);
		
	}
	/**
	 * @return new RspRecordAdStats
	 */
	@Override
	public Response createResponseObject() {
		return new RspRecordAdStats();
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		// Logs an empty message before delegating.
		L.d("CmdRecordBrowseStats", "CmdRecordAdStats", "");
		return super.getJsonRequestByteArray();
	}

	@Override
	public final int getRequestCode() {
		// Overrides the parent's code so the server treats these clicks as ad stats.
		return 297;
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

}
