/*
 * Base for Gson-parsed server replies; a reply counts as correct when it has no status block or
 * the status's isCorrect returns true.
 */
package com.jalritix.android.giftcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class BaseGCResponse {

	@SerializedName("ResponseStatus")
	public ResponseStatus responseStatus;

    public boolean isCorrect() {
        return responseStatus == null || responseStatus.isCorrect();
    }
}
