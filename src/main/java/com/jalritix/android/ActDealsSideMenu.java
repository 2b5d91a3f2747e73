/*
 * Shows the deals screen as a tab strip over a swipeable pager, where every page is a
 * FragDealsList that differs only in its "deal_category" argument. onCreate sets up the layout and
 * runs the base class setup hooks, then initTabs builds the pager. initTabs picks the page count
 * from the current country id. getItem and getPageTitle both read that same count, so page content
 * and tab labels stay matched. The side-menu row from Settings.widget_selected is highlighted on
 * create, and the same row is cleared in onDestroy.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.base.android.library.utils.BaseUtils;
import com.google.android.material.tabs.TabLayout;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.SelectiveViewPager;

public class ActDealsSideMenu extends VCCommandActivitySlider {

    private MyCollectionPagerAdapter mMyCollectionPagerAdapter;
    private SelectiveViewPager mViewPager;
    private TabLayout tabLayout;

    private int widgetSelected;

    // -------------------------------------------------------------------------------------------
    // Activity Classes
    // -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // themeId is set before the base onCreate runs, because that call takes it as its theme
        // argument.
        themeId = R.style.Theme_Styled_Dealcloud;
        super.onCreate(savedInstanceState, themeId);

        setContentView(R.layout.act_dealcloud_sidemenu);

        customizeActionBar(false, true, R.string.crs_str_deals);

        initViews();
        initListeners();
        init();
        initViewControllers();
        // initTabs must run after initViews, because it uses mViewPager and tabLayout, which
        // initViews looks up.
        initTabs();

        // The row index is copied into a field so that onDestroy clears the row it highlighted,
        // even if the shared setting changes while this screen is open.
        widgetSelected = Settings.widget_selected;
        setRowSelected(widgetSelected);

        applyStatusBarInsets();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        mMyCollectionPagerAdapter = null;

        // Clears the highlight that setRowSelected applied in onCreate.
        unselectRow(widgetSelected);

        BaseUtils.unbindReferences(this, R.id.drawer_layout);

        super.onDestroy();
    }

    // -------------------------------------------------------------------------------------------
    // UI Classes
    // -------------------------------------------------------------------------------------------

    @Override
    public void initViews() {
        super.initViews();

        mViewPager =  findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tablayout);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    private void initTabs() {

        mMyCollectionPagerAdapter = new MyCollectionPagerAdapter(getSupportFragmentManager());

        // Country id 1 gets three pages with the tab strip shown. Any other id gets a single page
        // and the strip is hidden, since one tab offers no choice.
        if (ApplicationContext.getInstance().getCurrentCountryId() == 1) {
            mMyCollectionPagerAdapter.setCount(3);
        } else {
            mMyCollectionPagerAdapter.setCount(1);
            tabLayout.setVisibility(View.GONE);
        }

        // A limit of 2 pages on each side means that, with at most three pages, every page stays
        // created whichever one is showing.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPaging(true);

        //Initialize adapter
        mViewPager.setAdapter(mMyCollectionPagerAdapter);

        //Finally, link viewpager into tablayout
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * This is an inner class so that getPageTitle can call the activity's getResources. The
     * default count of 3 is always overwritten by initTabs before the adapter is attached.
     */
    public class MyCollectionPagerAdapter extends FragmentStatePagerAdapter {
        private int count = 3;
        public MyCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            L.d("ActDeals", "getItem","NEW FRAGMENT FOR POSITION: "+i);
            FragDealsList fragment;

            Bundle args = new Bundle();

            // Position maps to category. With country id 1: 0 is "geo", 1 is "national", 2 is
            // "travel". With any other id, the only page (0) is "national". Positions above 2 fall
            // back to "geo".
            switch (i) {
                case 0:
                    fragment = new FragDealsList();
                    if (ApplicationContext.getInstance().getCurrentCountryId() == 1) {
                        args.putString("deal_category", "geo");
                    } else {
                        args.putString("deal_category", "national");
                    }
                    break;
                case 1:
                    fragment = new FragDealsList();
                    args.putString("deal_category", "national");
                    break;
                case 2:
                    fragment = new FragDealsList();
                    args.putString("deal_category", "travel");
                    break;
                default:
                    fragment = new FragDealsList();
                    args.putString("deal_category", "geo");
            }

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // With one page, position 0 holds national deals (see getItem), so it takes
                    // the national label. This check and the country check in getItem must change
                    // together.
                    if (1 == count) {
                        return getResources().getString(R.string.act_deals_tab_national);
                    }
                    return getResources().getString(R.string.act_deals_tab_local);
                case 1:
                    return getResources().getString(R.string.act_deals_tab_national);
                case 2:
                    return getResources().getString(R.string.act_deals_tab_travel);
            }
            return getResources().getString(R.string.act_deals_tab_national);
        }

        /**
         * Called from initTabs before the adapter is handed to the pager.
         */
        public void setCount(int itemCount) {
            count = itemCount;
        }

    }
}
