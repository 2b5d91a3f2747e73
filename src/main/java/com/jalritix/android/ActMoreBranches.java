/*
 * Lets the user pick one branch of an offer or a merchant from a list that loads more pages as it
 * is scrolled. If an offer id was passed in, pages come from the offer branches request; otherwise
 * they come from the merchant request, keyed by venueID. Both requests share pageNumber and report
 * back through setBranches. setBranches builds the adapter for page 1, appends later pages, and
 * tells EndlessScrollListener whether another page exists. The listener raises pageNumber and
 * starts the next request when the user nears the end of the list. Tapping a branch returns it to
 * the caller and closes the screen.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.AdapterBranches;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdBranchesMerchant;
import com.jalritix.android.v3.commands.CmdBranchesOffer;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.responses.ResponseBranchesMerchant;
import com.jalritix.android.v3.responses.ResponseBranchesOffer;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Branch chooser. Shows the branches of an offer or merchant in a paged list loaded from the backend.
 */
public class ActMoreBranches extends VCCommandActivity implements AdapterBranches.RecyclerViewClickListener {

    /**
     * Int colour
     */
    private int brandColor;

    /**
     * ID of the offer
     */
    private int offerID = -1;

    /**
     * ID of the venue
     */
    private int venueID = -1;

    /**
     * Page number used in branches request
     */
    private int pageNumber = 1;

    /**
     * Views
     */
    private RecyclerView gridView;

    /**
     * Grid layout manager obj
     */
    private GridLayoutManager layoutManager;

    /**
     * Used for infinite scroll
     */
    private EndlessScrollListener scrollListener;

