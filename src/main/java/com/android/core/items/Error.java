/*
 * Wraps a server response status. It is either built directly from a code and message, or parsed
 * from raw JSON bytes. In the parsed case the kept JSONObject is also read by getUserToken,
 * getApplicationVersion and getOfferRedemption.
 */
package com.android.core.items;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Error {
    /**
     * These defaults describe "no error". They remain when the raw data is null, shorter than four
     * bytes, not flagged as JSON, or fails to parse.
     */
    private int errorCode = 0;
    private boolean isError = false;
    private String errorMessage = "";

    private JSONObject json;

    public Error(final int errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.isError = true;
    }

    /**
     * The bytes are decoded with the platform default charset.
     */
    public Error(byte[] rawData, boolean isJson) throws ParseException {

        if ((rawData != null) && (rawData.length >= 4) && (isJson)) {
            try {
                json = new JSONObject(new String(rawData));
                errorCode = json.getInt("ErrorCode");
                if (json.has("Is_Error")) {
                    isError = json.getBoolean("Is_Error");
                } else {
                    // Without an Is_Error key, codes 100 through 200 count as errors except 152.
                    // For example, 150 gives true, while 152 and 201 leave it false.
                    if ((errorCode >= 100) && (errorCode <= 200) && (errorCode != 152)) {
                        isError = true;
                    }
                }
                if (json.has("ErrorMessage")) {
                    errorMessage = json.getString("ErrorMessage");
                }

            } catch (JSONException je) {
                L.d("Error", "Constructor", "Error creating error object: " + json);
            } catch (OutOfMemoryError err) {
            }
        }
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    /**
     * Reads UserToken from the first Results entry. Returns the string "0" when Results or the key
     * is absent or parsing fails.
     */
    public String getUserToken() {
        try {
            if (json.has("Results")) {
                JSONArray results = json.getJSONArray("Results");
                if (results.getJSONObject(0).has("UserToken")) {
                    return results.getJSONObject(0).getString("UserToken");
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return "0";
    }

    public ApplicationVersion getApplicationVersion(){
        return new ApplicationVersion(json);
    }

    /**
     * Returns null when Results is empty or cannot be read.
     */
    public OfferRedemption getOfferRedemption(){
        OfferRedemption  result = null;
        try {
            JSONArray results = json.getJSONArray("Results");
            if (results.length() > 0) {
                result = new OfferRedemption(results.getJSONObject(0));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return result;
    }
}
