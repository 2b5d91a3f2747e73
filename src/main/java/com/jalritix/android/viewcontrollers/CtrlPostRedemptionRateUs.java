/*
 * Shows the post-redemption "rate us" button. A tap logs an analytics event tagged with the
 * trading name and opens the app's store listing through a market: URI. setData only stores the
 * trading name for that event.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.utils.GA;

public class CtrlPostRedemptionRateUs extends BaseController {

    private Activity activity;

    private Button bRateUs;
    private TextView mTitle;
    private ViewGroup mRootView;

    /**
     * The market: scheme is opened by whichever store app handles it. If none is installed,
     * startActivity throws ActivityNotFoundException, which is caught below.
     */
    private static String MARKET_URL = "market://details?id=com.jalritix.android";

    private String tradingName;

    public CtrlPostRedemptionRateUs(Activity parent) {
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
                case R.id.act_post_redemption_rateUs:
                    openRateUs();
                    break;
            }
        }
    };

    /**
     * Touches no view, so unlike the other panels it can be called before create.
     */
    public void setData(String tradingName) {
        this.tradingName = tradingName;
    }

    private void initViews() {
        bRateUs = (Button) mRootView.findViewById(R.id.act_post_redemption_rateUs);
        mTitle = (TextView) mRootView.findViewById(R.id.act_post_redemption_title);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initListeners() {
        bRateUs.setOnClickListener(onClickListener);
    }

    private void openRateUs() {
        // If setData was never called, tradingName is null and the event is still sent.
        mAnalyticsHelper.sendEvent(GA.POSTREDEMPTION_ACTIONS, GA.POSTREDEMPTION_ACTIONS_RATEUS, tradingName);

        Intent rateUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL));
        try {
            activity.startActivity(rateUsIntent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the store listing.
        }
    }
}
