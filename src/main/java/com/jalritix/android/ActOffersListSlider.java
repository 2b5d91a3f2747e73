package com.jalritix.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.utils.Settings;

/**
 * The offer list of a side-menu category: ActOffersList with the side menu. Extras Category_name,
 * Offer_type, allowedSort (bits: 1 distance, 2 popular, 4 latest), coupons, competitions, rewards.
 */
public class ActOffersListSlider extends VCCommandActivitySlider {

    private static final String FRAG_OFFERLIST_ONLY_KEY = "offerList";

    private FragOffersList fragOfferList;

    private String mCategoryName;
    private String offerType;
    private int allowedSort = -1, widgetSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.d("ActOffersListSlider", "onCreate", "onCreate");
        Intent intent = getIntent();
        mCategoryName = intent.getStringExtra("Category_name");
        offerType = intent.getStringExtra("Offer_type");
        allowedSort = intent.getIntExtra("allowedSort", allowedSort);
        // The theme must be chosen before the superclass onCreate, which applies it
        if (intent.getBooleanExtra("competitions", false)) {
            themeId = R.style.Theme_Styled_Competitions;
            super.onCreate(savedInstanceState, themeId);
        } else if (intent.getBooleanExtra("coupons", false)) {
            themeId = R.style.Theme_Styled_Coupons;
            super.onCreate(savedInstanceState, themeId);
        } else {
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.act_offers_list_slider);
        customizeActionBar(false, true, mCategoryName);
        initViews();
        initListeners();
        init();
        initViewControllers();
        initFragments();
        widgetSelected = Settings.widget_selected;
        setRowSelected(widgetSelected);
        applyStatusBarInsets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        unselectRow(widgetSelected);
        DBAdapter.clean();
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActMain_root);
        super.onDestroy();
    }

    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragOfferList = (FragOffersList) fragmentManager.findFragmentByTag(FRAG_OFFERLIST_ONLY_KEY);
        if (fragOfferList == null) {
            fragOfferList = new FragOffersList();
            Bundle args = new Bundle();
            args.putString("Offer_type", offerType);
            args.putInt("sortBy", Settings.sort_by);
            args.putInt("theme", themeId);
            fragOfferList.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.main_container, fragOfferList, FRAG_OFFERLIST_ONLY_KEY).commit();
        }
    }

    private void openMapScreen() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            try {
                Intent intentMap = new Intent(this, ActMap.class);
                intentMap.putExtra("Category_name", mCategoryName);
                intentMap.putExtra("Offer_type", offerType);
                intentMap.putExtra("theme", themeId);
                startActivityForResult(intentMap, 10);
            } catch (NoClassDefFoundError e) {
                Alerts.displayError(this, R.string.ActMain_noMapClassFound);
            }
        } else {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 69);
            if (errorDialog != null) errorDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("ActOffersListSlider", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
        if (fragOfferList != null) fragOfferList.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 30:
            case 60:
                if (resultCode == 1) {
                    fragOfferList.refreshActualList();
                }
                break;
            case 220:
                if (resultCode == RESULT_OK) {
                    fragOfferList.refreshActualList();
                }
                break;
            case 460:
                if (resultCode == 2) {
                    Alerts.displayInfo(this, R.string.ActLocation_txt_ok);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_offers, menu);
        MenuItem menuDistance = menu.findItem(R.id.menu_sort_distance);
        MenuItem menuPopular = menu.findItem(R.id.menu_sort_popular);
        MenuItem menuLatest = menu.findItem(R.id.menu_sort_latest);
        MenuItem sortMenu = menu.findItem(R.id.menu_sort);
        MenuItem menuMap = menu.findItem(R.id.menu_map);

        // Same rules as ActOffersList: a sort menu with one choice or none is hidden
        if (allowedSort != -1) {
            int itemsLeftForSort = 3;
            if ((allowedSort & 1) == 0) {
                itemsLeftForSort--;
                menuDistance.setVisible(false);
                menuMap.setVisible(false);
            }
            if ((allowedSort & 2) == 0) {
                itemsLeftForSort--;
                menuPopular.setVisible(false);
            }
            if ((allowedSort & 4) == 0) {
                itemsLeftForSort--;
                menuLatest.setVisible(false);
            }
            if (itemsLeftForSort <= 1) {
                sortMenu.setVisible(false);
            }
        }

        switch (Settings.sort_by) {
            case 240:
                menuDistance.setChecked(true);
                break;
            case 229:
                menuPopular.setChecked(true);
                break;
            case 228:
                menuLatest.setChecked(true);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets every item first
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_map:
                openMapScreen();
                break;
            case R.id.menu_sort_distance:
                item.setChecked(true);
                fragOfferList.sortOffers(240);
                break;
            case R.id.menu_sort_popular:
                item.setChecked(true);
                fragOfferList.sortOffers(229);
                break;
            case R.id.menu_sort_latest:
                item.setChecked(true);
                fragOfferList.sortOffers(228);
                break;
        }
        return true;
    }
}
