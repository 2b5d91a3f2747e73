/*
 * Hosts a single FragOffersList showing offers of the type passed in the launching intent,
 * optionally styled for competitions or coupons. onCreate reads the category name, offer type,
 * allowed-sort bit mask and theme flags from the intent, picks the theme before calling the
 * superclass, then adds the fragment once. The options menu hides sort choices and the map entry
 * according to the bit mask and forwards the chosen sort code to the fragment. Results from other
 * screens are passed to the fragment and, for some request codes, trigger a list refresh; settings
 * are saved on every pause.
 */
package com.jalritix.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

/**
 * The Class ActOffersList.
 */
public class ActOffersList extends VCCommandActivity {

    /**
     * Kept so menu actions and activity results can reach the fragment; it is either restored by
     * tag or created in initFragments.
     */
    private FragOffersList fragOfferList;

    /**
     * Tag used to find an existing fragment after recreation so a second copy is not added.
     */
    private static final String FRAG_OFFERLIST_ONLY_KEY = "offerList";

    // Variable to hold incoming category name
    private String mCategoryName;
    // User selected offer type to display
    private String offerType;
    private boolean isCompetitions = false;
    private boolean isCoupons = false;

    // Bit mask of allowed sorts: 1 distance, 2 popular, 4 latest
    private int allowedSort = -1;
    /**
     * sort menu items
     */
    private MenuItem mMenuDistance, mMenuPopular, mMenuLatest;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        L.d("ActOffersListSlider", "onCreate", "onCreate");

        Intent intent = getIntent();

        mCategoryName = intent.getStringExtra("Category_name");
        offerType = intent.getStringExtra("Offer_type");
        // Each extra falls back to the field's current value when the intent lacks it, so a
        // missing allowedSort stays -1 and missing flags stay false.
        allowedSort = intent.getIntExtra("allowedSort", allowedSort);
        isCompetitions = intent.getBooleanExtra("competitions", isCompetitions);
        isCoupons = intent.getBooleanExtra("coupons", isCoupons);
        // Competitions take precedence over coupons when both flags are set; in either case
        // themeId and the intent's theme extra are set before the superclass is created, so
        // anything it reads during creation already sees the chosen style.
        if (isCompetitions) {
            themeId = R.style.Theme_Styled_Competitions;
            intent.putExtra("theme", themeId);
            super.onCreate(savedInstanceState);
        } else if (isCoupons) {
            themeId = R.style.Theme_Styled_Coupons;
            intent.putExtra("theme", themeId);
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.act_offers_list_slider);

        customizeActionBar(true, true, mCategoryName);

        initFragments();

        applyStatusBarInsets();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are persisted on every pause, so a sort choice made in this screen survives
        // leaving it.
        savePrefs();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Shared resources are released before the superclass teardown, and the heap is logged
        // after a collection request.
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
        outState.putString("OfferType", offerType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the offer type written in onSaveInstanceState; the bundle is checked for null.
        if (savedInstanceState != null) {
            offerType = savedInstanceState.getString("OfferType");
        }
    }

