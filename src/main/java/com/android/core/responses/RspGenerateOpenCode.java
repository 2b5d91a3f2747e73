/*
 * Builds one Code from the whole JSON reply with buildFromJson and exposes its code string and
 * provider, giving null and 0 while no Code exists.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.Code;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspGenerateOpenCode extends Response{

	private Code code;
	String codeToUse;
	int provider;
	
	@Override
	public final int getResponseCode() {
		return 518;
	}

	@Override
	public boolean parseFromRawData(byte[] rawData) throws ParseException {
		boolean ret = false;
		try
		{
			String aux  = new String(rawData);
			L.d("RspGenerateOpenCode", "ParseFromRawData", "This is the response: " + aux);
			JSONObject json = new JSONObject(aux);
			// Replaced before building, so if buildFromJson throws, code holds the new, partly
			// built object rather than a previous one.
			code = new Code();
			code.buildFromJson(json);
			ret = true;
		}
		catch(JSONException e)
		{
			ret = false;
			e.printStackTrace();
		}
		catch(java.lang.OutOfMemoryError e)
		{
			ret = false;
		}
		return ret;
	}
	
	public String getCodeToUse()
	{
		return (code != null) ? code.getCode() : null;
	}
	
	public int getProvider()
	{
		return (code != null) ? code.getVoucherCodeProvider() : 0;
	}
	
	public Code getCode()
	{
		return this.code;
	}

}
