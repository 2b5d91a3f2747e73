/*
 * Hosts the rewards hub: a ViewPager of pages from RewardsPageAdapter, linked to a scrollable
 * TabLayout. onCreate reads the category name, offer type, sort and rewards flag from the intent,
 * picks the rewards theme when flagged, then runs initViews, initListeners and init in that order,
 * since init and the listeners use the views found by initViews. Settings are saved on every
 * pause. onDestroy releases the widget row selection, database and alerts. onActivityResult
 * refreshes the pages or shows an info alert, depending on the request code.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.list.RewardsPageAdapter;
import com.jalritix.android.utils.Settings;

public class ActRewardsHub extends VCCommandActivitySlider {

    private static final String FRAG_OFFERLIST_ONLY_KEY = "offerList";

    /**
     * allowedSort keeps -1 when the intent has no "allowedSort" extra.
     */
    private int allowedSort = -1, widgetSelected;

    private boolean isRewards;

    private ViewPager viewPager;
    private RewardsPageAdapter pageAdapter;
    private TabLayout tabLayout;

    private String mCategoryName, offerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.d("ActOffersListSlider", "onCreate", "onCreate");
        Intent i = getIntent();
        mCategoryName = i.getStringExtra("Category_name");
        offerType = i.getStringExtra("Offer_type");
        allowedSort = i.getIntExtra("allowedSort", allowedSort);
        // isRewards is false unless the intent sets "rewards".
        isRewards = i.getBooleanExtra("rewards",isRewards);
        // The theme must be chosen before the superclass onCreate so that it is applied. themeId
        // is a field from the superclass.
        if (isRewards) {
            themeId = R.style.Theme_Styled_Rewards;
            super.onCreate(savedInstanceState, themeId);
        } else {
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.act_rewards_hub_slider);
        customizeActionBar(false, true, mCategoryName);
        initViews();
        initListeners();
        init();
        initViewControllers();
        initFragments();
        // The widget selection is captured here so onDestroy unselects the same row, even if
        // Settings changes in the meantime.
        widgetSelected = Settings.widget_selected;
        setRowSelected(widgetSelected);
        super.applyStatusBarInsets();
        super.addSpaceBelowCollapsingToolbar((AppBarLayout) findViewById(R.id.app_bar_layout), findViewById(R.id.tabs));
    }

    private void initFragments() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are saved on every pause, so changes survive even if the activity is never
        // destroyed.
        savePrefs();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy: it unselects the row recorded at creation, cleans
        // up the database and alerts, then unbinds views under ActMain_root.
        unselectRow(widgetSelected);
        DBAdapter.clean();
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActMain_root);
        System.gc();
        BaseUtils.logHeap(this.getClass());
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // offerType is saved under "OfferType". onRestoreInstanceState reads it back and overrides
        // the value taken from the intent in onCreate.
        outState.putString("OfferType", offerType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            offerType = savedInstanceState.getString("OfferType");
        }
    }

    @Override
    public void init() {
        super.init();

        pageAdapter = new RewardsPageAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pageAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so the adapter must be set
        // on the pager first.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void initViews() {
        super.initViews();
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.reward_tab_unselected),
                ContextCompat.getColor(this, R.color.reward_tab_selected));
    }

    @Override
    public void initListeners() {
        super.initListeners();
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Settings is initialised with the application context before saving. Any exception is printed
     * and swallowed, so a failed save never stops the pause.
     */
    public void savePrefs() {
        try {
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers calls made before init has created the adapter.
     */
    public void refreshIfAvailable() {
        if (pageAdapter != null) {
            pageAdapter.refreshIfAvailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("ActOffersListSlider", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
        switch (requestCode) {
            // Request 30 with result code 1 refreshes the pages.
            case 30: {
                if (resultCode == 1) {
                    refreshIfAvailable();
                }
                break;
            }
            // Request 460 with result code 2 shows the location confirmation message. Other codes
            // are ignored.
            case 460:
                if (resultCode == 2) {
                    Alerts.displayInfo(this, R.string.ActLocation_txt_ok);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registered in initListeners. All three callbacks are empty, so selecting a tab only switches
     * pages through the ViewPager link.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

    };
}
