package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.Code;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspVoucherCodeGenerate extends Response {
    private Code[] codes;

    String codeToUse;
    int provider;

    /**
     * The constructor of the {@link RspVoucherCodeGenerate}.
     */
    public RspVoucherCodeGenerate() {

    }

    @Override
    public final int getResponseCode() {
        return 381;
    }

    @Override
    public boolean parseFromRawData(byte[] data) throws ParseException {
        try {
            String response = new String(data);

            L.d("RspVoucherCodeGenerate", "ParseFromRawData", "This is the response: " + response);
            JSONObject j = new JSONObject(response);

            // A missing or non-array "Results" is not an error; codes stays null and the parse
            // still succeeds.
            if (j.optJSONArray("Results") != null) {
                JSONArray downloadList = j.getJSONArray("Results");

                // An empty array also leaves codes null rather than zero-length.
                if (downloadList.length() > 0) {
                    codes = new Code[downloadList.length()];
                    for (int i = 0; i < downloadList.length(); i++) {
                        Code download = new Code();
                        // A bad entry throws JSONException, so the method returns false with codes
                        // partly filled.
                        download.buildFromJson(downloadList.getJSONObject(i));
                        codes[i] = download;
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {

        }

        return false;
    }

    /**
     * Getter
     * 
     * @return return null if no codes null or the code list 0 or the code to use
     * @category Getter
     */
    public String getCodeToUse() {
        // Only the first generated code is used; null means no code was returned.
        return codes != null && codes.length > 0 ? codes[0].getCode() : null;
    }

    /**
     * Getter
     * 
     * @return return 0 if no codes or the provider list 0
     * @category Getter
     */
    public int getProvider() {
        // Gives the provider of the first code, or 0 when there are no codes.
        return codes != null && codes.length > 0 ? codes[0].getVoucherCodeProvider() : 0;
    }

    /**
     * Getter
     * 
     * @return the the list of generated codes
     * @category Getter
     */
    public Code[] getCodes() {
        return codes;
    }
}
