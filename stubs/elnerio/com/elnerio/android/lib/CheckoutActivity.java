/*
 * Stand-in for the payment checkout SDK's CheckoutActivity (the SDK is not served; the first
 * commit's copy of this class, which needs some thirty absent SDK classes, is not built). It takes
 * no payment: it answers unpaid, with RESULT_CANCELED and the SDK's error extras
 * (com.tactus.android.lib.ZOOZ_ERROR_CODE / ZOOZ_ERROR_MSG), and shows the message until dismissed.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CheckoutActivity extends Activity {

    private static final String TAG = "CheckoutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String errorMessage = "Payment is not available";
        Log.e(TAG, errorMessage);
        Intent result = new Intent();
        result.putExtra("com.tactus.android.lib.ZOOZ_ERROR_CODE", 1.0);
        result.putExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG", errorMessage);
        setResult(RESULT_CANCELED, result);
        new AlertDialog.Builder(this)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
