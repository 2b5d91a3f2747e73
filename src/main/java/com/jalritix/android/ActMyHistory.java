/*
 * Shows the user's redemption history as a paged grid of merchants fetched from the server for one
 * filter type at a time. The first onResume calls resetUserHistory, which drops pending requests,
 * goes back to page 1, resets the scroll listener, empties the adapter and calls
 * executeUserHistory. Each response goes to showHistoryItems, which creates the adapter for the
 * first page and appends to it afterwards, adds or removes a footer and tells
 * EndlessScrollListener whether another page exists. The listener raises pageNumber and requests
 * the next page when the user nears the end. The filter comes from the "competitions" intent
 * extra, saved instance state or the options menu, and every request carries TAG so it can be
 * cancelled on reset or destroy.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterOffers;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUserRedemptions;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseUserRedemptions;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

public class ActMyHistory extends VCCommandActivity implements AdapterOffers.RecyclerViewClickListener {
    private static final String TAG = "ActMyHistory";

    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    /**
     * 1-based page index sent with each request; resetUserHistory sets it back to 1 and only the
     * scroll listener increments it.
     */
    int pageNumber = 1;
    private EndlessScrollListener scrollListener;
    private AdapterOffers gridAdapter;
    private Filler filler;

    /**
     * Makes sure only the first onResume loads data, so coming back from ActMerchantOffers keeps
     * the list and scroll position instead of reloading.
     */
    private boolean firstTime = true;

    private MenuItem mMenuAll;
    private MenuItem mMenuInstore;
    private MenuItem mMenuOnline;
    private MenuItem mMenuCompetitions;
    private filterType mFilterType = filterType.ALL;
    /**
     * Set from the intent in readExtras and applied once, in init.
     */
    private boolean competitionFilter = false;

    private enum filterType {ALL, INSTORE, ONLINE, COMPETITION}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_history);
        customizeActionBar(true, true, R.string.nav_history);
        readExtras();
        initViews();
        initListeners();
        init();
        super.applyStatusBarInsets();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstTime) {
            resetUserHistory();
        }
        firstTime = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel pending requests
        App.getRequestQueue().cleanListeners(TAG);
        // Guarded because the adapter is only created when the first non-empty page arrives.
        if (gridAdapter != null) {
            gridAdapter.resetAdapter();
        }
        if (gridView != null) {
            gridView.setOnScrollListener(null);
        }
        //some memory can still remain, so unbind all
        BaseUtils.unbindReferences(this, R.id.drawer_layout);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save the current filter type
        Bundle filter = new Bundle();
        filter.putSerializable("filterType", mFilterType);
        savedInstanceState.putBundle("filter", filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the previous state from the bundle
        if (savedInstanceState != null) {
            Bundle filter = savedInstanceState.getBundle("filter");
            // The "filter" bundle is always written by onSaveInstanceState, so it is read without
            // a null check. This runs after onCreate, so a restored filter overrides the
            // competition extra, and it runs before onResume, so the reload on the recreated
            // activity uses it.
            mFilterType = (filterType) filter.getSerializable("filterType");
        }
    }
    /**
     * reads the intent extras
     */
    private void readExtras() {
        if (getIntent() != null) {
            competitionFilter = getIntent().getBooleanExtra("competitions", false);

        }
    }

    /**
     * loads all views from XML
     */
    private void initViews() {
        gridView = (RecyclerView) findViewById(R.id.venues_list);
        filler = (Filler) findViewById(R.id.ActMain_img_filler);
        // The column count comes from a resource, so it can differ by device configuration.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_collumns));
        gridView.setLayoutManager(layoutManager);
    }

    /**
     * sets the listeners of the views
     */
    private void initListeners() {
        //customize endless scroller to possibly get more offers
        scrollListener = new EndlessScrollListener();
        gridView.setOnScrollListener(scrollListener);
    }

    /**
     * applies the initial filter type
     */
    private void init() {
        // Must run after readExtras, which sets competitionFilter.
        if (competitionFilter) {
            mFilterType = filterType.COMPETITION;
        }
    }

    /**
     * Clearing listeners first stops a late response for an old filter or page from being appended
     * after the reset. reset() sets loading to true, so no further page is requested until the new
     * first page has grown the item count.
     */
    private void resetUserHistory() {
        App.getRequestQueue().cleanListeners(TAG);
        pageNumber = 1;
        scrollListener.reset();
        if (gridAdapter != null) {
            gridAdapter.resetAdapter();
        }
        executeUserHistory(true);
    }


    /**
     * On a non-empty list this shows the grid and hides the filler. On null or empty it shows the
     * no-history filler, though executeUserHistory only calls this method with non-empty lists.
     */
    public void showHistoryItems(ArrayList<Merchant> merchants, boolean hasNextPage) {
        if (merchants != null) {
            if (merchants.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                filler.setVisibility(View.GONE);

                // resetAdapter keeps the same adapter instance, so after a reset the new first
                // page is appended to it rather than creating a new adapter.
                if (gridAdapter == null) {
                     //for the very first merchants
                    gridAdapter = new AdapterOffers(this, merchants, this);
                    gridAdapter.showHistory(true);
                    gridView.setAdapter(gridAdapter);
                } else {
                    //for all subsequent merchants, we don't want to replace the actual adapter
                    for (int i = 0; i < merchants.size(); i++) {
                        gridAdapter.addMerchant(merchants.get(i));
                    }
                    gridView.invalidate();
                }
                // The footer marks that more pages exist; with no next page it is removed so the
                // list ends on the last merchant.
                if (hasNextPage) {
                    L.d(TAG, "showHistoryItems", "ADD FOOTER!!!!!!!!!!!!!!!!!!!!");
                    gridAdapter.addFooter();
                } else {
                    gridAdapter.removeFooter();
                }

                //if there is a footer, enable listener
                scrollListener.setNextPage(hasNextPage);
            } else {
                // show the "no history" filler
                setFillerNoHistory();
            }
        } else {
            // something went wrong

            // show the "no history" filler
            setFillerNoHistory();
        }

    }

    /**
     * Opens the MerchantOffers activity
     * @param merchant Merchant to open the details for
     */
    private void openOffersList(Merchant merchant) {
        Intent merchantOffers = new Intent(ActMyHistory.this, ActMerchantOffers.class);
        merchantOffers.putExtra("Merchant", merchant);
        startActivityForResult(merchantOffers, 541);
    }

    /**
     * creates the menu for the activity
     * @param menu menu
     * @return if executed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mycloud_history, menu);

        mMenuAll = menu.findItem(R.id.menu_filter_by_all);
        mMenuInstore = menu.findItem(R.id.menu_filter_by_instore);
        mMenuOnline = menu.findItem(R.id.menu_filter_by_online);
        mMenuCompetitions = menu.findItem(R.id.menu_filter_by_competitions);

        // Checks the item for the current filter, so a filter from the intent extra or from
        // restored state is shown correctly when the menu is built.
        switch (mFilterType) {
            case ALL:
                mMenuAll.setChecked(true);
                break;
            case INSTORE:
                mMenuInstore.setChecked(true);
                break;
            case ONLINE:
                mMenuOnline.setChecked(true);
                break;
            case COMPETITION:
                mMenuCompetitions.setChecked(true);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Up navigation finishes with the slide-out animation but, unlike the back key, sets no
        // result.
        if (i == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
            return true;
        } else if (i == R.id.menu_filter_by_all) {
            // Each filter item follows the same pattern: mark it checked, store the filter, then
            // reload from page 1.
            item.setChecked(true);
            mFilterType = filterType.ALL;
            resetUserHistory();
            return true;
        } else if (i == R.id.menu_filter_by_instore) {
            item.setChecked(true);
            mFilterType = filterType.INSTORE;
            resetUserHistory();
            return true;
        } else if (i == R.id.menu_filter_by_online) {
            item.setChecked(true);
            mFilterType = filterType.ONLINE;
            resetUserHistory();
            return true;
        } else if (i == R.id.menu_filter_by_competitions) {
            item.setChecked(true);
            mFilterType = filterType.COMPETITION;
            resetUserHistory();
            return true;
        } else if (i == R.id.menuSync) {
            resetUserHistory();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * ASYNC - CALL and contacts VC API - GET
     * Retrieves user redemption history
     */
    private void executeUserHistory(boolean showProgress) {
        // Only the first page shows the dialog; pages requested by scrolling pass false and load
        // in the background.
        if (showProgress){
            showProgressDialog();
        }

        // The filter is a comma-separated list of redemption types sent to the server. ALL is the
        // union of the INSTORE and ONLINE lists and leaves out Competition. The initial value
        // equals ALL, so it stays that way if no case matches.
        String filter = "InStoreMobile,OnlineCode,OnlineDeal,OnlineSale,OnlineReward";
        switch (mFilterType) {
            case ALL:
                filter =  "InStoreMobile,OnlineCode,OnlineDeal,OnlineSale,OnlineReward";
                break;
            case INSTORE:
                filter =   "InStoreMobile";
                break;
            case ONLINE:
                filter = "OnlineCode,OnlineDeal,OnlineSale,OnlineReward";
                break;
            case COMPETITION:
                filter =  "Competition";
                break;
        }
        message = getString(R.string.ActMyCloudHistory_dlg_downloadingHistory);

        // pageNumber is read here, so the scroll listener must increment it before calling this
        // method to get the next page.
        CmdUserRedemptions cmdRedemption =  new CmdUserRedemptions(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                filter,
                pageNumber,
                ApplicationContext.getInstance().getUUID());

        cmdRedemption.setListeners(new Response.Listener<ResponseWrapper<ResponseUserRedemptions>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseUserRedemptions> wrapper) {
                // Skips all UI updates once the activity is closing, because the views may already
                // be unbound.
                if (!isFinishing()) {
                    dismissProgressDialog();

                    ResponseUserRedemptions res = wrapper.getResponse();
                    // An empty or missing page removes the footer; the filler is shown only when it
                    // is the first page.
                    if (res != null && res.merchants != null && res.merchants.size() > 0) {
                        showHistoryItems(res.merchants, res.nextPage);

                    } else {
                        if (gridAdapter != null) {
                            L.d("FragOfferList", "executeUserHistory", "REMOVE FOOTER!!!!!!!!!!!!!!!!!!!!");
                            gridAdapter.removeFooter();
                        }
                        // For example, an empty page 1 shows the no-history filler. An empty page
                        // 3 only removes the footer and leaves the first two pages on screen.
                        if (pageNumber == 1) {
                            setFillerNoHistory();
                        }
                    }
                } // else - the activity is being closed
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();

                    // analyzeError returns a code string. "NoConnectionError" shows the network
                    // filler. Any other code shows a toast and the no-history filler, which hides
                    // the grid even if earlier pages were already loaded.
                    String err_code = ErrorHandler.analyzeError(mAnalyticsHelper, ActMyHistory.this, error, "GET - /user/redemptions", null, null,0);
                    if (err_code.equals("NoConnectionError")) {
                        setFillerNoNetwork();
                    } else {
                        // general error
                        Alerts.displayError(ActMyHistory.this, R.string.ActSingleOffer_toast_generalError);
                        setFillerNoHistory();
                    }
                } // else - the activity is being closed
            }
        });

        // The tag must match the TAG passed to cleanListeners in resetUserHistory and onDestroy,
        // or the request could not be cancelled.
        cmdRedemption.setTag(TAG);
        cmdRedemption.execute();
    }

    /**
     * customizes the empty views representing the "no history" situation
     */
    private void setFillerNoHistory() {
        // Hides the grid. It stays hidden until showHistoryItems receives a non-empty list.
        filler.setup(1);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    /**
     * customizes the empty views representing this "no connection" situation
     */
    private void setFillerNoNetwork() {
        filler.setup(5);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_OK before finishing, which the Up button does not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Endless scroller for the gridview when getting more offers
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {
        /**
         * How many items before the end of the list the next page is requested.
         */
        private int visibleThreshold = 5;
        private int firstVisibleItem, visibleItemCount, totalItemCount;
        private boolean nextPage = false; // next page footer is at the end
        private int previousTotal = 0;
        /**
         * Starts as true, so no page is requested until the first page has pushed the item count
         * above previousTotal.
         */
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        public void reset() {
            previousTotal = 0;
            loading = true;
        }

        public void setNextPage(boolean nextPage) {
            this.nextPage = nextPage;
        }


        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            visibleItemCount = view.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // A higher item count than last time means the requested page arrived, so paging
                // is allowed again.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            if (!loading) {
                // Example: with 40 items, 12 visible and the first visible at 24, 40 - 12 = 28 <=
                // 24 + 5 = 29, so page 2 is requested. Clearing nextPage here stops duplicate
                // requests until showHistoryItems reports the next page.
                if (nextPage && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    ++pageNumber;
                    nextPage = false;
                    executeUserHistory(false);
                    loading = true;
                }
            }
        }
    }

    @Override
    public void offerSelected(int position, View view) {
        // The null check skips positions for which the adapter returns no merchant.
        Merchant info = gridAdapter.getMerchant(position);
        if (info != null) {
           openOffersList(info);
        }
    }
}
