/*
 * Lists the user's favourite merchants in a paged grid, lets the user open one to see its offers,
 * and removes several at once through a delete action mode. refreshActualList resets paging and
 * the adapter, then loads page 1 under a progress dialog; EndlessScrollListener loads the
 * following pages without a dialog while the server reports more. A successful removal and a
 * result of 1 from the offers screen both lead back to refreshActualList, so the list is rebuilt
 * from page 1. Both commands are tagged with TAG, the tag onDestroy passes to the request queue's
 * cleanListeners.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterFavourites;
import com.jalritix.android.list.ItemOffsetDecoration;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdRemoveFavouriteVenue;
import com.jalritix.android.v3.commands.CmdUserFavourites;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseRemoveFavouriteVenue;
import com.jalritix.android.v3.responses.ResponseUserFavourites;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.List;

public class FragFavourites extends VCCommandFragment implements AdapterFavourites.RecyclerViewClickListener
{
    private final static String TAG = "FragFavourites";
    RecyclerView recyclerView;
    Filler filler;
    GridLayoutManager layoutManager;
    /**
     * Last merchant tapped, set in itemClicked just before its offers screen is opened.
     */
    Merchant merchantSelected;
    AdapterFavourites myAdapter;

    /**
     * One-based page number sent with each favourites request; refreshActualList sets it to 1 and
     * the scroll listener increments it.
     */
    int pageNumber               = 1;
    EndlessScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Enables options menu callbacks for this fragment.
        this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.frag_favourites, container, false);

        // initListeners must run before refreshActualList, which dereferences scrollListener to
        // reset its paging state.
        initViews(view);
        initListeners();

        refreshActualList();
        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passes the same tag both favourites commands are sent with, so the listeners cleaned are
        // those of this fragment's requests.
        App.getRequestQueue().cleanListeners(TAG);
    }

    //---------------------------------------------------------------------------------------------------------------------- BOOTSTRAP
    private void initViews(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        filler   = (Filler)view.findViewById(R.id.filler);
        recyclerView.setHasFixedSize(true);
        // The column count comes from the favourite_number_columns resource, and
        // ItemOffsetDecoration adds category_padding spacing.
        layoutManager = new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.favourite_number_columns));
        recyclerView.setLayoutManager(layoutManager);

        final ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.category_padding);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void initListeners()
    {
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener());
    }

    //---------------------------------------------------------------------------------------------------------------------- ENDLESS SCROLL CONFIG

    public class EndlessScrollListener extends RecyclerView.OnScrollListener
    {
        /**
         * Number of items left past the last visible one at which the next page is loaded.
         */
        private int visibleThreshold = 5;
        private int firstVisibleItem, visibleItemCount, totalItemCount;

        /**
         * True only between a response that reported another page and the request for it; it stays
         * false after a response without nextPage, which ends paging.
         */
        private boolean nextPage     = false;
        private int previousTotal    = 0;
        /**
         * refreshActualList resets loading and previousTotal from the outer class (Java lets it
         * reach the inner class's private fields), so a reloaded, shorter list is not compared
         * with the old item count.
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

            // Example: after refreshActualList previousTotal is 0; a first page that brings the
            // count to 12 clears loading and records 12, and only a count above 12 counts as the
            // next page arriving.
            if (loading && totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
            }

            // Fires when at most five items remain after the last visible one: with 40 items, 12
            // on screen and the first visible at 24, 40 - 12 = 28 <= 24 + 5, so page pageNumber +
            // 1 is requested.
            if (!loading && nextPage && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
            {
                // The page loads without a dialog; nextPage and loading are set before the
                // response can arrive, so further scrolling does not repeat the request.
                pageNumber += 1;
                nextPage = false;
                executeUserFavourites(false);
                loading = true;
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------- EXECUTERS
    private void executeUserFavourites(final boolean showDialog)
    {
        // message is set before showProgressDialog runs; on silent page loads it is still set but
        // no dialog opens.
        message = getString(R.string.ActSingleOffer_dlg_downloadingResults);
        if (showDialog)
            showProgressDialog();

        CmdUserFavourites cmdUserFavourites = new CmdUserFavourites(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
                pageNumber, ApplicationContext.getInstance().getUUID());

        cmdUserFavourites.setListeners(new Response.Listener<ResponseWrapper<ResponseUserFavourites>>()
        {
            @Override
            public void onResponse(ResponseWrapper<ResponseUserFavourites> responseWrapper)
            {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();

                    ResponseUserFavourites response = responseWrapper.getResponse();
                    // A null response, a null merchant list and an empty list are all handled as
                    // no favourites.
                    if (response != null && response.merchants != null && response.merchants.size() > 0) {
                        L.d(TAG, "executeUserFavourites", "We got favourites");
                        // The first non-empty page creates and attaches the adapter; later pages,
                        // and page 1 after a refresh that kept the adapter, are appended through
                        // addEvents.
                        if (myAdapter != null) {
                            myAdapter.addEvents(response.merchants);
                        } else {
                            myAdapter = new AdapterFavourites(FragFavourites.this, response.merchants, getActivity());
                            recyclerView.setAdapter(myAdapter);
                        }
                        // Paging is turned back on only when the server reports another page;
                        // otherwise nextPage stays false from when the request fired, and no more
                        // pages are loaded.
                        if (response.nextPage) {
                            L.d(TAG, "executeUserFavourites", "ADD FOOTER!!!!!!!!!!!!!!!!!!!!");
                            myAdapter.addFooter();
                            scrollListener.setNextPage(true);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        filler.setVisibility(View.GONE);
                    } else {
                        L.d(TAG, "executeUserFavourites", "NO favourites");
                        if (myAdapter == null) {
                            setFiller(19);
                        } else {
                            L.d(TAG, "executeUserFavourites", "REMOVE FOOTER!!!!!!!!!!!!!!!!!!!!");
                            myAdapter.removeFooter();
                        }
                        // Only an empty first page shows filler 19; an empty later page keeps
                        // the list already shown.
                        if (pageNumber == 1)
                            setFiller(19);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();

                    // analyzeError classifies the error and returns its type name; only
                    // "NoConnectionError" gives filler 5 and every other type gives filler 26,
                    // which hides the list even if pages are already showing.
                    String errorType = ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /user/favourites", null, null, 0);
                    if (errorType.equals("NoConnectionError")) {
                        setFiller(5);
                    } else {
                        setFiller(26);
                    }
                }
            }
        });

        // The same tag onDestroy passes to cleanListeners.
        cmdUserFavourites.setTag(TAG);
        cmdUserFavourites.execute();
    }

    /**
     * Sends all selected venue ids in one request under a progress dialog; on success the whole
     * list reloads from page 1, and on failure the error is classified and a general error alert
     * is shown while the list stays as it was.
     */
    private void executeRemoveFavouriteVenue(final List<Integer> venueIds)
    {
        message = getString(R.string.ActMyCloudWallet_dlg_removingOffer);
        showProgressDialog();

        CmdRemoveFavouriteVenue cmdRemoveFavouriteVenue = new CmdRemoveFavouriteVenue(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
                venueIds);

        cmdRemoveFavouriteVenue.setListeners(new Response.Listener<ResponseWrapper<ResponseRemoveFavouriteVenue>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseRemoveFavouriteVenue> responseWrapper)
            {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    L.d(TAG, "CmdRemoveFavouriteVenue", "Merchant added");
                    refreshActualList();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();

                    ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "DELETE - /user/favourites", null, null, 0);
                    Alerts.displayError(FragFavourites.this.getActivity(), R.string.ActSingleOffer_toast_generalError);
                }
            }
        });

        cmdRemoveFavouriteVenue.setTag(TAG);
        cmdRemoveFavouriteVenue.execute();
    }

    /**
     * Replaces the list with the given filler type; does nothing once the activity is gone or
     * finishing.
     */
    private void setFiller(int fillerType)
    {
        if (getActivity() == null || getActivity().isFinishing()) return;

        filler.setup(fillerType);
        filler.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void openOffersList(Merchant merchant)
    {
        // The merchant goes to ActMerchantOffers as the "Merchant" extra, and request code 541
        // lets onActivityResult recognise its result.
        Intent intent = new Intent(getActivity(), ActMerchantOffers.class);
        intent.putExtra("Merchant", merchant);
        startActivityForResult(intent, 541);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
        // Only result code 1 from the offers screen reloads the list; other results keep the pages
        // already loaded.
        if (requestCode == 541 && resultCode == 1) {
            refreshActualList();
        }
    }

    //----------------------------------------------------------------------------------------------------------- FRAGMENT ACTOR
    @Override
    public void itemClicked(int position) {
        L.d(TAG, "offerSelected", "Click: " + position + " " + myAdapter.getEvent(position).merchantName);
        // The clicked merchant is looked up by position in the adapter and kept in
        // merchantSelected before its offers open.
        merchantSelected = myAdapter.getEvent(position);
        openOffersList(merchantSelected);
    }

    @Override
    public void multichoiceStatus(boolean status) {
        // The status value is only logged; each call starts the delete action mode.
        L.d(TAG, "multichoiceStatus", "Status: " + status);
        ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
    }

    //----------------------------------------------------------------------------------------------------------- MENU
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the delete menu into the action mode bar.
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuDelete:
                {
                    // Deletion starts only when at least one venue is selected, and the mode
                    // finishes after the request is sent; true is returned either way, so an empty
                    // selection consumes the tap and leaves the mode open.
                    if (myAdapter.getVenuesToDelete() != null && myAdapter.getVenuesToDelete().size() > 0) {
                        executeRemoveFavouriteVenue(myAdapter.getVenuesToDelete());
                        mode.finish();
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Runs whenever the mode ends, after a delete or when the user dismisses it, so
            // selections are cleared each time.
            myAdapter.clearSelections();
        }
    };

    /**
     * Restarts paging from page 1 with paging off until a response reports more, sets the
     * listener's count baseline back to 0 and sets its loading flag, resets existing adapter rows,
     * then requests page 1 under a progress dialog.
     */
    public void refreshActualList() {
        pageNumber = 1;
        scrollListener.setNextPage(false);
        scrollListener.previousTotal = 0;
        scrollListener.loading = true;

        // The adapter object is kept and reset rather than replaced, so page 1 arrives through
        // addEvents on the same adapter.
        if (myAdapter != null)
            myAdapter.resetAdapter();
        executeUserFavourites(true);
    }

}
