/*
 * Fills the venue information section from a Merchant. It shows an "about" heading, an HTML
 * description inside a collapsible layout, and a website link that opens in a Chrome Custom Tab.
 * create must run before setData. setData calls populateDetails, which hides the description or
 * website parts when the merchant's data is too thin. setBrandColor tints the tab's toolbar if it
 * is called before the link is tapped.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.jalritix.android.utils.Alerts;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.widget.CollapsableLayout;

public class CtrlVenueInfo extends BaseController {

    private Activity activity;
    private ViewGroup mRootView;

    private TextView tCompanyName;
    private TextView tVenueDescription;
    private TextView bWebsite;
    private CollapsableLayout cDescription;
    private View vLine;

    private Merchant merchant;
    /**
     * -1 marks "no brand colour" and leaves the toolbar at its default. Because -1 is also opaque
     * white as an ARGB int, white cannot be passed as a brand colour.
     */
    private int brandColour = -1;

    public CtrlVenueInfo(Activity parent) {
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
                case R.id.Venue_txt_website:
                    // A tap before setData does nothing. A null website shows an info message
                    // instead of opening a tab.
                    if(merchant!=null) {
                        if(merchant.merchantWebsite==null) {
                            Alerts.displayInfo(activity, "Sorry, there is no website available");
                            return;
                        }
                        openLoadWebsiteScreen(merchant.merchantWebsite);
                    }
                    break;
            }
        }
    };

    public void setData(Merchant merchant) {
        this.merchant = merchant;
        populateDetails();
    }

    public void setBrandColor(int brandColour) {
        this.brandColour = brandColour;
    }

    private void initViews() {
        tCompanyName = (TextView) mRootView.findViewById(R.id.Venue_txt_company);
        tVenueDescription = (TextView) mRootView.findViewById(R.id.Venue_txt_description);
        bWebsite = (TextView) mRootView.findViewById(R.id.Venue_txt_website);
        cDescription = (CollapsableLayout) mRootView.findViewById(R.id.Venue_collapsable);
        vLine = mRootView.findViewById(R.id.Venue_view_line);

        tCompanyName.setTypeface(null, Typeface.BOLD);
    }

    private void initListeners() {
        bWebsite.setOnClickListener(onClickListener);
    }

    private void populateDetails() {
        if(merchant==null) return;

        String title = merchant.merchantName;
        String description = merchant.merchantDescription;

        // Words are counted by splitting on single spaces, so "Fresh pizza daily" counts as 3.
        int words = 0;
        if(description!=null) {
            String[] array = description.split(" ");
            words = array.length;
        }

        // The description block, heading and divider are hidden when the description is null, at
        // most 5 characters, at most 4 words, or equal to the merchant name ignoring case and
        // surrounding whitespace. For example, "Great coffee and cakes" has 4 words and is hidden.
        if(description==null || description.length()<=5 || words<=4 || description.toLowerCase().trim().equals(title.toLowerCase().trim())) {
            tCompanyName.setVisibility(View.GONE);
            cDescription.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        } else {
            // Parsed as HTML so that markup in the merchant description is rendered as formatting.
            tVenueDescription.setText(Html.fromHtml(merchant.merchantDescription));
        }

        // The heading text is set even when it was hidden above, so its visibility alone decides
        // whether it shows.
        tCompanyName.setText(getString(R.string.ActSingleOffer_txt_about)+" "+title);
        setWebsiteVenue();
    }

    private void setWebsiteVenue() {
        // A website string shorter than 10 characters is treated as absent. The divider can be
        // hidden by either this check or the description check.
        if(merchant.merchantWebsite==null || merchant.merchantWebsite.length()<10) {
            bWebsite.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        } else {
            bWebsite.setText(getString(R.string.visit_website));
        }
    }

    private void openLoadWebsiteScreen(String url) {
        Uri uri = Uri.parse(url);

        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        // The toolbar colour is applied only when setBrandColor supplied something other than -1.
        if(brandColour!=-1) {
            intentBuilder.setToolbarColor(brandColour);
        }
        intentBuilder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.intent.setData(uri);
        // Started for a result, so the host activity receives Constants.REQUEST_URL when the user
        // returns.
        activity.startActivityForResult(customTabsIntent.intent, Constants.REQUEST_URL);
    }
}
