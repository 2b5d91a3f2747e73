/*
 * Shows a paged grid of deals for one category, loads each page through CmdDeals and appends pages
 * as the user nears the end of the grid. onCreateView resets paging, wires the grid and the
 * filler, shows a placeholder filler and requests page 0. The callbacks of getDeals then either
 * build or extend the adapter through showDeals, or swap the grid for a filler through
 * displayNoDeals. EndlessScrollListener and the response callback share pageNumber and the
 * listener's nextPage flag: each page that carries deals turns paging back on, and the listener
 * turns it off while the next page is in flight. Tapping a deal opens its link in a Custom Tab.
 */
package com.jalritix.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterDeals;
import com.jalritix.android.utils.GA;
import com.jalritix.android.v3.commands.CmdDeals;
import com.jalritix.android.v3.items.Deal;
import com.jalritix.android.v3.responses.ResponseDeals;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;
import java.util.Arrays;

public class FragDealsList extends VCCommandFragment implements AdapterDeals.RecyclerViewClickListener {

    private View v;

    private GridLayoutManager layoutManager;

    private RecyclerView gridView;
    private AdapterDeals dealsAdapter;
    private EndlessScrollListener scrollListener;
    private Filler filler;
    /**
     * Zero-based page index sent with each request; only the scroll listener increments it, and it
     * is reset when the view is recreated.
     */
    private int pageNumber = 0;

    /**
     * Category sent with each request and used in analytics labels; the value "geo" also selects
     * the adapter's last constructor flag.
     */
    private String categoryName = "national";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = inflater.inflate(R.layout.frag_deals_list, container, false);

        Bundle b = getArguments();
        // The "deal_category" argument replaces the default only when the fragment was given
        // arguments.
        if (b != null) {
            categoryName = b.getString("deal_category");
        }

        // Resetting here makes a recreated view start again from the first page, so showDeals
        // builds a fresh adapter instead of appending to an old one.
        pageNumber = 0;
        dealsAdapter = null;

        initViews();
        initListeners();
        // Shows filler type 24 in place of the grid until the first response; showDeals hides it
        // again through hideFiller.
        setFiller(24);

        getDeals();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener, filler, adapter and grid references are dropped after destruction; the
        // filler and adapter get their own clean-up calls first.
        scrollListener = null;

        if (filler != null) {
            filler.clean();
            filler = null;
        }
        if (dealsAdapter != null) {
            dealsAdapter.resetAdapter();
            dealsAdapter = null;
        }
        if (gridView != null) {
            gridView = null;
        }

