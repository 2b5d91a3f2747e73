/*
 * Shows merchants with offers in a paged grid, fetched from the server by one of several Volley
 * commands chosen by the offer type and the sort code. A filler view takes the grid's place while
 * loading, when in-store location is zero, or when nothing comes back. onCreateView reads the
 * arguments, builds the grid and the scroll listener, then requests page 1. Each non-empty
 * response passes through analyzeResponseV3, which starts a new list or appends to it and arms the
 * scroll listener for the next page. The shared fields pageNumber and resetOffersList tie
 * requests, responses and scrolling together. Tapping a cell fetches the offer or the branch
 * offers and opens a detail activity, whose result can trigger a fresh reload.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.AppRater;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.AdapterOffers;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.commands.CmdOffersBranch;
import com.jalritix.android.v3.commands.CmdOffersLatest;
import com.jalritix.android.v3.commands.CmdOffersNearest;
import com.jalritix.android.v3.commands.CmdOffersPopular;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseOffersBranch;
import com.jalritix.android.v3.responses.ResponseOffersLatest;
import com.jalritix.android.v3.responses.ResponseOffersNearest;
import com.jalritix.android.v3.responses.ResponseOffersPopular;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

/**
 * Also acts as the adapter's click listener, so every tap on a grid cell arrives in offerSelected.
 */
public class FragOffersList extends VCCommandFragment implements AdapterOffers.RecyclerViewClickListener {

    /**
     * Every request this fragment issues carries this tag, so onDestroy can clean the listeners of
     * those requests by it.
     */
    private static final String TAG = "FragOfferList";
    /**
     * Null until the first non-empty result and replaced whenever resetOffersList is set. The
     * empty-response handlers test it to tell whether any grid exists yet.
     */
    private AdapterOffers gridAdapter;
    /**
     * Placeholder view shown in place of the grid; the number passed to setup picks what it shows,
     * and its refresh listener reloads page 1.
     */
    private Filler filler;
    private RecyclerView gridView;
    private View rootView;
    private GridLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;

    private boolean firstAd = false;
    private boolean isBanner = false;

    /**
     * Page the grid holds up to, starting at 1. The scroll listener increments it before each
     * later request, analyzeResponseV3 reads it to choose between a new list and an append, and
     * restorePaging steps it back after a failed page.
     */
    private int pageNumber = 1;
    /**
     * Sent with every list request and compared against fixed strings to pick the endpoint, the
     * filler and the screen a tap opens; the arguments can replace this default.
     */
    private String offerType = "InStoreMobile";
    /**
     * Set from the tapped merchant's first offer in startSingleOfferAct and read later, after the
     * network round trip, when the detail intent is built.
     */
    private int offerId;
    private int currentBranchID;
    /**
     * Code that loadPage routes on: 240 goes to the nearest-offers command, 229 to popular and 228
     * to latest; any other value issues no list request.
     */
    private int sortBy;
    /**
     * Passed on to the coupons screen; stays -1 unless the arguments carry a theme.
     */
    private int themeId = -1;

    private int currentOrientation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("FragOffersList", "onCreate", "onCreate");

        Bundle data = getArguments();
        if (data != null) {
            offerType = data.getString("Offer_type");
            // Falls back to the saved Settings.sort_by when the arguments carry no sort code.
            sortBy = data.getInt("sortBy", Settings.sort_by);
            themeId = data.getInt("theme", themeId);
            isBanner = data.getBoolean("is_banner" , false);
        }


        // The arguments must be applied before this point, because initViews and loadNewPage both
        // read offerType.
        rootView = inflater.inflate(R.layout.frag_offer_list, container, false);
        // initListeners must run before loadNewPage, since a response reaches analyzeResponseV3,
        // which calls the scroll listener created there.
        initViews();
        initListeners();
        loadNewPage();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Listeners of requests tagged with TAG are cleaned first, before the filler, adapter and
        // other state their callbacks would touch are released.
        App.getRequestQueue().cleanListeners(TAG);

        filler.setListener(null);
        // The adapter is still null if no non-empty list ever arrived.
        if(gridAdapter != null){
            gridAdapter.resetAdapter();
        }

