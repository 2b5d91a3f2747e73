/*
 * Turns a Volley request failure into a short error-code string that callers can branch on, and
 * may show an alert, log, or send an analytics event along the way. analyzeError picks a branch by
 * the error's class, reads the server's JSON body where there is one, and hands unexpected server
 * codes to reportToGA. The return value is either a code taken from the response body or one of
 * the fixed strings "TimeoutError", "NoConnectionError", "AuthenticationRequired" or
 * "UnkownError".
 */
package com.jalritix.android.general;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalritix.android.R;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {

    /**
     * The tag, param1, param2 and branchId arguments are used only to build the analytics event on
     * the ServerError path. The activity is the host for any alert shown.
     */
    public static String analyzeError(final AnalyticsHelper analyticsHelper, Activity activity, VolleyError error, String tag, String param1, String param2, int branchId) {
        L.d("ErrorHandler", "analyzeError", "START");
        // This default is returned whenever no branch returns early, for example a NetworkError,
        // an unmatched error class, or an auth failure with no response body.
        String errorCode = "UnkownError";
        String errorMessage = "";
        // A timeout shows no alert and returns "TimeoutError" through the final return.
        if (error instanceof TimeoutError) {
            errorCode = "TimeoutError";
            L.d("ErrorHandler", "onErrorResponse", "TIMEOUT error");
        }
        else if (error instanceof NoConnectionError) {
            errorCode = "NoConnectionError";
            L.d("ErrorHandler", "onErrorResponse", "NO CONNECTION ERROR" );
            Alerts.displayError(activity, R.string.Filler_message_timeout);
        }
        else if (error instanceof AuthFailureError) {
            L.d("ErrorHandler", "onErrorResponse", "AUTH FAILURE ERROR");
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                try {
                    String json = new String(response.data);
                    JSONObject rsp = new JSONObject(json);
                    // The body is expected to look like {"ResponseStatus":{"ErrorCode":...}}. If
                    // either key is missing, getJSONObject or getString throws, and that failure
                    // is handled in the catch below.
                    JSONObject status = rsp.getJSONObject("ResponseStatus");
                    errorCode = status.getString("ErrorCode");
                    L.d("ErrorHandler", "onErrorResponse", "Error: " + errorCode);
                    if (errorCode != null) {
                        // Only "AuthenticationRequired" clears the stored user details. Any other
                        // code read here falls out of the switch and is returned unchanged by the
                        // final return.
                        switch (errorCode) {
                            case "AuthenticationRequired":
                                Alerts.displayError(activity, R.string.Error_AuthenticationRequired);
                                Settings.resetUserDetails();
                                return "AuthenticationRequired";
                        }
                    } else {
                        return "UnkownError";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed is treated the same as an expired session, but
                    // no alert is shown and the user details are not reset.
                    return "AuthenticationRequired";
                }
            }
        }
        else if (error instanceof NetworkError) {
            L.d("ErrorHandler", "onErrorResponse", "NETWORK ERROR" );
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                //----------------- 422 error - start
                if(response.statusCode==422){
                    try {
                            Gson gson = new Gson();
                            String json = new String(response.data);
                            Map<String, String> names = gson.fromJson(
                                    json, new TypeToken<Map<String, String>>() {
                                    }.getType());
                            if(names!=null && names.containsKey("error")) {
                                String errorResp = names.get("error");
                                L.d("ErrorHandler", "onErrorResponse", "NETWORK ERROR: " + errorResp);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    L.d("ErrorHandler", "onErrorResponse", "NETWORK ERROR: " + error.getMessage());
                }
                //----------------- 422 error - end
                L.d("ErrorHandler", "onErrorResponse", "NETWORK ERROR " + response.statusCode);

            }
        }
        else if (error instanceof ServerError) {
            L.d("ErrorHandler", "onErrorResponse", "SERVER ERROR");
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                try {
                    String json = new String(response.data);
                    JSONObject rsp = new JSONObject(json);
                    JSONObject status = rsp.getJSONObject("ResponseStatus");
                    errorCode = status.getString("ErrorCode");
                    // This requires a "Message" key as well as "ErrorCode". A body with only the
                    // code throws, and the call returns "UnkownError" without reporting anything
                    // to analytics.
                    errorMessage = status.getString("Message");
                    //if the error returned does not match the ones listed below, send a report to google analytics
                    if(errorCode!=null && !errorCode.equals("UserNotFound")
                            && !errorCode.equals("InvalidCountry")
                            && !errorCode.equals("MsisdnLinkedToAnotherEmailUser")
                            && !errorCode.equals("EmailAlreadyExists")
                            && !errorCode.equals("LocationIsRequired")
                       )
                        reportToGA(analyticsHelper, errorCode, errorMessage, tag, param1, param2, branchId);

                    L.d("ErrorHandler", "onErrorResponse", "Error: " + errorCode);
                    if (errorCode != null) {
                        // The two codes matched here show an alert and are hidden from the caller
                        // behind "UnkownError". Any other code, including the five that are
                        // excluded from reporting, is passed back for the caller to handle.
                        switch (errorCode) {
                            case "InvalidApiKey":
                                // ALERT system error - contact support
                                Alerts.displayError(activity, R.string.Error_InvalidApiKey);
                                return "UnkownError";
                            case "InternalError":
                                Alerts.displayError(activity, R.string.ActMain_toast_generalError);
                                return "UnkownError";
                            default:
                                L.d("ErrorHandler", "onErrorResponse", "Return: " + errorCode);
                                return errorCode;
                        }
                    }
                    return "UnkownError";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "UnkownError";
                }
            }

        }else{
            L.d("ErrorHandler", "analyzeError", "What type of error is this? " + error.getClass().toString());
        }
        return errorCode;
    }

    /**
     * The event value is built as errorCode (errorMessage), followed by each non-null param. For
     * example, a code of "MerchantBranchNotFound", message "M", param1 "a", param2 null and
     * branchId 5 gives "MerchantBranchNotFound (M) - a - B=5".
     */
    public static void reportToGA(AnalyticsHelper analyticsHelper, String errorCode, String errorMessage, String tag, String param1, String param2, int branchId) {
        String sValue = errorCode+" ("+errorMessage+")";
        if(param1!=null)
            sValue += " - "+param1;
        if(param2!=null)
            sValue += " - "+param2;

        // A branchId of 0 means there is no branch, and the id is added only for a
        // branch-not-found code. With code "X" and branchId 5, the value gets no " - B=5" suffix.
        if(branchId!=0) {
            //only report if the issue was with it
            if(errorCode!=null && errorCode.equals("MerchantBranchNotFound")){
                sValue+= " - B="+branchId;
            }
        }
        analyticsHelper.sendEvent(GA.ERRORS_ACTIONS, tag, sValue);
    }
}
