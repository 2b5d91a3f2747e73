/*
 * Shows the signed-in user's claimed rewards as a grid of cards and fetches a redemption code when
 * a card is tapped. onCreateView reads an optional theme argument, binds the views, hooks the
 * filler's refresh callback and calls loadNewPage, which sends the summary request only when
 * Settings.login_cookie is set. The summary reply is mapped to RewardOption items and handed to
 * AdapterCards. The adapter's click callback comes back through itemClicked, which requests the
 * code for that card's tracking token and opens ActRewardDetails with the result. setFiller and
 * hideFiller swap which of the grid and the filler is visible, and every request is tagged with
 * TAG so onDestroy can clean its listeners on the shared request queue.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterCards;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdRewardsGetCode;
import com.jalritix.android.v3.commands.CmdRewardsSummary;
import com.jalritix.android.v3.items.Reward;
import com.jalritix.android.v3.items.RewardOption;
import com.jalritix.android.v3.items.RewardRedemption;
import com.jalritix.android.v3.responses.ResponseRewardsCode;
import com.jalritix.android.v3.responses.ResponseRewardsSummary;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

/***************************************************
 * 
 * 
 * Fragment containing the list of rewards
 * 
 **************************************************/
public class FragRewards extends VCCommandFragment implements AdapterCards.RecyclerViewClickListener{

	/**
	 * Tag set on each request sent from this fragment; onDestroy passes the same value to
	 * cleanListeners on the shared request queue.
	 */
	private final static String TAG = "FragActivityStream";	

	// ---- GUI
	private View v;
	/**
	 * Holds the reward cards; set to GONE whenever the filler is shown and back to VISIBLE by
	 * hideFiller.
	 */
	private RecyclerView gridView;
	/**
	 * Status view for every state without cards; it is also the source of refresh requests through
	 * its RefreshListener.
	 */
	private Filler filler;
	
	//LIST
	private AdapterCards adapterCards;
	/**
	 * Column count comes from an integer resource, so it can differ by Android resource qualifier.
	 */
	private GridLayoutManager layoutManager;

	// Flag for theming
	private int themeId = -1;

	// Orientation stored with the saved instance state
	private int currentOrientation = 0x00;

	/**
	 * Obtained in onCreateView before any request is sent; used when a reward's details are opened
	 * and when a redemption-code request fails.
	 */
	private AnalyticsHelper mAnalyticsHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.d("FragOffersList", "onCreate", "onCreate");

		// The theme argument is optional; without arguments, or without the key, themeId keeps its
		// -1 default.
		Bundle extras = getArguments();

		if (extras != null) {
			themeId = extras.getInt("theme", themeId);
		}

