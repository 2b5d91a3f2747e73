/*
 * Fills a tappable coupon branch card with the branch name, two address lines, distance and a
 * logo. setData stores the branch, logo path, venue id and theme and redraws at once; with a null
 * branch the card keeps its current contents. A tap anywhere on the card opens the more-branches
 * screen for the venue, and its result goes to the host activity under REQUEST_SELECTED_BRANCH.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.ActMoreBranches;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Branch;

public class CtrlCouponBranchInfo extends BaseController{

    /**
     * Needed to build the logo URL and to start the picker; it is set to null in destroy.
     */
    private Activity activity;
    private ViewGroup mRootView;

    private NetworkImageView iLogo;

    private Branch branchSelected;
    private int venueID;

    private TextView
            tCompany,
            branchAddressLine1,
            branchAddressLine2,
            branchDistance;

    private String imagePath;
    /**
     * Sent to the picker as the "theme" extra; it is -1 until setData supplies one.
     */
    private int themeId=-1;

    public CtrlCouponBranchInfo(Activity activity) {
        super(activity);
        this.activity=activity;
    }


    @Override
    public void create(View view) {
        // Expects the card's root ViewGroup, and that whole root becomes the click target.
        this.mRootView = (ViewGroup) view;
        initViews();
        initListeners();
    }

    @Override
    public void destroy() {
        super.destroy();
        this.activity = null;
    }

    public void setData(final Branch branchSelected,final String imagepath,final int venueID,int themeId) {
        this.branchSelected = branchSelected;
        this.venueID=venueID;
        this.imagePath=imagepath;
        this.themeId=themeId;
        refreshBranchInfo();
    }


    private void initViews() {
        iLogo=(NetworkImageView)mRootView.findViewById(R.id.Coupon_branch_img_logo);
        tCompany =(TextView)mRootView.findViewById(R.id.Branch_name);
        branchAddressLine1 = (TextView) mRootView.findViewById(R.id.Branch_txt_address);
        branchAddressLine2 = (TextView) mRootView.findViewById(R.id.Branch_txt_address2);
        branchDistance=(TextView)mRootView.findViewById(R.id.Branch_txt_distance);

    }

    private void initListeners() {
        mRootView.setOnClickListener(onClickListener);

    }

    //BRANCH INFO

    private void refreshBranchInfo() {

        if (branchSelected != null) {
            tCompany.setText(branchSelected.name);
            branchAddressLine1.setText(branchSelected.branchesAddress1);
            branchAddressLine2.setText(branchSelected.getTownAndPostCode());

            // The logo URL is built from the stored imagePath as a Constants.LOGO image and loaded
            // through the shared image loader.
            String imgUrl = Utils.getImagePath(null, imagePath, null, activity, Constants.LOGO);
            iLogo.setImageUrl(imgUrl, App.getImageLoader());
            branchDistance.setText(""+Utils.getDistanceOffer(branchSelected.distance,context));
        }

    }

    /**
     * Starts the picker for a result with the venue id and theme. The picked branch goes to the
     * host's onActivityResult, not to this class.
     */
    private void openMoreBranchesScreen() {

        Intent i = new Intent(activity, ActMoreBranches.class);
        i.putExtra("Venue_id", venueID);
        i.putExtra("theme", themeId);
        activity.startActivityForResult(i, Constants.REQUEST_SELECTED_BRANCH);
    }


    //INTERFACES

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // There is only a default case, so any click on the card opens the picker.
            switch (v.getId()) {

                default:
                    openMoreBranchesScreen();
                    break;

            }

        }

    };


}