    /**
     * Initializes UI components.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragOfferList = (FragOffersList) fragmentManager.findFragmentByTag(FRAG_OFFERLIST_ONLY_KEY);

        // A new fragment is built only when none was restored, receiving the offer type, the
        // current Settings.sort_by and the theme as arguments.
        if (fragOfferList == null) {
            fragOfferList = new FragOffersList();
            Bundle args = new Bundle();
            args.putString("Offer_type", offerType);
            args.putInt("sortBy", Settings.sort_by);
            args.putInt("theme", themeId);

            fragOfferList.setArguments(args);

            // Finally add the fragments into the container
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // replace rather than add, so the container holds just this fragment under the lookup
            // tag.
            ft.replace(R.id.main_container, fragOfferList, FRAG_OFFERLIST_ONLY_KEY);
            ft.commit();

        }
    }

    /**
     * Save application preferences/settings.
     */
    public void savePrefs() {

        try {
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMapScreen() {

        int isGooglePlayServiceResultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // The map screen needs Google Play Services; only on SUCCESS is it started, with request
        // code 10 and the same category, offer type and theme.
        if (isGooglePlayServiceResultCode == ConnectionResult.SUCCESS) {

            try {
                Intent intentMap = new Intent(ActOffersList.this, ActMap.class);
                intentMap.putExtra("Category_name", mCategoryName);
                intentMap.putExtra("Offer_type", offerType);
                intentMap.putExtra("theme", themeId);
                startActivityForResult(intentMap, 10);
            } catch (NoClassDefFoundError e) {
                Alerts.displayError(this, R.string.ActMain_noMapClassFound);
            }
        } else {
            // Play Services supplies a resolution dialog for the failure code when it can,
            // otherwise a plain error alert is shown.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, isGooglePlayServiceResultCode, 69);
            if (errorDialog != null) errorDialog.show();
            else Alerts.displayError(ActOffersList.this, "You don't have Google Play Services installed");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        L.d("ActOffersListSlider", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
        // Pass result to child fragment
        if (fragOfferList != null) fragOfferList.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request codes 60 and 30 refresh only on result code 1, 220 only on RESULT_OK, and
            // 460 shows an info alert on result code 2; other codes do nothing here.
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

            case 30:
                if (resultCode == 1) {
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_offers, menu);
        mMenuDistance = menu.findItem(R.id.menu_sort_distance);
        mMenuPopular = menu.findItem(R.id.menu_sort_popular);
        mMenuLatest = menu.findItem(R.id.menu_sort_latest);

        MenuItem sortMenu = menu.findItem(R.id.menu_sort);
        MenuItem menuMap = menu.findItem(R.id.menu_map);

        // Bit mask trace: itemsLeftForSort starts at 2, gains 1 if the popular bit (2) is set,
        // loses 1 if distance (1) is missing, loses 1 if latest (4) is missing. allowedSort = 5
        // gives 2, so the sort menu stays; allowedSort = 1 gives 1, so it is hidden.
        if (allowedSort != -1) {
            int itemsLeftForSort = 2;
            if ((allowedSort & 2) == 0) {
                mMenuPopular.setVisible(false);
                mMenuPopular.setEnabled(false);
            } else {
                itemsLeftForSort++;
            }
            if ((allowedSort & 1) == 0) {
                itemsLeftForSort--;
                mMenuDistance.setVisible(false);
                mMenuDistance.setEnabled(false);

                // The map entry goes with the distance sort, so both disappear when bit 1 is
                // clear.
                menuMap.setVisible(false);
                menuMap.setEnabled(false);
            }
            if ((allowedSort & 4) == 0) {
                itemsLeftForSort--;
                mMenuLatest.setVisible(false);
                mMenuLatest.setEnabled(false);
            }
            if (itemsLeftForSort <= 1) {
                sortMenu.setVisible(false);
                sortMenu.setEnabled(false);
            }
        }

        // Only while the sort item is still enabled is the current Settings.sort_by ticked: 240
        // distance, 228 latest, 229 popular, matching the codes sent in onOptionsItemSelected.
        if (sortMenu.isEnabled()) {

            switch (Settings.sort_by) {
                case 240:
                    mMenuDistance.setChecked(true);
                    break;

                case 228:
                    mMenuLatest.setChecked(true);
                    break;

                case 229:
                    mMenuPopular.setChecked(true);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The superclass sees every item first, and this method always reports the item as
        // handled, including unknown ones.
        super.onOptionsItemSelected(item);

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
                break;

            case R.id.menu_map:
                openMapScreen();
                break;

            case R.id.menu_sort_distance:
                // The tick is set here and the fragment is sorted by the code for this choice.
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

            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // perform slide action 'back' again
        overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
    }

}
