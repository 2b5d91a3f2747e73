/*
 * Lets a user pick one reward option for a reward token and pass it on for confirmation. The token
 * and terms come from intent extras, and a filler view shows while the options are fetched through
 * a tagged network command. When the response arrives, the options fill a grid adapter and the
 * filler is hidden; a tap opens the confirmation screen for that option. Result code 1 from
 * confirmation is passed back up and this screen closes.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterCards;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdRewardsOptions;
import com.jalritix.android.v3.items.RewardOption;
import com.jalritix.android.v3.responses.ResponseRewardsOptions;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

public class ActChooseRewards extends VCCommandActivity implements AdapterCards.RecyclerViewClickListener {
    private static final String TAG = "ChooseReward";
    private AdapterCards adapterCards;

    private String rewardToken;
    /**
     * Not used here, only forwarded to the confirmation screen with the chosen option.
     */
    private String[] terms;
    private GridLayoutManager layoutManager;
    private RecyclerView gridView;
    private Filler filler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses the rewards styling.
        setTheme(R.style.Theme_Styled_Rewards);
        readExtras();
        setContentView(R.layout.act_choose_rewards);
        customizeActionBar(true, true, R.string.rewards_choose);
        initViews();
        initListeners();
        init();
        applyStatusBarInsets();
    }

    private void readExtras() {
        if (getIntent() != null) {
           rewardToken = getIntent().getStringExtra("rewardToken");
            terms =getIntent().getStringArrayExtra("terms");
        }
    }

    private void initViews() {
        gridView = findViewById(R.id.venues_list);
        filler = findViewById(R.id.ActMain_img_filler);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.rewards_grid_collumns));
        gridView.setLayoutManager(layoutManager);
    }

    private void initListeners() {
    }

    private void init() {
        // The filler replaces the grid until displayRewards calls hideFiller.
        setFiller(24);
        getRewards();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getRewards() {


        // The request sends the server type, login cookie, current location, reward token and
        // device UUID.
        CmdRewardsOptions cmd = new CmdRewardsOptions(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                rewardToken,
                ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseRewardsOptions>>() {

            @Override
            public void onResponse(final ResponseWrapper<ResponseRewardsOptions> response) {
                // The isFinishing guards stop UI updates after the screen has started closing; the
                // response is dropped in that case.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    L.d("FragActivityStream", "getRewardsSummary", "Offers");
                    displayRewards(response.getResponse().options);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // The error is reported under the endpoint label given here, then a general
                    // error message is shown; the filler stays visible.
                    ErrorHandler.analyzeError(mAnalyticsHelper, ActChooseRewards.this, error, "GET - /users/rewards/summary", null, null, -1);
                    Alerts.displayError(ActChooseRewards.this, R.string.ActSingleOffer_toast_generalError);
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void itemClicked(int position) {
        // The position indexes into the adapter built by displayRewards, so clicks can only arrive
        // after the options have loaded.
        openConfirmReward(rewardToken, adapterCards.getRewardOption(position), terms);
    }

    private void displayRewards(ArrayList<RewardOption> rewardOptions) {
        // Each call creates a new adapter and replaces the previous one on the grid.
        adapterCards = new AdapterCards(this, rewardOptions, this);
        gridView.setAdapter(adapterCards);
        hideFiller();
    }

    private void openConfirmReward(String rewardToken, RewardOption myRewardOption, String[] myTerms) {
        // Logs the choice as "merchantName | value", e.g. "X | 10".
        mAnalyticsHelper.chooseReward(myRewardOption.merchant.merchantName + " | " + myRewardOption.value);
        Intent intent = new Intent(this, ActConfirmReward.class);
        intent.putExtra("rewardToken", rewardToken);
        intent.putExtra("rewardOption", myRewardOption);
        intent.putExtra("terms", myTerms);
        // Request code 750 is checked in onActivityResult to recognise the confirmation's result.
        startActivityForResult(intent, 750);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("FragOffersList", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
        // A successful confirmation (result 1) closes this screen and forwards 1 to its caller;
        // any other result keeps the list open.
        if (requestCode == 750 && resultCode == 1) {
            setResult(1);
            finish();
        }

    }

    private void setFiller(int label_res_id) {
        // Does nothing before initViews has found the grid, or once the activity is finishing.
        if (!isFinishing() && gridView != null) {
            filler.setup(label_res_id);
            filler.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    private void hideFiller() {
        if (!isFinishing()) {
            if (gridView != null)
                gridView.setVisibility(View.VISIBLE);
            filler.setVisibility(View.GONE);
        }
    }

}
