/*
 * Shows a list of gift cards that can be filtered by category through the action bar's list
 * navigation. On create it fetches the categories. If published categories arrive it installs a
 * spinner with an extra all-gifts entry, and each selection downloads that category's gifts; with
 * no usable categories, or on failure, it downloads gifts with no category. A shared Filler view
 * stands in for the list while a request runs, when it fails or when it returns nothing. A rising
 * request id makes sure only the latest gift request updates the screen. Tapping a card opens a
 * deep link built from the gift's slug.
 */
package com.jalritix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.utils.BaseUtils;
import com.base.android.library.volley.ResponseWrapper;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.jalritix.android.general.L;
import com.jalritix.android.giftcloud.net.commands.CmdCategories;
import com.jalritix.android.giftcloud.net.commands.CmdGifts;
import com.jalritix.android.giftcloud.net.responses.GiftCategory;
import com.jalritix.android.giftcloud.net.responses.Gifts;
import com.jalritix.android.giftcloud.net.responses.ResponseCategories;
import com.jalritix.android.giftcloud.net.responses.ResponseGifts;
import com.jalritix.android.giftcloud.view.CardsAdapter;
import com.jalritix.android.list.CategoriesAdapter;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.ToolTipsGiftcloud;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

public class ActGiftcloudListSlider extends VCCommandActivitySlider {

    private AbsListView mCardsList;
    private Filler mFiller;

    public ActionBar mActionBar;
    // navigation mode to restore on destroy; negative means none saved
    private int mNavigationMode = -1;

    private CardsAdapter mCardsAdapter;
    // id of the latest gift request; older responses are ignored
    private int mGiftsRequestId;
    private CategoriesAdapter mCategoriesAdapter;
    public GiftCategory mCategorySelected;

    // a tracker for tooltips
    private boolean mIsFirstTime = true;
    private String mCategoryName;

    private ToolTipRelativeLayout mToolTipRelativeLayoutScroll;

    private int widgetSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme id has to be set before the superclass onCreate, which receives it.
        themeId = R.style.Theme_Styled_Giftcloud;
        super.onCreate(savedInstanceState, themeId);
        setContentView(R.layout.giftcloud);

        L.d(ActGiftcloudListSlider.class.getSimpleName(), "onCreate", "onCreate");

        // cause we are slightly different then the other sectors we get the category
        // name in the intent
        mCategoryName = getIntent().getStringExtra("Category_name");

        customizeActionBar(false, false, true, mCategoryName);
        initViews();
        initListeners();
        init();
        initViewControllers();

        getCategoriesIfNeeded();

        // The widget row is read once here, so onDestroy unselects the same row this screen
        // selected.
        widgetSelected = Settings.widget_selected;
        setRowSelected(widgetSelected);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Restores the navigation mode saved before list navigation was switched on, so the action
        // bar is left as it was found.
        if (mActionBar != null && mNavigationMode >= 0) {
            mActionBar.setNavigationMode(mNavigationMode);
        }

        if (mCardsAdapter != null) {
            mCardsAdapter.reset();
        }
        if (mCategoriesAdapter != null) {
            mCategoriesAdapter.clear();
        }
        if (mCardsList != null) {
            mCardsList = null;
        }
        if (mFiller != null) {
            mFiller.clean();
            mFiller = null;
        }

        // The tooltip singleton is cleaned and then killed, so the next screen gets a fresh
        // instance instead of one anchored to this activity's views.
        ToolTipsGiftcloud.getInstance().clean();
        ToolTipsGiftcloud.killInstance();
        unselectRow(widgetSelected);
        BaseUtils.unbindReferences(this, R.id.drawer_layout);
        System.gc();
        BaseUtils.logHeap(this.getClass());
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();

