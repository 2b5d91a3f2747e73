package com.jalritix.android;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUserRedeemOffer;
import com.jalritix.android.v3.general.ConstantsV3;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.v3.responses.ResponseUserRedeemOffer;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.viewcontrollers.CtrlCompetitionInfo;
import com.jalritix.android.viewcontrollers.CtrlGallery;
import com.jalritix.android.viewcontrollers.CtrlOfferInfo;
import com.jalritix.android.viewcontrollers.CtrlVenueInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A competition (extras "Merchant", "Offer_id", "theme"): image, countdown, terms, the merchant,
 * and a button to enter, which redeems the competition offer for the signed-in user.
 *
 * Results: RESULT_OK with an int "message" when the competition is not available; 1 once entered
 * (extras Venue_name, Image_url, Venue_id); 2 after signing in.
 */
public class ActCompetitionPage extends VCCommandActivity implements View.OnClickListener {

    private static final String TAG = "ActCompetitionPage";

    private Merchant merchant;
    private OfferInfo offer;
    private int offerId;

    private Button bEnter;
    private View gallery;

    private CtrlGallery ctrlGallery;
    private CtrlCompetitionInfo ctrlCompetitionInfo;
    private CtrlOfferInfo ctrlOfferInfo;
    private CtrlVenueInfo ctrlVenueInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        merchant = getIntent().getParcelableExtra("Merchant");
        offerId = getIntent().getIntExtra("Offer_id", 0);
        if (merchant != null) {
            offer = merchant.getOfferById(offerId);
        }
        if (offer == null) {
            Intent data = new Intent();
            data.putExtra("message", R.string.ActSingleOffer_toast_offerNotAvailable);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        setContentView(R.layout.act_competition_page);
        customizeActionBar(true, true, R.string.crs_str_competiton);

        ((TextView) findViewById(R.id.Venue_txt_offerTitle)).setText(offer.getTitle());
        bEnter = (Button) findViewById(R.id.Competition_btn_enter);
        bEnter.setOnClickListener(this);
        gallery = findViewById(R.id.Gallery_header);

        ctrlGallery = new CtrlGallery(this);
        ctrlGallery.create(gallery);
        ctrlCompetitionInfo = new CtrlCompetitionInfo(this);
        ctrlCompetitionInfo.create(findViewById(R.id.Competition_header));
        ctrlOfferInfo = new CtrlOfferInfo(this);
        ctrlOfferInfo.create(findViewById(R.id.Offer_header));
        ctrlVenueInfo = new CtrlVenueInfo(this);
        ctrlVenueInfo.create(findViewById(R.id.Venue_header));

        gallery.setVisibility(ctrlGallery.setData(new String[]{"GalleryImage"}, offer.getMedias()) > 0 ? View.VISIBLE : View.GONE);
        ctrlCompetitionInfo.setData(offer);
        ctrlOfferInfo.setData(offer, merchant.merchantName);
        ctrlVenueInfo.setData(merchant);

        // No entries left for this user: already entered
        if (!offer.isAvailable()) {
            setEntered();
        }
        applyStatusBarInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ctrlCompetitionInfo != null) {
            ctrlGallery.resume();
            ctrlCompetitionInfo.resume();
            ctrlOfferInfo.resume();
            ctrlVenueInfo.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ctrlCompetitionInfo != null) {
            ctrlCompetitionInfo.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getRequestQueue().cleanListeners(TAG);
        if (ctrlCompetitionInfo != null) {
            ctrlGallery.destroy();
            ctrlCompetitionInfo.destroy();
            ctrlOfferInfo.destroy();
            ctrlVenueInfo.destroy();
        }
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActSingleOffer_layout_root);
    }

    private void setEntered() {
        bEnter.setEnabled(false);
        bEnter.setText(R.string.ActCompetition_txt_goodluck);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Competition_btn_enter) {
            if (Settings.login_cookie != null) {
                executeEnterCompetition();
            } else {
                startActivityForResult(new Intent(this, ActSignIn.class), 30, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
            }
        }
    }

    private void executeEnterCompetition() {
        showProgressDialog();

        double lat = ApplicationContext.getInstance().getCurrentLatitude();
        double lng = ApplicationContext.getInstance().getCurrentLongitude();
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z").format(Calendar.getInstance().getTime());

        CmdUserRedeemOffer cmd = new CmdUserRedeemOffer(Settings.server_type, Settings.login_cookie, lat, lng, lat, lng,
                offerId, 0, date, ApplicationContext.getInstance().getUUID());
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserRedeemOffer>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseUserRedeemOffer> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    L.d(TAG, "CmdUserRedeemOffer", "Competition entered");
                    Intent data = new Intent();
                    data.putExtra("Offer_id", offerId);
                    data.putExtra("Venue_name", merchant.merchantName);
                    data.putExtra("Image_url", merchant.merchantLogo);
                    data.putExtra("Venue_id", merchant.merchantId);
                    setResult(1, data);
                    setEntered();
                    Alerts.displayInfo(ActCompetitionPage.this, R.string.ActCompetition_txt_entered);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    String errorCode = ErrorHandler.analyzeError(mAnalyticsHelper, ActCompetitionPage.this, error, "POST - /user/redemptions", null, null, 0);
                    if (ConstantsV3.Response.REDEMPTION_LIMIT_REACHED.equals(errorCode)) {
                        setEntered();
                        Alerts.displayError(ActCompetitionPage.this, R.string.ActCompetition_toast_alreadyEntered);
                    } else {
                        Alerts.displayError(ActCompetitionPage.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        });
        cmd.setTag(TAG);
        cmd.setShouldCache(false);
        cmd.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signed in: the list behind refreshes for the user
        if (requestCode == 30 && resultCode == 1 && bEnter.isEnabled()) {
            setResult(2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
