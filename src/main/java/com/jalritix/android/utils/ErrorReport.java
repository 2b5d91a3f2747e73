/*
 * Records non-fatal reports to Firebase Crashlytics for a voucher missing its code and for a
 * database that fails to open.
 */
package com.jalritix.android.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalritix.android.v3.general.JalriTixExeption;

public class ErrorReport {

	public static void reportWrongVoucher(String offerId, String offerCode,
			String offerName) {
		Exception x = new Exception("Voucher without offer code - " + offerName + " - " + offerCode);
		// Logged first so the offer id is attached to the exception recorded next.
		FirebaseCrashlytics.getInstance().log("Offer ID - " + offerId);
		FirebaseCrashlytics.getInstance().recordException(x);
	}


	public static void reportDatabaseError() {
		FirebaseCrashlytics.getInstance().recordException(new JalriTixExeption("Couldn't open database"));
	}
}
