/*
 * Reads an authentication reply from the first object of the JSON "Results" array. Three booleans,
 * the account id and the account code are required, and two optional integer lists are copied into
 * arrays. Until parseFromRawData succeeds, the getters return the constructor defaults of 0, null
 * and false. getMaxValidLoyaltyTierId derives a single value from the parsed tier list.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspAuthenticateMsisdnUser extends Response{

	private int accountId;
	private int[] validDomainIds;
	private int[] validLoyaltyTierIds;
	private String accountCode;
	private boolean authenticationSuccessful;
	private boolean isVodafoneCustomer;
	private boolean isNewUser;
	
	public RspAuthenticateMsisdnUser()
	{
		this.accountId = 0;
		this.validDomainIds = null;
		this.validLoyaltyTierIds = null;
		this.accountCode = null;
		this.authenticationSuccessful = false;
		this.isVodafoneCustomer = false;
		this.isNewUser = false;
	}
	@Override
	public int getResponseCode() {
		return 373;
	}

	@Override
	public boolean parseFromRawData(byte[] rawData) throws ParseException {
		boolean ret = false;
		try
		{	
			String aux  = new String(rawData);
			L.d("RspAuthenticateMsisdnUser", "ParseFromRawData", "This is the response: " + aux);
			JSONObject json = new JSONObject(aux);
			// An empty Results array makes results.get(0) throw JSONException, so the parse
			// returns false.
			JSONArray results = json.getJSONArray("Results");
			// Fields are set one by one, so when a later key is missing, the earlier ones keep
			// their new values even though false is returned.
			this.authenticationSuccessful= ((JSONObject)results.get(0)).getBoolean("AuthenticationSuccessful");
			this.isNewUser = ((JSONObject)results.get(0)).getBoolean("IsNewUser");
			this.isVodafoneCustomer = ((JSONObject)results.get(0)).getBoolean("IsVodafoneCustomer");
			this.accountId = ((JSONObject)results.get(0)).getInt("AccountId");
			this.accountCode = ((JSONObject)results.get(0)).getString("AccountCode");
			// optJSONArray gives null when the key is absent, null or not an array, which makes
			// the list optional. An empty array also leaves validDomainIds null rather than
			// zero-length. A non-integer element makes getInt throw and fails the whole parse.
			if(((JSONObject)results.get(0)).optJSONArray("ValidDomainIds") != null)
			{
				JSONArray domainIds = ((JSONObject)results.get(0)).getJSONArray("ValidDomainIds");
				if(domainIds.length()>0)
				{
					this.validDomainIds = new int[domainIds.length()];
					for(int i=0; i<domainIds.length(); i++)
					{
						this.validDomainIds[i] = domainIds.getInt(i);
					}
				}
			}
			
			if(((JSONObject)results.get(0)).optJSONArray("ValidLoyaltyTierIds") != null)
			{
				// Same rules for the tier list: absent, non-array or empty leaves
				// validLoyaltyTierIds null.
				JSONArray domainIds = ((JSONObject)results.get(0)).getJSONArray("ValidLoyaltyTierIds");
				if(domainIds.length() > 0)
				{
					this.validLoyaltyTierIds = new int[domainIds.length()];
					for(int i=0; i<domainIds.length(); i++)
					{
						this.validLoyaltyTierIds[i] = domainIds.getInt(i);
					}
				}
			}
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
	
	public int getAccountId()
	{
		return this.accountId;
	}
	
	public int[] getValidDomainIds()
	{
		return this.validDomainIds;
	}
	
	public int[] getValidLoyaltyTierIds()
	{
		return this.validLoyaltyTierIds;
	}
	
	public int getMaxValidLoyaltyTierId()
	{
		// Starts at -1, so a null list yields -1; otherwise the largest id wins. For example, [2,
		// 5, 3] goes -1, 2, 5, 5 and returns 5.
		int ret = -1;
		if(this.validLoyaltyTierIds != null)
		{
			for(int i=0; i<this.validLoyaltyTierIds.length; i++)
			{
				if(this.validLoyaltyTierIds[i] > ret)
				{
					ret = this.validLoyaltyTierIds[i];
				}
			}
		}
		return ret;
	}
	public String getAccountCode()
	{
		return this.accountCode;
	}
	
	public boolean isAuthenticationSuccessful()
	{
		return this.authenticationSuccessful;
	}
	
	public boolean isVodafoneCustomer()
	{
		return this.isVodafoneCustomer;
	}
	
	public boolean isNewUser()
	{
		return this.isNewUser;
	}
	
	public void showInfo()
	{
		L.d("RspAuthenticateMsisdnUser", "ShowInfo", "Account ID: " + accountId + " AccountCode: " + accountCode +
											" IsNewUser: "+ isNewUser + " IsVodafoneCustomer: " + isVodafoneCustomer + 
											" AuthenticationSuccesful: "+ authenticationSuccessful + " ValidDomainIds: " +
											validDomainIds + " ValidLoyaltyTierIds: " + validLoyaltyTierIds);
												
	}
}