        // Requests a garbage collection, then logs heap usage for this class.
        System.gc();
        BaseUtils.logHeap(this.getClass());
    }

    public void initViews() {

        gridView      = (RecyclerView) v.findViewById(R.id.venue_list);
        filler        = (Filler) v.findViewById(R.id.ActMain_img_filler);

        // The column count comes from the grid_collumns integer resource rather than a fixed
        // number.
        layoutManager = new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.grid_collumns));
        gridView.setLayoutManager(layoutManager);
    }

    public void initListeners() {
        filler.setListener(new Filler.RefreshListener() {
            @Override
            public void onRequestRefresh() {
                // The retry hides the filler and requests the current pageNumber again, so a
                // failed later page is retried instead of restarting from page 0.
                filler.setVisibility(View.GONE);
                getDeals();
            }
        });

        //ENDLESS SCROLL SUPPORT
        gridView.addOnScrollListener(scrollListener = new EndlessScrollListener());
    }

    //---------------------------------------------------------------------------------------------------------------------- ENDLESS SCROLL CONFIG

    public class EndlessScrollListener extends RecyclerView.OnScrollListener
    {
        /**
         * Number of items left past the last visible one at which the next page is requested.
         */
        private int visibleThreshold = 5;
        private int firstVisibleItem, visibleItemCount, totalItemCount;

        /**
         * getDeals sets this true after each page that carries deals and false when a page has
         * none; the listener clears it when it fires, so it fires once per received page.
         */
        private boolean nextPage     = false;
        private int previousTotal    = 0;
        /**
         * Starts true so nothing is requested before the first page arrives; it is cleared once
         * the item count grows past previousTotal.
         */
        private boolean loading      = true;

        public EndlessScrollListener ()
        {
        }

        public void setNextPage(boolean nextPage)
        {
            this.nextPage = nextPage;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Example: after the first page the count rises from 0 to, say, 21, so loading becomes
            // false and previousTotal becomes 21; the next page only counts as arrived once the
            // total exceeds 21.
            if (loading && totalItemCount > previousTotal)
            {
                loading       = false;
                previousTotal = totalItemCount;
            }

            // Fires when at most five items remain after the last visible one: with 30 items, 10
            // on screen and the first visible at 15, 30 - 10 = 20 <= 15 + 5, so page pageNumber +
            // 1 is requested.
            if (!loading && nextPage && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
            {
                // nextPage is cleared and loading set before the response can arrive, so further
                // scroll events do not request the same page again.
                pageNumber += 1;
                nextPage = false;
                getDeals();
                loading = true;
            }
        }
    }

    private void getDeals()
    {
        L.d("FragDealsList", "getDeals", "Requesting deals");
        CmdDeals dealsCommand = new CmdDeals(pageNumber, categoryName,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                ApplicationContext.getInstance().getCurrentCountryId());
        dealsCommand.setListeners(new Response.Listener<ResponseWrapper<ResponseDeals>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseDeals> deals)
            {
                // Callbacks can arrive after the fragment has left its activity, and in that case
                // nothing is touched.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ResponseDeals answer = deals.getResponse();

                    // A page with a deals array, even an empty one, is appended, gets the footer
                    // and keeps paging on; only a null response or a null array ends paging.
                    if (answer != null && answer.getDeals() != null) {
                        showDeals(answer.getDeals());
                        dealsAdapter.addFooter();
                        scrollListener.setNextPage(true);
                    } else {
                        if (dealsAdapter != null)
                            dealsAdapter.removeFooter();

                        if (scrollListener != null)
                            scrollListener.setNextPage(false);

                        // A response that is null or carries no deals and no error flag only ends
                        // paging and leaves the current list showing; on the first page it shows
                        // the no-deals filler.
                        if ((answer != null && answer.isError()) || dealsAdapter == null)
                            displayNoDeals(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every request error goes through displayNoDeals, which replaces the whole grid
                // with a filler even when earlier pages are already showing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    displayNoDeals(error);
                }
            }
        });

        dealsCommand.execute();
    }

    private void showDeals(Deal[] deals) {

        hideFiller();
        // The first batch builds the adapter from a copy of the array and passes true as the last
        // argument only for the "geo" category; later batches are appended one deal at a time.
        if (dealsAdapter == null) {
            if (categoryName.equals("geo")) {
                dealsAdapter = new AdapterDeals(this.getContext(), new ArrayList<Deal>(Arrays.asList(deals)), this, true);
            } else {
                dealsAdapter = new AdapterDeals(this.getContext(), new ArrayList<Deal>(Arrays.asList(deals)), this, false);
            }
            gridView.setAdapter(dealsAdapter);

            gridView.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < deals.length; i++) {
                dealsAdapter.addDeal(deals[i]);
            }

            gridView.invalidate();
        }
    }

    /**
     * The three setFiller* helpers differ only in the filler type passed to setup; each hides the
     * grid and shows the filler without the activity check that setFiller makes.
     */
    private void setFillerTimeout() {
        filler.setup(7);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    private void setFillerNoNetwork() {
        filler.setup(5);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    private void setFillerNoDeals() {
        filler.setup(6);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the given filler type in place of the grid, and does nothing once the activity is gone
     * or finishing.
     */
    private void setFiller(int fillerType) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (gridView != null || gridView != null) {
            filler.setup(fillerType);
            filler.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the filler: a NetworkError while the device is offline gives the no-network filler,
     * any other error (a NetworkError while online included) gives the timeout filler, and a null
     * error gives the no-deals filler.
     */
    private void displayNoDeals(VolleyError error) {
        // Any progress dialog is dismissed before the filler is shown.
        dismissProgressDialog();

        if (error != null) {
            if (error instanceof NetworkError && !BaseUtils.isOnline(getActivity().getApplicationContext())) {
                setFillerNoNetwork();
            } else {
                setFillerTimeout();
            }
        } else {
            setFillerNoDeals();
        }
    }

    /**
     * Reverses setFiller by showing the grid and hiding the filler; skipped once the activity is
     * gone or finishing.
     */
    private void hideFiller() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (gridView != null)
            gridView.setVisibility(View.VISIBLE);
        filler.setVisibility(View.GONE);
    }

    private void openDeal(Deal deal) {
        // The analytics label joins category and deal title, e.g. category "national" and title
        // "Pizza" give "national | Pizza".
        mAnalyticsHelper.sendEvent(GA.DEAL_ACTIONS, deal.sourceName, categoryName + " | " + deal.title);

        // The deal link opens in a Custom Tab that shows the page title, started with request code
        // 630.
        Uri uri = Uri.parse(deal.link);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(uri);
        startActivityForResult(customTabsIntent.intent, 630);
    }

    @Override
    public void dealClicked(int position) {
        // The clicked position is looked up in the adapter and that deal is opened.
        openDeal(dealsAdapter.getItem(position));
    }
}
