/*
 * Base for controllers that show one voucher: subclasses set up the views, fill in the details and
 * return the view. destroy drops the context and the voucher.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.view.View;

import com.jalritix.android.v3.items.Voucher;

public abstract class BaseCtrlVoucher {

    protected Context mContext;
    protected View mRootLayout;
    protected Voucher mVoucher;

    public BaseCtrlVoucher(Context c, Voucher v){
        mContext = c;
        this.mVoucher = v;
    }

    protected abstract void initViews();
    protected abstract void populateDetails();
    public abstract View getVoucherView();

    public void destroy() {
        this.mContext = null;
        this.mVoucher = null;
    }
}
