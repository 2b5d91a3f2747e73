/*
 * Shows the terms of one offer, passed as a parcelable "Offer" extra, through a CtrlOfferInfo
 * controller bound to the Offer_header view. On tablets the window is set up as a popup before
 * super.onCreate. onCreate first finds the view, then creates the controller on it, reads the
 * extras and finally hands over the data. The controller is resumed on each onResume and destroyed
 * in onDestroy.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.viewcontrollers.CtrlOfferInfo;

public class ActTerms extends VCCommandActivity {

    private OfferInfo offerSelected;
    private View viewOfferInfo;

    private CtrlOfferInfo ctrlOfferInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(Constants.IS_TABLET)
        {
            int width  = (int)getResources().getDimension(R.dimen.voucher_dialog_height);
            int height = (int)getResources().getDimension(R.dimen.voucher_dialog_width);

            // Runs before super.onCreate and setContentView, so the popup size is set before any
            // content is attached.
            Utils.showAsPopup(this, width, height);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_terms);

        customizeActionBar(true, true, R.string.ActSingleOffer_checkOffersTerms);

        initViews();

        initControllers();

        getExtras();

        // Must follow getExtras. If the intent has no extras, offerSelected stays null and is
        // handed to the controller as it is.
        setControllersData();
        super.applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyControllers();

        BaseUtils.unbindReferences(this, R.id.ActSingleOffer_layout_root);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeControllers();
    }

    private void resumeControllers(){
        // ctrlOfferInfo is created in onCreate, which always runs before the first onResume, so it
        // is never null here.
        ctrlOfferInfo.resume();
    }

    private void destroyControllers(){
        ctrlOfferInfo.destroy();
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            offerSelected = (OfferInfo)bundle.getParcelable("Offer");
        }
    }

    private void initViews() {
        viewOfferInfo = findViewById(R.id.Offer_header);
    }

    private void initControllers(){
        //controller for offerInfo
        ctrlOfferInfo = new CtrlOfferInfo(this);
        // The controller is bound to the header view here. This needs initViews to have run first,
        // or it would get null.
        ctrlOfferInfo.create(viewOfferInfo);
    }

    private void setControllersData(){
        // The second argument is always the empty string from this screen.
        ctrlOfferInfo.setData(offerSelected, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
