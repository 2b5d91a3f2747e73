/*
 * Picks the controller for a voucher; every call returns a new CtrlVoucherStandard built from the
 * given context and voucher.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;

import com.jalritix.android.v3.items.Voucher;
import com.jalritix.android.utils.AnalyticsHelper;

public class VoucherCtrlFactory {

	public BaseCtrlVoucher getVoucherControl(Voucher voucher, Context ctx, AnalyticsHelper mAnalyticsHelper){

		return new CtrlVoucherStandard(ctx, voucher);
	}
}