        mCardsList = (AbsListView) findViewById(R.id.card_list);
        mFiller = (Filler) findViewById(R.id.ActGC_filler);
        mActionBar = getSupportActionBar();
        mToolTipRelativeLayoutScroll = (ToolTipRelativeLayout) findViewById(R.id.activity_giftcloud_tooltipRelativeLayoutScroll);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        mCardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGift(position);
            }
        });

        mFiller.setListener(new Filler.RefreshListener() {

            @Override
            public void onRequestRefresh() {
                mFiller.setVisibility(View.GONE);
                // Retry fetches the gifts of the currently selected category (all gifts if none).
                downloadGifts(mCategorySelected);
            }
        });
    }

    /**
     * A new activity starts with no categories adapter, so it fetches; the other branch reinstalls
     * list navigation from categories already loaded.
     */
    private void getCategoriesIfNeeded() {
        if (mCategoriesAdapter == null) {
            getCategories();
        } else {
            displayCurrentCategories();
        }
    }

    private void getCategories() {
        // Showing the filler also clears mCardsAdapter. Because of that, the downloadGiftsIfNeeded
        // calls in the callbacks below find no adapter and download, unless a gift list was shown
        // in between.
        setFiller(24);

        CmdCategories cmdCategories = new CmdCategories();

        cmdCategories.setListeners(new Response.Listener<ResponseWrapper<ResponseCategories>>() {

            @Override
            public void onResponse(ResponseWrapper<ResponseCategories> response) {

                if (ActGiftcloudListSlider.this == null || isFinishing()) {
                    return;
                }

                ResponseCategories responseGifts = response.getResponse();
                // When categories are empty or missing, no spinner is shown and gifts are loaded
                // without a category.
                if (responseGifts != null && responseGifts.categories != null
                        && responseGifts.categories.length > 0) {

                    // Only a non-empty array reaches showCategories; a missing response or empty
                    // array falls back to loading gifts with no category.
                    showCategories(responseGifts.categories);
                } else {
                    downloadGiftsIfNeeded(mCategorySelected);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (ActGiftcloudListSlider.this == null || isFinishing()) {
                    return;
                }

                // A failed category request still loads gifts, with no category filter, so the
                // screen is not left empty.
                downloadGiftsIfNeeded(mCategorySelected);
            }
        });

        cmdCategories.execute();
    }

    private void showCategories(GiftCategory[] categories) {

        if (isFinishing() || ActGiftcloudListSlider.this == null) {
            return;
        }

        // Only published categories are kept. For example, 3 categories with 1 unpublished give 2
        // entries, and then 3 once the all-gifts entry is put at index 0.
        ArrayList<GiftCategory> categoriesList = new ArrayList<GiftCategory>(categories.length);
        for (GiftCategory category : categories) {
            if (category.isPublished) {
                categoriesList.add(category);
            }
        }

        // With no published categories the spinner is never installed and gifts are loaded
        // without a category.
        if (categoriesList.size() == 0) {
            downloadGiftsIfNeeded(mCategorySelected);
        }
        if (categoriesList.size() > 0) {

            // add all gifts fake category
            GiftCategory all = GiftCategory.ALL_GIFTS;
            all.name = getString(R.string.all_gifts);
            categoriesList.add(0, all);

            mCategoriesAdapter = new CategoriesAdapter(this, R.layout.spinner_item, categoriesList);

            // The current mode is saved before switching to list mode so onDestroy can put it
            // back.
            mNavigationMode = mActionBar.getNavigationMode();
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            mActionBar.setListNavigationCallbacks(mCategoriesAdapter,
                    new ActionBar.OnNavigationListener() {

                        @Override
                        public boolean onNavigationItemSelected(int position, long itemId) {
                            // The first selection callback leaves the favourite tip in place;
                            // every later selection removes it.
                            if (!mIsFirstTime) {
                                ToolTipsGiftcloud.getInstance().removeFavouriteTip();
                            }
                            mIsFirstTime = false;
                            L.d("ACtGiftCloudListSlider", "showCategories",
                                    "Category selected");
                            mCategorySelected = mCategoriesAdapter.getItem(position);
                            L.d("ACtGiftCloudListSlider", "showCategories",
                                    "Category selected |" + mCategorySelected.name + "|"
                                            + mCategorySelected.id + "|");
                            // Each selection starts a new request; any older response still in
                            // flight is then discarded by the request id check.
                            downloadGifts(mCategorySelected);
                            return true;
                        }
                    }
            );

            // Looks up the framework's spinner view by its resource name. If it exists, the scroll
            // tooltip is anchored to it and the next available tip is shown.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int id = getResources().getIdentifier("action_bar_spinner", "id", "android");
                View v = findViewById(id);
                if (v != null) {

                    ToolTipsGiftcloud.getInstance().initToolTip(mToolTipRelativeLayoutScroll, v, getResources());
                    ToolTipsGiftcloud.getInstance().showNextTipAvailable();
                }

            }
        }
    }

    private void displayCurrentCategories() {
        // Same list navigation as in showCategories, but without the tooltip handling.
        mNavigationMode = mActionBar.getNavigationMode();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        mActionBar.setListNavigationCallbacks(mCategoriesAdapter,
                new ActionBar.OnNavigationListener() {

                    @Override
                    public boolean onNavigationItemSelected(int position, long itemId) {
                        L.d("ACtGiftCloudListSlider", "displayCurrentCategories",
                                "Category selected");
                        mCategorySelected = mCategoriesAdapter.getItem(position);
                        L.d("ACtGiftCloudListSlider", "displayCurrentCategories",
                                "Category selected " + mCategorySelected.name + " "
                                        + mCategorySelected.id);
                        downloadGifts(mCategorySelected);
                        return true;
                    }
                }
        );
    }

    private void downloadGiftsIfNeeded(GiftCategory category) {
        // Skips the download when a non-empty gift list is already shown.
        if (mCardsAdapter == null || mCardsAdapter.getCount() == 0) {
            downloadGifts(category);
        }
    }

    private void downloadGifts(GiftCategory category) {
        setFiller(24);

        // The request id is captured for the callbacks. For example, selecting two categories
        // quickly gives ids 1 and 2; when response 1 arrives, mGiftsRequestId is 2, so that
        // response is ignored.
        final int requestId = ++mGiftsRequestId;
        CmdGifts cmdGifts;
        // Both null and the all-gifts entry build a request with no category id.
        if (category != null && category != GiftCategory.ALL_GIFTS) {
            cmdGifts = new CmdGifts(category.id);
        } else {
            cmdGifts = new CmdGifts();
        }

        cmdGifts.setListeners(new Response.Listener<ResponseWrapper<ResponseGifts>>() {

            @Override
            public void onResponse(ResponseWrapper<ResponseGifts> response) {

                if (ActGiftcloudListSlider.this == null || isFinishing()
                        || requestId != mGiftsRequestId) {
                    return;
                }

                ResponseGifts responseGifts = response.getResponse();
                if (responseGifts != null && responseGifts.gifts != null
                        && responseGifts.gifts.length > 0) {
                    displaygifts(responseGifts.gifts);
                } else {
                    // A successful response with no gifts is passed as a null error, which selects
                    // the empty filler rather than an error one.
                    displayNoGifts(null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (ActGiftcloudListSlider.this == null || isFinishing()
                        || requestId != mGiftsRequestId) {
                    return;
                }

                displayNoGifts(error);
            }
        });

        cmdGifts.execute();
    }

    private void displaygifts(Gifts.GiftTransferObject[] gifts) {
        if (mCardsList != null) {
            hideFiller();
            // A new adapter is built for every result rather than reusing the old one, which
            // setFiller has already cleared.
            mCardsAdapter = new CardsAdapter(this);

            mCardsAdapter.setData(gifts);
            mCardsList.setAdapter(mCardsAdapter);
            mCardsList.setVisibility(View.VISIBLE);
            mFiller.setVisibility(View.GONE);
        }
    }

    private void displayNoGifts(VolleyError error) {

        dismissProgressDialog();

        if (error != null) {
            // Filler 5 is used only for a NetworkError while the device is offline. A NetworkError
            // while online, or any other error, gets filler 7; a null error (empty result) gets
            // filler 23.
            if (error instanceof NetworkError) {
                boolean online = BaseUtils.isOnline(getApplicationContext());
                if (!online) {
                    setFiller(5);
                } else {
                    setFiller(7);
                }
            } else {
                setFiller(7);
            }
        } else {
            setFiller(23);
        }

    }

    private void openGift(int position) {
        // Logs an analytics event with the gift's face plate before opening it.
        mAnalyticsHelper.openOffer("Gift card", mCardsAdapter.getItem(position).getFacePlate());
        Gifts.GiftTransferObject gift = mCardsAdapter.getItem(position);
        // The deep link is the URL prefix from resources with the gift's slug appended;
        // ACTION_VIEW lets the system pick a handler for it.
        String giftUrl = getString(R.string.giftcloud_deep_link_url) + gift.slug;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(giftUrl));
        startActivity(intent);
    }

    private void setFiller(int fillerType) {
        mFiller.setup(fillerType);
        mFiller.setVisibility(View.VISIBLE);
        // Every filler state drops the current adapter and hides the list. Later clicks and
        // downloadGiftsIfNeeded therefore see no gifts until displaygifts runs again.
        mCardsAdapter = null;
        if (mCardsList != null) {
            mCardsList.setAdapter(null);
            mCardsList.setVisibility(View.GONE);
        }
    }

    private void hideFiller() {
        // The visibility changes here run only while the activity is finishing; displaygifts sets
        // the same visibilities itself.
        if (isFinishing()) {
            if (mCardsList != null) {
                mCardsList.setVisibility(View.VISIBLE);
            }
            mFiller.setVisibility(View.GONE);
        }
    }

    @Override
    protected Handler createHandler() {
        // Messages sent to this handler are only logged.
        return new Handler() {
            public void handleMessage(Message msg) {
                L.d(ActGiftcloudListSlider.class.getSimpleName(), "Handler", "New message: WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
            }
        };
    }

}
