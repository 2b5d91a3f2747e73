/*
 * Lets the user share the redeemed offer through a Google App Invite. setData stores the offer
 * details, builds the logo URL and loads it into the logo view. A tap logs an analytics event and
 * builds an invitation from the offer title, a deep link carrying the offer ID, and that logo URL.
 * setData must run before a tap, since the share step parses logoUrl.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.GA;

public class CtrlPostRedemptionShare extends BaseController {

    private Activity activity;

    private Button bShare;
    private NetworkImageView mLogo;
    private TextView mTitle;
    private ViewGroup mRootView;

    private String tradingName;
    private int offerID;
    private String offerTitle;
    private String logoUrl;


    public CtrlPostRedemptionShare(Activity parent) {
        super(parent);
        activity = parent;
    }

    @Override
    public void create(View root) {
        mRootView = (ViewGroup) root;
        initViews();
        initListeners();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void destroy() {
        super.destroy();
        activity = null;
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_post_redemption_share:
                    shareOffer();
                    break;
            }
        }
    };

    public void setData(String logoPath, String tradingName, String offerTitle, int offerID) {
        this.tradingName = tradingName;
        this.offerTitle = offerTitle;
        this.offerID = offerID;
        // Kept as a field because the share dialog reuses it as the invitation's custom image.
        this.logoUrl = Utils.getImagePath(null, logoPath, null, activity, Constants.LOGO);

        mLogo.setImageUrl(logoUrl, App.getImageLoader());
    }

    private void initViews() {
        bShare = (Button) mRootView.findViewById(R.id.act_post_redemption_share);
        mLogo = (NetworkImageView) mRootView.findViewById(R.id.act_post_redemption_logo);
        mTitle = (TextView) mRootView.findViewById(R.id.act_post_redemption_title);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initListeners() {
        bShare.setOnClickListener(onClickListener);
    }

    private void shareOffer() {
        mAnalyticsHelper.sendEvent(GA.POSTREDEMPTION_ACTIONS, GA.POSTREDEMPTION_ACTIONS_SHARE, tradingName);
        showShareDialog();
    }

    private void showShareDialog() {
        Intent shareDialog = new AppInviteInvitation.IntentBuilder(getString(R.string.app_name_uno))
                .setMessage(offerTitle)
                .setDeepLink(Uri.parse("vc://1/q?offerID=" + offerID))
                .setCustomImage(Uri.parse(logoUrl))
                .build();

        // The result comes back to the hosting activity's onActivityResult under request code
        // 12345.
        activity.startActivityForResult(shareDialog, 12345);
    }
}
