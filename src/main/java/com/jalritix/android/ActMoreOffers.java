/*
 * Hosts the offer chooser. It reads an optional brand colour from the intent, tints the toolbar
 * and status bar with it, and places a FragChooseOffer in the main container. All of the intent's
 * extras are handed to that fragment as its arguments.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;

/**
 * Shows the offers to choose from
 */
public class ActMoreOffers extends VCCommandActivity {

    /**
     * ARGB colour from the brand_color extra. 0 means no branding.
     */
    private int brandColor;

    /**
     * The list
     */
    private FragChooseOffer mFragMoreOffers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        setContentView(R.layout.act_more_offers);
        customizeActionBar(true, true, R.string.choose_offer);

        // init must follow customizeActionBar because it colours mToolbar.
        init();
        initFragment();
        applyStatusBarInsets();

    }


    /**
     * Method that extracts the intent extras
     */
    private void readExtras() {
        if (getIntent() != null)
            brandColor = getIntent().getIntExtra("brand_color", 0);
    }

    /**
     * Our good old initializer
     */
    private void init() {
        L.d("ActMoreOffers", "init", "Brandcolor: " + brandColor);
        if (brandColor != 0) {
            mToolbar.setBackgroundColor(brandColor);
            getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", 0xFFFFFF & brandColor)));
        }
    }

    /**
     * Initializes the list of offers.
     */
    private void initFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FragChooseOffer) {
            mFragMoreOffers = (FragChooseOffer) getSupportFragmentManager().findFragmentById(R.id.main_container);
            return;
        }
        mFragMoreOffers = new FragChooseOffer();
        Bundle b = getIntent().getExtras();

        // The fragment gets the whole extras bundle, so whatever keys the caller put in the intent
        // reach FragChooseOffer unchanged.
        mFragMoreOffers.setArguments(b);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace swaps out any other fragment already in main_container for a new instance;
        // a restored FragChooseOffer is reused above instead.
        ft.replace(R.id.main_container, mFragMoreOffers);
        ft.commit();
    }

    // ### Options Menu - START ###//

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ### Options Menu - END ###//

}
