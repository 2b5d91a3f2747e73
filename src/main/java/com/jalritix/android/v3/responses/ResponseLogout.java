/*
 * Keeps nothing from a logout reply; the text passed in is ignored, and showInfo logs a bare
 * header.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

public class ResponseLogout extends BaseResponse {

    public ResponseLogout(String response) {
        super();
        //Nothing to process
    }

    public void showInfo() {
        L.d("ResponseLogout", "INFO", "INFO:");

    }
}
