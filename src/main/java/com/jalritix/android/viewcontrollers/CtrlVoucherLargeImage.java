/*
 * Voucher controller whose view is one large network image. getVoucherView inflates the layout,
 * looks up the receipt container and the image, then loads the voucher's image and reports the
 * voucher when it has no offer code. The context and voucher reach BaseCtrlVoucher through the
 * constructor, and the inflater is built from that context.
 */
package com.jalritix.android.viewcontrollers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalritix.android.v3.items.Voucher;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.ErrorReport;
import com.jalritix.android.utils.Settings;

public class CtrlVoucherLargeImage extends BaseCtrlVoucher {

	//Layout
	private LayoutInflater mInflater;
	
	//Views
	private LinearLayout lRecipt;
	private NetworkImageView mMainImage;

	//Data
	private String mBarCodeUrl = null;
	
	public CtrlVoucherLargeImage(Context context, Voucher voucher) {
		super(context, voucher);
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getVoucherView() {
		// Inflated with no parent, so each call builds a fresh view tree and replaces mRootLayout;
		// initViews and populateDetails must run after this because they read it.
		mRootLayout = mInflater.inflate(R.layout.view_voucher_main_image, null);	
		initViews();
		populateDetails();
		return mRootLayout;
	}

	@SuppressLint("NewApi")
	public void initViews(){
		
		//Get views.
		this.lRecipt = (LinearLayout) mRootLayout.findViewById(R.id.lRecipt);
		// Software layering is requested only where the API exists, level 11 and up; older devices
		// skip it.
		if(Build.VERSION.SDK_INT >= 11) lRecipt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		this.mMainImage = (NetworkImageView) mRootLayout.findViewById(R.id.i_ActVoucher_Main_Image);	
	}

	private void setMainImage(){
		// The path is built from the voucher's image URL with the LOGO constant, then loaded
		// through the app-wide image loader.
		String url = Utils.getImagePath(null, mVoucher.getImageUrl(), null, mContext, Constants.LOGO);
		mMainImage.setImageUrl(url, App.getImageLoader(), true);
	}
    
	public void populateDetails(){

		this.setMainImage();

		// mBarCodeUrl is never set here, so a voucher with an empty offer code is always reported;
		// a null offer code is treated as empty.
		if((mVoucher.getOfferCode() == null || mVoucher.getOfferCode().equals("")) && (mBarCodeUrl == null))
			ErrorReport.reportWrongVoucher("" + mVoucher.getOfferID(), mVoucher.getOfferTitle(), mVoucher.getTradingName());
	}
}
