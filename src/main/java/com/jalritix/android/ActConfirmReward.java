/*
 * Shows one reward option taken from the launching intent (title, image, terms, and which
 * redemption icons apply) and lets the user confirm it. Tapping confirm logs an analytics event,
 * then sends a redeem command carrying the reward token, gift id, location, login cookie and
 * device id. Success opens a non-cancelable dialog whose button sets result code 1 and closes the
 * screen; failure reports the error and shows a general alert. The same result code 1 is returned
 * when the child screen started with request code 750 comes back. Extras must be read before the
 * views are filled, since the display code reads rewardOption.
 */
package com.jalritix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdRewardsRedeem;
import com.jalritix.android.v3.items.RewardOption;
import com.jalritix.android.v3.items.RewardRedemption;
import com.jalritix.android.v3.responses.ResponseRewardsRedeem;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.NetworkImageViewFixedRatio;

public class ActConfirmReward extends VCCommandActivity {

    private static final String TAG = "ConfirmReward";
    /**
     * Read from the "rewardToken" extra and passed unchanged to the redeem command and to the
     * details screen; it stays null if the extra is missing.
     */
    private String rewardToken;
    private TextView cardTitle;
    /**
     * Read from the "rewardOption" extra; when it is null, displayRewardDetails leaves every
     * detail view as the layout inflated it.
     */
    private RewardOption rewardOption;
    private NetworkImageViewFixedRatio cardImage;
    private TextView tOnline;
    private TextView tPrint;
    private TextView tTermsConditionsText;
    private View tTermsConditionsContainer;
    private Button bConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses the rewards styling;
        // views inflated earlier would not pick it up.
        setTheme(R.style.Theme_Styled_Rewards);

        readExtras();

        setContentView(R.layout.act_confirm_reward);
        customizeActionBar(true, true, R.string.rewards_choose);

        // Order matters: initViews binds the fields that initListeners and init then use, so
        // running them earlier would touch null views.
        initViews();
        initListeners();
        init();

        super.applyStatusBarInsets();
    }

    private void readExtras() {
        // Extras are only read when an intent exists; otherwise both fields keep their null
        // defaults.
        if (getIntent() != null) {
            rewardToken = getIntent().getStringExtra("rewardToken");
            rewardOption = getIntent().getParcelableExtra("rewardOption");
        }
    }

    private void initViews() {
        bConfirm = (Button) findViewById(R.id.reward_confirm);
        cardTitle = (TextView) findViewById(R.id.card_title);
        cardImage = (NetworkImageViewFixedRatio) findViewById(R.id.logo);
        tTermsConditionsText = (TextView) findViewById(R.id.Offer_txt_description);
        tTermsConditionsContainer = findViewById(R.id.Offer_txt_container);
        tPrint = (TextView) findViewById(R.id.icon_print);
        tOnline = (TextView) findViewById(R.id.icon_mobile);
    }

    private void initListeners() {
        bConfirm.setOnClickListener(onClickListener);
    }

    private void init() {

        displayRewardDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.reward_confirm:
                    // The analytics label joins merchant name and value with a bar, e.g. merchant
                    // "Cafe" and value 10 give "Cafe | 10".
                    mAnalyticsHelper.confirmReward(rewardOption.merchant.merchantName + " | " + rewardOption.value);
                    confirmReward();
                    break;
            }

        }
    };

    private void displayRewardDetails() {
        if (this.rewardOption != null) {

            cardTitle.setText(rewardOption.title);

            // init logo image
            cardImage.setDefaultImageResId(R.drawable.no_img_yet);
            String imagePath = Utils.getImagePath(
                    null, rewardOption.imageUrl, null, this, 1
            );
            cardImage.setImageUrl(imagePath, App.getImageLoader(), true);

            setTermsAndConditions();

            // The mobile icon appears only for options redeemable online.
            if (rewardOption.online) {
                tOnline.setVisibility(View.VISIBLE);
            } else {
                tOnline.setVisibility(View.GONE);
            }

            // One print icon covers both printable and in-store options, so it shows if either
            // flag is true.
            if (rewardOption.print || rewardOption.instore) {
                tPrint.setVisibility(View.VISIBLE);
            } else {
                tPrint.setVisibility(View.GONE);
            }

        }
    }

    private void setTermsAndConditions() {
        // When terms are null the text is also cleared, so no stale text remains inside the hidden
        // container.
        if (rewardOption.terms != null) {
            tTermsConditionsText.setText(rewardOption.terms);
            tTermsConditionsContainer.setVisibility(View.VISIBLE);
        } else {
            tTermsConditionsText.setText(null);
            tTermsConditionsContainer.setVisibility(View.GONE);
        }
    }

    private void confirmReward() {

        // Location and device id are read from the shared application context at tap time, not
        // when the screen opened.
        CmdRewardsRedeem cmd = new CmdRewardsRedeem(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                rewardToken,
                rewardOption.giftId,
                ApplicationContext.getInstance().getUUID()
        );

        cmd.setListeners(
                new Response.Listener<ResponseWrapper<ResponseRewardsRedeem>>() {
                    @Override
                    public void onResponse(ResponseWrapper<ResponseRewardsRedeem> response) {
                        // Responses can arrive after the user has left; the isFinishing check
                        // skips dismissing dialogs and showing new ones on a closing activity.
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            L.d("ActConfirmReward", "getRewardsSummary", "Offers");

                            showCongratulations(ActConfirmReward.this, response.getResponse().rewardRedemption);

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            ErrorHandler.analyzeError(mAnalyticsHelper, ActConfirmReward.this, error, "GET - /users/rewards/summary", null, null, -1);
                            Alerts.displayError(ActConfirmReward.this, R.string.ActSingleOffer_toast_generalError);
                        }
                    }
                }
        );

        // Tagging the request with TAG lets it be identified later among queued requests by this
        // screen's tag.
        cmd.setTag(TAG);
        cmd.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button simply closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showCongratulations(final Context context, RewardRedemption response) {

        // The dialog cannot be cancelled, so its finish button is the only way out, and that
        // button sets the result and closes the activity.
        new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_congratulations, true)
                .positiveText(getResources().getString(R.string.dialog_competition_btn_finish))
                .cancelable(false)
                .alwaysCallSingleChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Result code 1 matches the code set after the details screen returns, so
                        // the caller sees the same outcome on both paths.
                        setResult(1);
                        finish();

                    }
                })
                .show().show();

    }

    /**
     * Opens the reward details screen with the token and redemption; request code 750 is the one
     * onActivityResult checks for.
     */
    private void openRewardDetails(String rewardToken, RewardRedemption rewardRedemtpion) {
        Intent intent = new Intent(this, ActRewardDetails.class);
        intent.putExtra("rewardToken", rewardToken);
        intent.putExtra("rewardRedemption", rewardRedemtpion);

        startActivityForResult(intent, 750);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("ActConfirmReward", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);

        // Any result code from request 750 ends this screen with result 1; other request codes are
        // ignored after the superclass handles them.
        switch (requestCode) {
            case 750:
                setResult(1);
                finish();
                break;

        }


    }

}