    /**
     * branches adapter
     */
    private AdapterBranches mBranchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before customizeActionBar and initViews because both look up views in
        // it. init runs after initListeners, so scrollListener already exists when the first
        // response reaches setBranches.
        setContentView(R.layout.act_more_branches);
        customizeActionBar(true, true, R.string.choose_branch);
        readExtras();
        initViews();
        initListeners();
        init();
        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Method that extracts the intent extras
     */
    private void readExtras() {
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            // A brand colour of 0 means none was supplied; init then leaves the toolbar and status
            // bar untouched.
            brandColor = b.getInt("brand_color", 0);
            offerID = b.getInt("Offer_id", offerID);
            venueID = b.getInt("Venue_id", venueID);
        }
    }

    /**
     * Method that initializes the views
     */
    private void initViews() {
        gridView = findViewById(R.id.listView_more_branches);
        // A span count of 1 makes the grid a single-column list. The scroll listener reads
        // positions from this same layoutManager.
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);
    }

    /**
     * Method that initializes the listeners
     */
    private void initListeners() {
        scrollListener = new EndlessScrollListener();
        gridView.addOnScrollListener(scrollListener);
    }

    /**
     * Method that initializes the View
     */
    private void init() {
        // An offer id takes precedence: venueID is only used when Offer_id was absent and offerID
        // kept its default of -1.
        if (offerID != -1) {
            // Passing true shows a progress dialog for the first page only. Later pages pass false
            // and rely on the adapter footer instead.
            executeVenueBranches(true);
        } else {
            executeVenueBranchesMerchant(true);
        }

        if (brandColor != 0) {
            mToolbar.setBackgroundColor(brandColor);
            // The mask drops the alpha byte before formatting, so for example 0xFF3366CC becomes
            // "#3366CC", a six-digit hex string that Utils.getDarkerColor is given.
            getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", 0xFFFFFF & brandColor)));
        }
    }

    /**
     * Set branches and adjust adapter
     *
     * @param branches branches to show
     * @param nextPage flag for pagination
     */
    private void setBranches(ArrayList<Branch> branches, boolean nextPage) {
        // pageNumber is raised before each follow-up request, so when a response arrives it still
        // names the page that response holds. Only page 1 creates and attaches the adapter; later
        // pages assume mBranchAdapter already exists.
        if (pageNumber == 1) {
            mBranchAdapter = new AdapterBranches(this, branches, this);
            gridView.setAdapter(mBranchAdapter);
        } else {
            mBranchAdapter.addBranches(branches);
        }
        // The footer is shown only while the server reports another page, and removed on the last
        // page.
        if (nextPage) {
            mBranchAdapter.addFooter();
        } else {
            mBranchAdapter.removeFooter();
        }
        // This re-arms the listener: it cleared nextPage when it fired the request, so no second
        // request goes out until this response has been handled.
        scrollListener.setNextPage(nextPage);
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

    // ### WebService - START ###//

    /**
     * We use an internal class here to get a continuous scroll
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /** Current scroll state of the list */
        private int firstVisibleItem, visibleItemCount, totalItemCount;

        /** The minimum amount of items to have below your current scroll position before loading more. */
        private int visibleThreshold = 5;
        // nextPage: more pages are available; loading: still waiting for the last set of data to arrive.
        private boolean nextPage = false, loading;
        /** The total number of items in the dataset after the last load */
        private int previousTotal = 0;

        /**
         * Starting with loading true means the first onScrolled call waits until items exist. Once
         * totalItemCount goes above previousTotal (0 at first), loading is cleared.
         */
        public EndlessScrollListener() {
            loading = true;
        }

        public void setNextPage(boolean nextPage) {
            this.nextPage = nextPage;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // A rise in the item count is treated as the previous page having arrived. It also
                // records the new total, so the next page must again grow the list before loading
                // clears.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Fires when no more than visibleThreshold items lie beyond the visible ones. For
            // example, with 20 items, 8 visible and the first at position 8, 20 - 8 = 12 <= 8 + 5,
            // so the next page is requested.
            if (!loading && nextPage && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // Load the next page of branches
                pageNumber += 1;
                // Cleared right away so that further scroll events cannot start duplicate requests
                // for the same page before the response comes back.
                nextPage = false;
                // This uses the same offer-or-merchant choice as init, so every page comes from
                // the same request type as the first.
                if (offerID != -1) {
                    executeVenueBranches(false);
                } else {
                    executeVenueBranchesMerchant(false);
                }
                // Set after the request is started. It stays true until the appended items raise
                // the item count above previousTotal.
                loading = true;
            }
        }
    }

    /**
     *المكان حسب العرض
     */
    private void executeVenueBranches(boolean withProgress) {
        L.d("CtrlBranchInfo", "ShowBranches", "Get Branches information");

        message = getResources().getString(R.string.ActMap_dlg_updatingBranches);

        if (withProgress) showProgressDialog();

        // The current location and device UUID are read again from ApplicationContext on every
        // page request. The null argument is passed as given.
        CmdBranchesOffer cmdBranchesInfo = new CmdBranchesOffer(Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                pageNumber, offerID, null, ApplicationContext.getInstance().getUUID());

        cmdBranchesInfo.setListeners(
                new Response.Listener<ResponseWrapper<ResponseBranchesOffer>>() {
                    @Override
                    public void onResponse(final ResponseWrapper<ResponseBranchesOffer> response) {
                        // Responses that arrive after the activity has begun finishing are
                        // dropped, so the dialog and the list are not touched on a closing screen.
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            // Both branches and the nextPage flag come from the wrapped response.
                            // A response whose nextPage is false ends paging.
                            setBranches(response.getResponse().getBranches(), response.getResponse().nextPage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            if (pageNumber > 1) {
                                pageNumber -= 1;
                                scrollListener.loading = false;
                                scrollListener.setNextPage(true);
                            }
                            final String reason = ErrorHandler.analyzeError(mAnalyticsHelper, ActMoreBranches.this,
                                    error, "GET - /offers/{OfferId}/branches", null, null, 0);
                            // A null reason means analyzeError already dealt with the error.
                            // "LocationIsRequired" gets a location-permission message, and any
                            // other reason gets a generic error.
                            if (reason == null) {
                                // nothing to do, it was caught by the analyzer
                            } else {
                                switch (reason) {
                                    case "LocationIsRequired":
                                        Alerts.displayError(ActMoreBranches.this,
                                                R.string.Filler_message_no_location_permission);
                                        break;
                                    default:
                                        Alerts.displayError(ActMoreBranches.this,
                                                R.string.ActSingleOffer_toast_generalError);
                                }
                            }
                        }
                    }
                });

        cmdBranchesInfo.execute();
    }

    /**
     * المكان حسب الشركة التاجرة
     */
    private void executeVenueBranchesMerchant(boolean withProgress) {
        L.d("CtrlBranchInfo", "ShowBranches", "Get Branches information");

        message = getResources().getString(R.string.ActMap_dlg_updatingBranches);

        if (withProgress) showProgressDialog();

        // This mirrors executeVenueBranches, but sends venueID to the merchant branches request
        // and passes no extra null argument.
        CmdBranchesMerchant cmdVenues = new CmdBranchesMerchant(Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                pageNumber, venueID, ApplicationContext.getInstance().getUUID());

        cmdVenues.setListeners(
                new Response.Listener<ResponseWrapper<ResponseBranchesMerchant>>() {
                    @Override
                    public void onResponse(final ResponseWrapper<ResponseBranchesMerchant> response) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            setBranches(response.getResponse().getBranches(), response.getResponse().nextPage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            if (pageNumber > 1) {
                                pageNumber -= 1;
                                scrollListener.loading = false;
                                scrollListener.setNextPage(true);
                            }
                            final String reason = ErrorHandler.analyzeError(mAnalyticsHelper, ActMoreBranches.this,
                                    error, "GET - /merchants/{MerchantIdentifier}/branches", null, null, 0);
                            if (reason == null) {
                                // nothing to do, it was caught by the analyzer
                            } else {
                                switch (reason) {
                                    case "LocationIsRequired":
                                        Alerts.displayError(ActMoreBranches.this,
                                                R.string.Filler_message_no_location_permission);
                                        break;
                                    default:
                                        Alerts.displayError(ActMoreBranches.this,
                                                R.string.ActSingleOffer_toast_generalError);

                                }
                            }
                        }
                    }
                });

        cmdVenues.execute();
    }

    @Override
    public void itemClicked(int position) {
        // position is taken as an index into the adapter's branch list and is looked up twice,
        // once for the id and once for the whole Branch.
        int idBranch = mBranchAdapter.getBranch(position).branchId;
        Intent intent = new Intent();
        intent.putExtra("Branch_id", idBranch);
        intent.putExtra("Current_branch", mBranchAdapter.getBranch(position));
        // The result code is RESULT_FIRST_USER, not RESULT_OK, so the calling activity must check
        // for that code to read Branch_id and Current_branch.
        setResult(Activity.RESULT_FIRST_USER, intent);

        finish();

    }
}