		v = inflater.inflate(R.layout.frag_rewards_list, container, false);
		mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity());

		// initViews must run before initListeners and loadNewPage, because both dereference the
		// filler and grid that it binds.
		initViews();

		initListeners();

		loadNewPage();

		return v;
	}
	
	/***************************************************************
	 * 
	 * Life Cycle 
	 * 
	 **************************************************************/
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Listeners of requests tagged TAG are cleaned and the filler's listener is cleared, so
		// the filler no longer holds a callback into this fragment.
		App.getRequestQueue().cleanListeners(TAG);
		filler.setListener(null);

		DBAdapter.clean();
		System.gc();
		// System.gc is only a hint to the runtime, so the heap figure logged here may still
		// include unreclaimed objects.
		BaseUtils.logHeap(this.getClass());
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key "Orientation" after the superclass has written its own state.
		outState.putInt("Orientation", currentOrientation);
	}

	/***************************************************************
	 * 
	 * INITIALIATE 
	 * 
	 **************************************************************/	

	/***
	 * Binds the views of the inflated layout
	 */
	public void initViews() {
		// list
		gridView = (RecyclerView) v.findViewById(R.id.venues_list);
		filler = (Filler) v.findViewById(R.id.ActMain_img_filler);

		layoutManager = new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.rewards_grid_collumns));
		gridView.setLayoutManager(layoutManager);
	}


	/**
	 * Must follow initViews, since filler is null until it is bound there.
	 */
	public void initListeners() {
		// A refresh request from the filler reloads the rewards.
		filler.setListener(new Filler.RefreshListener() {

			@Override
			public void onRequestRefresh() {
				loadNewPage();
			}
		});
	}

	/**
	 * Any exception, including one from a null activity, is printed and swallowed, so a failed
	 * save never stops the summary request that loadNewPage sends right after.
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
	 * Only the image URL and tracking token of each claimed reward are copied; the token is what
	 * itemClicked later sends to fetch the code. For three claimed rewards the adapter gets three
	 * cards in the same order. With a null or empty list nothing changes, not even the filler,
	 * which is why the response listener checks the list first.
	 */
	private void displayRewards(ResponseRewardsSummary summary) {
		if (summary.claimedRewards != null
				&& summary.claimedRewards.size() > 0) {
			ArrayList<RewardOption> rewards = new ArrayList<RewardOption>();
			
			for (Reward reward : summary.claimedRewards) {
				RewardOption rewardOption = new RewardOption();
				rewardOption.imageUrl = reward.rawGiftImageUrl;
				rewardOption.rewardTrackingToken = reward.rewardTrackingToken;
				rewards.add(rewardOption);
			}

			// A new adapter replaces any earlier one on each call, so adapterCards always matches
			// the cards on screen and positions from itemClicked index into it.
			adapterCards = new AdapterCards(this, rewards, getActivity());
			gridView.setAdapter(adapterCards);

			hideFiller();
		}
	}

	/****************************************************************************************
	 * 
	 * LOAD DATA
	 * 
	 *******************************************************************************************/

	public void loadNewPage() {

		L.d("FragOffersList", "loadNewPage",
				"Request or get offers from cache");


		// Without a login cookie no request is sent and the filler goes to status 27 with the grid
		// hidden. With one, the filler is set to status 24 first and stays up until a reply swaps
		// it.
		if (Settings.login_cookie != null) {
			setFiller(24);
			savePrefs();
			getRewardsSummary();
		} else {
			setFiller(27);
		}
	}
	
	private void getRewardsSummary() {

		// The request carries the server type, login cookie, current latitude and longitude,
		// country code and UUID, all read at call time from Settings and ApplicationContext.
		CmdRewardsSummary command = new CmdRewardsSummary(Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				ApplicationContext.getInstance().getCurrentCountryCode(),
				ApplicationContext.getInstance().getUUID());

		command.setListeners(new Response.Listener<ResponseWrapper<ResponseRewardsSummary>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseRewardsSummary> response) {
				// Replies that arrive after the fragment lost its activity, or while that activity
				// is finishing, are dropped, because the UI calls below need a live activity.
				if (getActivity() != null && !getActivity().isFinishing()) {

					dismissProgressDialog();
					L.d("FragOfferList",
							"CmdMerchantOffersByPopularity", "Offers");
					// A null or empty list gives filler 29.
					if (response.getResponse().claimedRewards != null
							&& response.getResponse().claimedRewards.size() > 0) {
						displayRewards(response.getResponse());
					} else {
						setFiller(29);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() != null && !getActivity().isFinishing()) {

					dismissProgressDialog();

					// Any Volley error leaves the grid hidden with the filler in status 26, from
					// where the filler's refresh listener can call loadNewPage again.
					setFiller(26);
				}
			}
		});
		command.setTag(TAG);
		command.execute();
	}
	
	/**
	 * rewardID is the tracking token of the tapped card; on success it is passed on, together with
	 * the returned redemption, to the details screen.
	 */
	private void getRewardRedemption(final String rewardID) {
		CmdRewardsGetCode command = new CmdRewardsGetCode(Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), rewardID,
				ApplicationContext.getInstance().getUUID());

		command.setListeners(new Response.Listener<ResponseWrapper<ResponseRewardsCode>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseRewardsCode> response) {
				if (getActivity() != null && !getActivity().isFinishing()) {

					dismissProgressDialog();
					L.d("ActConfirmReward", "getRewardsSummary", "Offers");
					// A reply without a redemption object does not open details and shows the
					// general error message instead.
					if (response.getResponse().rewardRedemption != null) {
						openRewardDetails(rewardID, response.getResponse().rewardRedemption);						
					} else {
						Alerts.displayError(getActivity(),
								R.string.ActSingleOffer_toast_generalError);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() != null && !getActivity().isFinishing()) {

					dismissProgressDialog();
					
					// Failures are handed to ErrorHandler with the analytics helper, the activity
					// and an endpoint label; no message is shown from here directly.
					ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(),
							error, "GET - /users/rewards/summary", null, null, -1);
				}
			}
		});
		command.setTag(TAG);
		command.execute();
	}
	
	/****************************************************************************************
	 * 
	 * ON UI
	 * 
	 ******************************************************************************************/

	private void setFiller(int fillerStatus) {
		// Does nothing before initViews has bound gridView or once the activity is gone or
		// finishing.
		if (getActivity() != null && !getActivity().isFinishing() && gridView != null) {

			filler.setup(fillerStatus);
			filler.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Precondition: initViews has run, since filler is dereferenced without a null check.
	 */
	private void hideFiller () {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (gridView != null) {
				gridView.setVisibility(View.VISIBLE);
			}
			filler.setVisibility(View.GONE);
		}
	}
	
	private void openRewardDetails(String rewardID, RewardRedemption rewardRedemption) {
		// The analytics label joins merchant name and value with " | ", so a merchant "Cafe" with
		// value "10" gives "Cafe | 10"; rewardRedemption.merchant must be non-null here.
		mAnalyticsHelper.openCardReward(rewardRedemption.merchant.merchantName + " | " + rewardRedemption.value);
		Intent intent = new Intent(getActivity(), ActRewardDetails.class);
		intent.putExtra("rewardToken", rewardID);
		intent.putExtra("rewardRedemption", rewardRedemption);
		// Launched with request code 750 from the fragment, so the result is delivered to
		// onActivityResult below.
		startActivityForResult(intent, 750);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("FragOffersList", "OnActivityResult",
				"RequestCode = " + requestCode + " ResultCode = " + resultCode);
		// Every result is logged, but only request code 1 has a branch, and that branch only logs.
		switch (requestCode) {
		case 1:
			L.d("FragOffersList", "OnActivityResult",
					"Came from SingleOffer / Deal Merchant");
			// Do nothing
			break;		
		}
	}

	@Override
	public void itemClicked(int pos) {
		// adapterCards is assigned only in displayRewards, so a tap can only arrive after a
		// non-empty summary was shown.
		getRewardRedemption(adapterCards.getRewardOption(pos).rewardTrackingToken);				
	}
}
