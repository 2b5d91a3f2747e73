/*
 * Shows deal lists in a tabbed pager. onCreate sets the Dealcloud theme, inflates the layout,
 * finds the pager and tab strip, then builds the pager adapter in initTabs. When the current
 * country id is 1 there are three tabs; in any other country there is one page and the tab strip
 * is hidden. Each page is a new FragDealsList that receives a "deal_category" argument. Back and
 * home navigation play the same slide-out animation.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.base.android.library.utils.BaseUtils;
import com.google.android.material.tabs.TabLayout;
import com.jalritix.android.general.L;
import com.jalritix.android.views.SelectiveViewPager;

public class ActDeals extends VCCommandActivity {

	private SelectiveViewPager mViewPager;
	private MyCollectionPagerAdapter mMyCollectionPagerAdapter;
	private TabLayout tabLayout;
	
	public class MyCollectionPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Defaults to 3, but initTabs always replaces it through setCount before the adapter is
         * attached to the pager. It bounds the positions the pager asks getItem for.
         */
        private int count = 3;

        public MyCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            L.d("ActDeals", "getItem", "NEW FRAGMENT FOR POSITION: " + i);

            Fragment fragment;
            Bundle args = new Bundle();

            switch (i){
	            case 0:
	                fragment = new FragDealsList();
	                // When the country id is 1, the first page holds "geo" deals. In every other
	                // country it holds "national" deals, because that page is the only one shown.
	                if(ApplicationContext.getInstance().getCurrentCountryId() == 1) args.putString("deal_category", "geo");
	                else args.putString("deal_category", "national");
	                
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
	                break;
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
            switch (position){
                case 0:
                    // With a count of 1, the single page is the national list built in getItem
                    // case 0, so it takes the national title rather than the local one.
                    if(count == 1) return getResources().getString(R.string.act_deals_tab_national);                
                    return getResources().getString(R.string.act_deals_tab_local);

                case 1:
                    return getResources().getString(R.string.act_deals_tab_national);
                	
                case 2:
                    return getResources().getString(R.string.act_deals_tab_travel);

                default:
                	return getResources().getString(R.string.act_deals_tab_national);
            }
        }

        
        public void setCount(int count){
        	this.count = count;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate, so the value is already in place when the base
		// activity's onCreate runs.
		themeId = R.style.Theme_Styled_Dealcloud;
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_dealcloud);

		customizeActionBar(true, true, R.string.crs_str_deals);
		
		initViews();
		initTabs();
		
        super.applyStatusBarInsets();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		// The adapter reference is dropped before the views under drawer_layout are unbound.
		mMyCollectionPagerAdapter = null;
		
		BaseUtils.unbindReferences(this, R.id.drawer_layout);

		super.onDestroy();
	}
	
	public void initViews(){		
        mViewPager = (SelectiveViewPager) findViewById(R.id.pager);	
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
	}
	
	private void initTabs(){
		mMyCollectionPagerAdapter = new MyCollectionPagerAdapter(getSupportFragmentManager());
        
		// For example, a country id of 1 gives three tabs. Any other id gives one page, and the
		// TabLayout is hidden because a single tab adds nothing.
		if(ApplicationContext.getInstance().getCurrentCountryId() == 1) mMyCollectionPagerAdapter.setCount(3);
		else{
			mMyCollectionPagerAdapter.setCount(1);		
			tabLayout.setVisibility(View.GONE);
		}

		// Keeps two pages on each side alive, so with three tabs every fragment stays created
		// while the user switches between them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPaging(true);
		mViewPager.setAdapter(mMyCollectionPagerAdapter);

		// Must run after setAdapter, because the tabs are built from the adapter's page titles.
		tabLayout.setupWithViewPager(mViewPager);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Called after finish so the slide-to-right exit matches the back-press path.
				overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();

		overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
    }
}