        DBAdapter.clean();
        Alerts.clearAlerts(getActivity());
        System.gc();
        BaseUtils.logHeap(getClass());
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView takes its state from the arguments, not from this bundle.
        outState.putString("OfferType", offerType);
        outState.putInt("Orientation", currentOrientation);
        L.d("FragOffersList", "onSaveInstanceState", " OfferType: " + offerType);
    }

    public void initViews() {
        gridView = (RecyclerView) rootView.findViewById(R.id.venues_list);

        filler = (Filler) rootView.findViewById(R.id.ActMain_img_filler);


        // The column count comes from a resource, so it can differ by configuration; the scroll
        // listener reads positions from this same layout manager.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_collumns));
        gridView.setLayoutManager(layoutManager);
        if (offerType.equals("Competition")) {
            rootView.findViewById(R.id.ActMain_root).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.screen_background));
        }



    }

    public void initListeners() {
        // Registered once per view creation and detached again in onDestroy.
        filler.setListener(new Filler.RefreshListener() {

            @Override
            public void onRequestRefresh() {
                filler.setVisibility(View.GONE);
                // Retrying from the filler reloads page 1 and resets pageNumber and
                // resetOffersList. Because firstAd is never set in this class, !firstAd is true
                // and the progress dialog is shown.
                pageNumber = 1;
                resetOffersList = true;
                loadPage(1, 50, !firstAd);
            }
        });

        // The single listener that setNewList, analyzeResponseV3 and restorePaging all work
        // through this field.
        scrollListener = new EndlessScrollListener();
        gridView.addOnScrollListener(scrollListener);
    }


    /**
     * Persists the current Settings before a fresh list is requested; any exception is only
     * printed, so loading goes ahead even if saving fails.
     */
    public void savePrefs() {
        try {
            Settings.init(getActivity().getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Append path for later pages: an empty page changes nothing on screen and leaves the grid as
     * it was.
     */
    private void showOffersUpdateList(ArrayList<Merchant> merchants) {
        if (merchants.size() > 0) {
            hideFiller();
            setUpdateList(merchants);
        }
    }

    /**
     * Page-1 path: an empty list swaps the grid for the no-results filler, otherwise the grid is
     * shown and filled.
     */
    private void showOffersNewList(ArrayList<Merchant> merchants) {
        if (merchants.size() == 0) {
            setFillerNoResults();

        } else {
            hideFiller();
            setNewList(merchants);

        }
    }

    /**
     * Appends to the existing adapter unless a reset is pending or there is no adapter; then a new
     * adapter is built from only these merchants and attached, and the pending reset is cleared. A
     * null list does nothing.
     */
    private void setUpdateList(ArrayList<Merchant> merchants) {
        if (merchants != null) {
            if (gridAdapter != null && !resetOffersList) {
                for (int i = 0; i < merchants.size(); i++) {
                    gridAdapter.addMerchant(merchants.get(i));
                }
                gridView.invalidate();
            } else {
                gridAdapter = new AdapterOffers(this, merchants, getContext());
                gridAdapter.setSortBy(sortBy);
                gridView.setAdapter(gridAdapter);
                resetOffersList = false;
            }
        }
    }

    /**
     * The scroll listener is reset first so its item count starts again from zero. Without that, a
     * new list of 21 items after an old total of 41 would never exceed previousTotal, loading
     * would stay true and no later page would ever be requested.
     */
    private void setNewList(ArrayList<Merchant> merchants) {
        if (merchants != null) {
            if(scrollListener != null) {
                scrollListener.reset();
            }
            // With an adapter and no pending reset, the existing adapter is cleared, given the
            // sort code and refilled in place; otherwise a new adapter replaces it in the
            // RecyclerView.
            if (gridAdapter != null && !resetOffersList) {
                gridAdapter.resetAdapter();
                gridAdapter.setSortBy(sortBy);
                for (int i = 0; i < merchants.size(); i++) {
                    gridAdapter.addMerchant(merchants.get(i));
                }
                gridView.invalidate();
            } else {
                gridAdapter = new AdapterOffers(this, merchants, getContext());
                gridAdapter.setSortBy(sortBy);
                gridView.setAdapter(gridAdapter);
                resetOffersList = false;
            }
        }
    }

    /**
     * True means the next list result must replace the adapter rather than extend or refill it.
     * Every path that requests page 1 sets it, and building a new adapter clears it.
     */
    private boolean resetOffersList = true;

    private void loadNewPage() {
        L.d("FragOffersList", "loadNewPage", "Request or get offers from cache");

        // For in-store offers, when latitude and longitude are both exactly 0, the filler is set
        // to type 4 and nothing is requested.
        if (offerType.equals("InStoreMobile") && ApplicationContext.getInstance().getCurrentLatitude() == 0 && ApplicationContext.getInstance().getCurrentLongitude() == 0) {
            setFiller(4);
        } else {
            // Filler type 24 covers the grid while page 1 loads without a progress dialog; a
            // non-empty result hides it through hideFiller.
            setFiller(24);
            savePrefs();
            pageNumber = 1;
            resetOffersList = true;
            loadPage(1, 320, false);
        }
    }

    /**
     * index is the page sent to the server, while what is only written to the log. Every response
     * handler dismisses the progress dialog whether or not it was shown here.
     */
    private void loadPage(int index, int what, boolean showDialog) {
        L.d("FragOffersList", "loadPage", "Index = " + index + " What = " + what + " CommandCode: " + this.sortBy);

        if (showDialog) {
            // The dialog text goes into the inherited message field before showProgressDialog
            // reads it.
            message = getResources().getString(R.string.Dlg_updatingOffers);
            showProgressDialog();
        }

        // OnlineReward lists always use the popular command, whatever sortBy holds.
        if (offerType.equals("OnlineReward")) {
            executePopularRewardsOffers(index);
        } else {
            if (sortBy == 240) {
                executeNearMeOffers(index);
            } else if (sortBy == 229) {
                executePopularOffers(index);
            } else if (sortBy == 228) {
                executeLatestOffers(index);
            }
        }
    }

    public void sortOffers(int sortBy) {
        // Online offers can't be sorted by distance, fall back to popular
        if (offerType.equals("OnlineCode,OnlineDeal,OnlineSale,OnlineReward")) {
            if (sortBy == 240) {
                sortBy = 229;
            }
        }

        // loadNewPage then saves settings and requests page 1, subject to the same location check
        // as the first load.
        this.sortBy = sortBy;
        pageNumber = 1;
        resetOffersList = true;
        loadNewPage();
    }

    /**
     * Clears the request queue's entire cache so page 1 is fetched again rather than served from
     * it, then reloads with the progress dialog shown. onActivityResult calls this after a detail
     * screen returns.
     */
    public void refreshActualList() {
        App.getRequestQueue().getCache().clear();
        pageNumber = 1;
        resetOffersList = true;
        loadPage(1, 50, true);
    }

    /**
     * Stores the first offer and branch ids in fields, because the intent is built only after the
     * details request returns. The type is picked from the first offer's flags and defaults to
     * in-store.
     */
    private void startSingleOfferAct(Merchant merchantItem, View view) {
        offerId = merchantItem.getFirstId();
        currentBranchID = merchantItem.getFirstBranchId();

        String type = "InStoreMobile";
        if (merchantItem.isFirstOnlineCode()) {
            type = "OnlineCode,OnlineDeal,OnlineSale,OnlineReward";
        } else if (merchantItem.isFirstCompetition()) {
            type = "Competition";
        }

        executeOfferSingleWithLocationCommand(offerId, type, merchantItem, view);
    }




    /**
     * The offerType parameter shadows the field and holds the type worked out from the tapped
     * merchant. An id of 0 opens nothing. On a phone with sort code 240, an in-store merchant with
     * more than one offer gets its branch offers loaded; every other case fetches the single
     * offer's details.
     */
    private void executeOfferSingleWithLocationCommand(int offerId, final String offerType, final Merchant merchant, final View view) {
        if (offerId != 0) {
            if(offerType.equals("InStoreMobile") && merchant.getTotalOffers() > 1 && !Constants.IS_TABLET && sortBy == 240){
                getAllOffersInBranch(merchant, view);
            }else {
                getOfferDetails(offerId, view);
            }
        }
    }

    /**
     * Requests page 1 of the offers at the merchant's first branch, sending the fragment's own
     * offerType field, and on success stores them on the merchant before choosing a screen.
     */
    private void getAllOffersInBranch(final Merchant merchant, final View view) {
        message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
        showProgressDialog();

        final CmdOffersBranch cmd = new CmdOffersBranch(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), 1, merchant.merchantId, merchant.getFirstBranchId(), null, offerType, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersBranch>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersBranch> response) {
                // Each handler returns at once when the fragment has no activity or it is
                // finishing, since every later step needs one; the progress dialog is left
                // untouched in that case.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                L.d(TAG, "CmdMerchantOffersByPopularity", "Offers");

                final ResponseOffersBranch offerResponse = response.getResponse();
                // A missing response or a null offers list shows an error and opens nothing. The
                // dialog has already been dismissed above.
                if (offerResponse != null && offerResponse.getOffers() != null) {

                    Branch branch = merchant.getFirstBranch();
                    merchant.setOffersInfo(offerResponse.getOffers(), branch);
                    // Coupon lists go to the coupons screen. Otherwise more than one offer opens
                    // the chooser unless Utils.isSingleOffer(sortBy) is true, and the remaining
                    // cases open the single-offer screen.
                    if (offerType.equals("Coupon")) {
                        openAllOffersByVenueBranch(merchant);
                    } else if (merchant.getTotalOffers() > 1 && !Utils.isSingleOffer(sortBy)) {
                        openChooseOffer(merchant);
                    } else {
                        openSingleOfferScreen(merchant, view);
                    }


                } else {
                    Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                // The error, the endpoint label and the merchant and branch are passed to
                // ErrorHandler along with the analytics helper, then a general error is shown.
                ErrorHandler.analyzeError(mAnalyticsHelper,
                        getActivity(),
                        error,
                        "GET - /merchants/{MerchantIdentifier}/branches/{BranchId}/offers",
                        merchant.merchantName,
                        null,
                        merchant.getFirstBranchId());

                Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * The pageNumber parameter shadows the field, and the anonymous listeners capture this
     * parameter. So the page test and restorePaging below use the requested page, while
     * analyzeResponseV3 reads the field.
     */
    private void executeNearMeOffers(int pageNumber) {
        final CmdOffersNearest cmd = new CmdOffersNearest(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), pageNumber, ApplicationContext.getInstance().getCurrentCountryCode(), offerType, Settings.category, null, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersNearest>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersNearest> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();

                final ResponseOffersNearest offerResponse = response.getResponse();
                // An empty or missing merchant list on page 1, with no adapter yet, shows the
                // empty filler. On later pages only the footer is removed and the grid stays; the
                // no-offers filler is shown over the grid only for page 1.
                if (offerResponse != null && offerResponse.merchants != null && offerResponse.merchants.size() > 0) {
                    L.d(TAG, "executeNearMeOffers", "We got near me offers, there are more pages = " + offerResponse.nextPage);
                    analyzeResponseV3(offerResponse.merchants, offerResponse.nextPage);
                } else {
                    L.d(TAG, "executeNearMeOffers", "NO favourites");
                    if (gridAdapter == null) {
                        // With no grid yet, filler type 19 is set. On page 1 it is then replaced
                        // by the no-offers filler, so type 19 stays only when a later page finds
                        // no adapter.
                        setFiller(19);
                    } else {
                        L.d(TAG, "executeNearMeOffers", "REMOVE FOOTER!!!!!!!!!!!!!!!!!!!!");
                        gridAdapter.removeFooter();
                    }
                    if (pageNumber == 1) {
                        setFillerNoOffers();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                // Steps paging back so the failed page is asked for again on the next scroll; a
                // failed page 1 leaves paging unchanged.
                restorePaging(pageNumber);

                ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /branches/{CountryCode}/offers/nearest", null, null, 0);
                Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }

    private void executePopularOffers(int pageNumber) {

        // Same flow as the nearest request, but the category is sent as a one-element array, and
        // an empty page 1 shows the competitions filler for Competition lists.
        final CmdOffersPopular cmd = new CmdOffersPopular(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), pageNumber, ApplicationContext.getInstance().getCurrentCountryCode(), offerType, new int[]{Settings.category}, null, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersPopular>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersPopular> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();

                final ResponseOffersPopular offerResponse = response.getResponse();
                if (offerResponse != null && offerResponse.merchants != null && offerResponse.merchants.size() > 0) {
                    L.d(TAG, "executePopularOffers", "We got popular offers");
                    analyzeResponseV3(offerResponse.merchants, offerResponse.nextPage);
                } else {
                    L.d(TAG, "executePopularOffers", "NO favourites");
                    if (gridAdapter == null) {
                        setFiller(19);
                    } else {
                        L.d(TAG, "executePopularOffers", "REMOVE FOOTER!!!!!!!!!!!!!!!!!!!!");
                        gridAdapter.removeFooter();
                    }
                    if (pageNumber != 1) {
                        // an empty later page keeps the offers already shown
                    } else if (offerType != null && offerType.equals("Competition")) {
                        setFillerNoCompetitions();
                    } else {
                        setFillerNoOffers();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                restorePaging(pageNumber);

                ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /offers/popular/{CountryCode}", null, null, 0);
                Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }

    private void executePopularRewardsOffers(int pageNumber) {

        // Same request as executePopularOffers, except that both coordinates are sent as 0.0
        // rather than the current position.
        final CmdOffersPopular cmd = new CmdOffersPopular(Settings.server_type, Settings.login_cookie, 0.0, 0.0, pageNumber, ApplicationContext.getInstance().getCurrentCountryCode(), offerType, new int[]{Settings.category}, null, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersPopular>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersPopular> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();

                final ResponseOffersPopular offerResponse = response.getResponse();
                if (offerResponse != null && offerResponse.merchants != null && offerResponse.merchants.size() > 0) {
                    L.d(TAG, "executePopularOffers", "We got popular offers");
                    analyzeResponseV3(offerResponse.merchants, offerResponse.nextPage);
                } else {
                    L.d(TAG, "executePopularOffers", "NO favourites");
                    if (gridAdapter == null) {
                        setFiller(19);
                    } else {
                        L.d(TAG, "executePopularOffers", "REMOVE FOOTER!!!!!!!!!!!!!!!!!!!!");
                        gridAdapter.removeFooter();
                    }
                    if (pageNumber != 1) {
                        // an empty later page keeps the offers already shown
                    } else if (offerType != null && offerType.equals("Competition")) {
                        setFillerNoCompetitions();
                    } else {
                        setFillerNoOffers();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                restorePaging(pageNumber);

                ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /offers/popular/{CountryCode}", null, null, 0);
                Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }

    private void executeLatestOffers(int pageNumber) {

        // Same flow as the popular request through the latest-offers command, with the category
        // passed as a single int.
        final CmdOffersLatest cmd = new CmdOffersLatest(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), pageNumber, ApplicationContext.getInstance().getCurrentCountryCode(), offerType, Settings.category, null, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersLatest>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersLatest> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();

                final ResponseOffersLatest offerResponse = response.getResponse();
                if (offerResponse != null && offerResponse.merchants != null && offerResponse.merchants.size() > 0) {
                    L.d(TAG, "executeLatestOffers", "We got latest offers");
                    analyzeResponseV3(offerResponse.merchants, offerResponse.nextPage);
                } else {
                    L.d(TAG, "executeLatestOffers", "NO favourites");
                    if (gridAdapter == null) {
                        setFiller(19);
                    } else {
                        L.d(TAG, "executeLatestOffers", "REMOVE FOOTER!!!!!!!!!!!!!!!!!!!!");
                        gridAdapter.removeFooter();
                    }
                    if (pageNumber != 1) {
                        // an empty later page keeps the offers already shown
                    } else if (offerType != null && offerType.equals("Competition")) {
                        setFillerNoCompetitions();
                    } else {
                        setFillerNoOffers();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                restorePaging(pageNumber);

                ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /offers/latest/{CountryCode}", null, null, 0);
                Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Fetches one offer by id with the progress dialog shown and opens the competition or
     * single-offer screen for it; a response without a merchant shows an error instead.
     */
    private void getOfferDetails(final int offerId, final View view) {
        message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
        showProgressDialog();

        final CmdOfferDetails cmd = new CmdOfferDetails(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), offerId, null, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOfferDetails> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }


                dismissProgressDialog();

                final Merchant merchant = response.getResponse() != null ? response.getResponse().merchant : null;
                if (merchant != null) {
                    // The requested offer's competition flag picks the screen, and the merchant
                    // passed on is the one from the response, not the tapped one.
                    if (merchant.getOfferById(offerId).isCompetition()) {
                        openComeptitionScreen(merchant, view);
                    } else {
                        openSingleOfferScreen(merchant, view);
                    }
                } else {
                    Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dismissProgressDialog();

                ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /offers/{OfferIds}", null, null, 0);
                Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }


    /**
     * Called only with a non-empty merchant list, so either path leaves gridAdapter set. The
     * footer is added when the server reports another page and removed otherwise, and the scroll
     * listener learns whether to ask for more.
     */
    private void analyzeResponseV3(ArrayList<Merchant> merchants, boolean hasNextPage) {
        if (pageNumber == 1) {
            showOffersNewList(merchants);
        } else {
            showOffersUpdateList(merchants);
        }

        if (hasNextPage) {
            gridAdapter.addFooter();
        } else {
            gridAdapter.removeFooter();
        }

        scrollListener.setNextPage(hasNextPage);
    }

    /**
     * A later page that failed is given back, so scrolling asks for it again.
     */
    private void restorePaging(int failedPage) {
        // Example: page 3 fails, so pageNumber becomes 2; loading is cleared and nextPage set, and
        // the next scroll near the end increments pageNumber back to 3 and requests it again.
        if (failedPage > 1 && scrollListener != null) {
            pageNumber = failedPage - 1;
            scrollListener.loading = false;
            scrollListener.setNextPage(true);
        }
    }

    /**
     * Picks the competitions filler or the no-offers filler by offerType.
     */
    private void setFillerNoResults() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (offerType.equals("Competition")) {
            setFillerNoCompetitions();
        } else {
            setFillerNoOffers();
        }
    }

    /**
     * Each filler setter returns early without a live activity, then sets the filler type and
     * swaps visibility between filler and grid.
     */
    private void setFillerNoOffers() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        filler.setup(6);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    private void setFillerNoCompetitions() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        filler.setup(22);
        filler.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    private void setFiller(int fillerType) {
        // Also returns when the grid was never found, which covers calls made before initViews.
        if (getActivity() == null || getActivity().isFinishing() || gridView == null) {
            return;
        }
        filler.setup(fillerType);
        filler.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    private void hideFiller() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The grid is shown again only if it exists; the filler is hidden either way.
        if (gridView != null) {
            gridView.setVisibility(View.VISIBLE);
        }
        filler.setVisibility(View.GONE);
    }

    /**
     * Runs after a detail screen returns result code 1, passing the activity to AppRater's prompt
     * and the application context to increaseAppUsed.
     */
    private void rateApp() {
        AppRater.displayAsk2Rate(getActivity(), 3, 3, false);
        AppRater.increaseAppUsed(getActivity().getApplicationContext());
    }

    /**
     * Request code 670 marks the chooser for onActivityResult, and the chooser always receives the
     * in-store type.
     */
    private void openChooseOffer(Merchant merchant) {
        Intent openChooseOffer = new Intent(getActivity(), ActChooseOffer.class);
        openChooseOffer.putExtra("Merchant", merchant);
        openChooseOffer.putExtra("Image_url", merchant.merchantLogo);
        openChooseOffer.putExtra("Offer_type", "InStoreMobile");
        startActivityForResult(openChooseOffer, 670);
    }

    /**
     * Uses the offerId and currentBranchID fields from the last tap. An OnlineReward list passes
     * the combined online type string instead of its own.
     */
    private void openSingleOfferScreen(Merchant merchant, View view) {
        Intent openSingleOfferAct = new Intent(getActivity(), ActSingleOffer.class);

        openSingleOfferAct.putExtra("Merchant", merchant);
        openSingleOfferAct.putExtra("Offer_id", offerId);
        openSingleOfferAct.putExtra("Branch_id", currentBranchID);
        if (offerType.equals("OnlineReward")) {
            openSingleOfferAct.putExtra("Offer_type", "OnlineCode,OnlineDeal,OnlineSale,OnlineReward");
        } else {
            openSingleOfferAct.putExtra("Offer_type", offerType);
        }

        // With a source view, a shared-element transition named logo is used and the activity
        // starts the screen, so the result goes to the host activity's onActivityResult and
        // reaches this fragment only if the activity forwards it.
        if (view != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    view,"logo");
            getActivity().startActivityForResult(openSingleOfferAct, 10, options.toBundle());
        } else {
            startActivityForResult(openSingleOfferAct, 10);
        }
    }

    private void openAllOffersByVenueBranch(Merchant merchant) {
        Intent openAllOffersScreen = new Intent(getActivity(), ActCoupons.class);

        // Coupon offers show the branch logo image, all others the merchant logo.
        if (merchant.getFirstOffer().isCoupon()) {
            openAllOffersScreen.putExtra("Image_url", merchant.getLogoBranchImageUrl());
        } else {
            openAllOffersScreen.putExtra("Image_url", merchant.merchantLogo);
        }
        openAllOffersScreen.putExtra("Merchant", merchant);
        openAllOffersScreen.putExtra("Venue_name", merchant.merchantName);
        openAllOffersScreen.putExtra("Venue_id", merchant.merchantId);
        openAllOffersScreen.putExtra("Branch_id", merchant.getFirstBranchId());
        openAllOffersScreen.putExtra("Branch_address", merchant.getFirstBranch().getAddressSummary());
        openAllOffersScreen.putExtra("Total_branches", merchant.getTotalOffers());
        openAllOffersScreen.putExtra("Current_branch", merchant.getFirstBranch());
        openAllOffersScreen.putExtra("theme", themeId);
        startActivityForResult(openAllOffersScreen, 10);
    }

    /**
     * Shares the offerId field with the single-offer path, uses request code 330, a fixed
     * competitions theme and a shared element named photo.
     */
    private void openComeptitionScreen(Merchant merchant, View view) {
        Intent openCompetitionAct = new Intent(getActivity(), ActCompetitionPage.class);
        openCompetitionAct.putExtra("Merchant", merchant);
        openCompetitionAct.putExtra("Offer_id", offerId);
        openCompetitionAct.putExtra("theme", R.style.Theme_Styled_Competitions);
        if (view != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view,
                    "photo");
            getActivity().startActivityForResult(openCompetitionAct, 330, options.toBundle());
        } else {
            startActivityForResult(openCompetitionAct, 330);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.d("FragOffersList", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);

        // Handles only results from the screens opened with codes 10, 330 and 670. Any other
        // result code, including cancel, changes nothing.
        if (requestCode == 10 || requestCode == 330 || requestCode == 670) {
            L.d("FragOffersList", "OnActivityResult", "Came from SingleOffer / Deal Merchant");
            // RESULT_OK shows an error, taking the string id from the message extra when data is
            // present and the offer-not-available string otherwise, then reloads the list. Code 1
            // reloads and runs rateApp, and code 2 only reloads.
            if (resultCode == Activity.RESULT_OK) {
                L.d("FragOffersList", "OnActivityResult", "Offer unavailable");
                if (data != null) {
                    Alerts.displayError(getActivity(), data.getIntExtra("message", R.string.ActSingleOffer_toast_offerNotAvailable));
                } else {
                    Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_offerNotAvailable);
                }
                refreshActualList();
            } else if (resultCode == 1) {
                refreshActualList();
                rateApp();
            } else if (resultCode == 2) {
                refreshActualList();
            }
        }
    }

    /**
     * The adapter position maps to a merchant and a null one is ignored. Coupon lists skip the
     * details request and load the branch offers directly.
     */
    @Override
    public void offerSelected(int position, View view) {
        Merchant merchant = gridAdapter.getMerchant(position);
        if (merchant != null) {
            if (offerType.equals("Coupon")) {
                getAllOffersInBranch(merchant, view);
            } else {
                startSingleOfferAct(merchant, view);
            }

        }
    }

    /**
     * Requests the next page as the user nears the end, gated by two flags: loading stays true
     * from a request until the item count grows, and nextPage becomes true only after a response
     * reports another page.
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Number of items from the end at which the next page is requested.
         */
        private int visibleThreshold = 5;
        private boolean nextPage = false;
        /**
         * Item count seen when the last load finished; a larger count marks the pending load as
         * done.
         */
        private int previousTotal = 0;
        private int visibleItemCount;
        private int firstVisibleItem;
        private int totalItemCount;
        /**
         * Starts true so nothing is requested until the first page has filled the grid.
         */
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        /**
         * Called before a new page-1 list is shown, so the count check starts over from zero.
         */
        public void reset(){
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

            // Example: after reset, page 1 brings 21 items, so totalItemCount 21 exceeds
            // previousTotal 0; loading is cleared and previousTotal becomes 21.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Request the next page once the end of the list comes within the threshold
            if (!loading && nextPage && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Worked numbers: with 21 items, 8 of them visible and the first visible at
                // position 9, 21 - 8 = 13 is at most 9 + 5 = 14, so the next page is requested.
                pageNumber++;

                // nextPage is cleared and loading set so no second request fires until a response
                // re-arms nextPage and the item count grows; loadPage returns without waiting, so
                // setting loading afterwards still happens before any response.
                nextPage = false;
                loadPage(pageNumber, 40, false);
                loading = true;
            }
        }

    }
}
