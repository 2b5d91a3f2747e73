/*
 * Supplies three rewards pages to a ViewPager: the activity stream, the reward list, and a list of
 * online reward offers. getItem creates each fragment with arguments that share one theme.
 * instantiateItem records the activity stream and rewards fragments in fields, whether getItem
 * built them or the pager reused them. refreshIfAvailable then reloads those two pages when it has
 * a reference to them.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalritix.android.FragActivityStream;
import com.jalritix.android.FragOffersList;
import com.jalritix.android.FragRewards;
import com.jalritix.android.R;
import com.jalritix.android.v3.general.CommunicationConstants;

public class RewardsPageAdapter extends FragmentPagerAdapter {

    /**
     * Must match the cases handled in getItem and getPageTitle, positions 0 to 2.
     */
    private static int NUM_ITEMS = 3;
    private Context ctx;
    private FragActivityStream fragActivityStream;
    private FragRewards fragRewards;

    public RewardsPageAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        this.ctx = ctx;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {

        // A new Bundle is made on each call, so each fragment gets its own arguments; all three
        // pages receive the Rewards theme under "theme".
        Bundle bundle = new Bundle();

        switch (position) {
            case 0: // Activity stream
                fragActivityStream = new FragActivityStream();
                bundle.putInt("theme", R.style.Theme_Styled_Rewards );
                fragActivityStream.setArguments(bundle);
                return fragActivityStream;
            case 1: // Rewards
                fragRewards = new FragRewards();
                bundle.putInt("theme", R.style.Theme_Styled_Rewards );
                fragRewards.setArguments(bundle);
                return fragRewards;
            // The offers page is the only one given an offer type and a sort order, set to popular
            // offers.
            case 2: // Online reward offers
                FragOffersList fragOffersList = new FragOffersList();
                bundle.putString("Offer_type", "OnlineReward" );
                bundle.putInt("sortBy", CommunicationConstants.REQUEST.POPULAR_OFFERS_COMMAND);
                bundle.putInt("theme", R.style.Theme_Styled_Rewards );
                fragOffersList.setArguments(bundle);
                return fragOffersList;
            default:
                // Not reached while getCount returns 3.
                return null;
        }
    }

    // Keeps the fields pointing at the fragment actually shown, including ones restored by the pager
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem either returns the fragment the FragmentManager already holds for
        // this position or calls getItem to create one.
        Object item = super.instantiateItem(container, position);
        // The instanceof checks guard the casts, so any other fragment at these positions leaves
        // the fields unchanged.
        if (position == 0 && item instanceof FragActivityStream) {
            fragActivityStream = (FragActivityStream) item;
        } else if (position == 1 && item instanceof FragRewards) {
            fragRewards = (FragRewards) item;
        }
        return item;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return ctx.getString(R.string.rewards_activity);
        } else if (position == 1) {
            return ctx.getString(R.string.rewards_rewards);
        } else if (position == 2) {
            return ctx.getString(R.string.rewards_offers);
        } else {
            // Positions outside 0 to 2 get an empty title rather than null.
            return "";
        }
    }

    /**
     * Only fragments this adapter has created or had restored are reloaded. Pages not yet created are skipped.
     */
    public void refreshIfAvailable(){
        // The offers fragment is never stored in a field, so this method never reloads the third
        // page.
        if(fragActivityStream != null){
            fragActivityStream.loadNewPage();
        }
        if(fragRewards != null){
            fragRewards.loadNewPage();
        }
    }
}
