/*
 * Shows the signed-in user's rewards summary as a sectioned grid, or a filler message when there
 * is nothing to show. onCreateView binds the views, attaches the filler's refresh listener and
 * calls loadNewPage. loadNewPage starts a rewards summary request only when a login cookie exists.
 * The response either builds the sections or switches to a filler. Claiming a reward opens
 * ActChooseRewards, and a successful result reloads the summary and refreshes the host activity.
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
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.list.RewardHeader;
import com.jalritix.android.list.RewardSection;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdRewardsSummary;
import com.jalritix.android.v3.responses.ResponseRewardsSummary;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * Registered as the RewardSection listener for every reward section, so a claim in any section
 * arrives at claimReward.
 */
public class FragActivityStream extends VCCommandFragment implements RewardSection.RewardSectionListener {

	private static final String TAG = "FragActivityStream";

	// Views
	// --------------------------------------------------------------------
	private View rootView;
	private RecyclerView gridView;
	private Filler filler;

	// Misc
	// --------------------------------------------------------------------
	private int themeId = -1;
	/**
	 * Stays 0 here and is written to saved state under "Orientation".
	 */
	private int currentOrientation = 0;

	private GridLayoutManager layoutManager;
	private SectionedRecyclerViewAdapter sectionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.d(TAG, "onCreate", "onCreate");

		// Get arguments if there are any
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Keeps -1 when the arguments carry no "theme" key.
			themeId = bundle.getInt("theme", themeId);
		}

		rootView = inflater.inflate(R.layout.frag_offer_list, container, false);

		// Views must be bound first, because initListeners and loadNewPage both use filler and
		// gridView.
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
		// Detaches the listeners of requests tagged with TAG, the tag that getRewardsSummary sets
		// on its command.
		App.getRequestQueue().cleanListeners(FragActivityStream.TAG);
		// Drops the refresh listener, which holds a reference to this fragment.
		filler.setListener(null);
		DBAdapter.clean();
		System.gc();
		BaseUtils.logHeap(this.getClass());
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Orientation", currentOrientation);
	}

	/**
	 * Gets references to views from the inflated layout
	 */
	public void initViews() {
		gridView = (RecyclerView) rootView.findViewById(R.id.venues_list);
		filler = (Filler) rootView.findViewById(R.id.ActMain_img_filler);

		// The column count comes from a resource, so it can differ between resource
		// configurations.
		layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_collumns));

		gridView.setLayoutManager(layoutManager);
	}

	/**
	 * Attaches the refresh listener to the filler layout
	 */
	public void initListeners() {
		// A refresh from the filler reruns the whole load, including the login cookie check.
		filler.setListener(new Filler.RefreshListener() {
			public void onRequestRefresh() {
				loadNewPage();
			}
		});
	}

	/**
	 * Saves the current settings
	 */
	public void savePrefs() {
		// Any exception while saving is printed and swallowed, so the load goes on even if saving
		// fails.
		try {
			Settings.init(getActivity().getApplicationContext());
			Settings.saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh adapter on each call, so a reload replaces all sections instead of appending
	 * to them. The header always comes first, followed by up to three reward sections in a fixed
	 * order: ready, active, declined. A section whose list is null is skipped.
	 */
	private void displayRewards(ResponseRewardsSummary responseRewardsSummary) {
		sectionAdapter = new SectionedRecyclerViewAdapter();

		sectionAdapter.addSection(new RewardHeader(getActivity(), 
			responseRewardsSummary.getTotalEarned(),
			responseRewardsSummary.getTotalTrackedValue(),
			responseRewardsSummary.getTotalReady(),
			responseRewardsSummary.getTotalActive()));

		if(responseRewardsSummary.verifiedRewards != null) {
			sectionAdapter.addSection(new RewardSection("Ready to claim rewards", responseRewardsSummary.verifiedRewards, getActivity(), this, mAnalyticsHelper));
		}

		if(responseRewardsSummary.pendingRewards != null) {
			sectionAdapter.addSection(new RewardSection("Active tracked rewards", responseRewardsSummary.pendingRewards, getActivity(), this, mAnalyticsHelper));
		}

		if(responseRewardsSummary.declinedRewards != null) {
			sectionAdapter.addSection(new RewardSection("Declined rewards", responseRewardsSummary.declinedRewards, getActivity(), this, mAnalyticsHelper));
		}

		gridView.setAdapter(sectionAdapter);

		hideFiller();
	}

	/**
	 * With a login cookie it shows filler message 24, saves settings and requests the summary.
	 * Without one it only shows filler message 27 and sends no request.
	 */
	public void loadNewPage() { 
		L.d(TAG, "loadNewPage", "Request or get offers from cache");

		if (Settings.login_cookie != null) {
			setFiller(24);
			savePrefs();
			
			getRewardsSummary();
		}
		else {
			setFiller(27);
		}
	}

	/**
	 * Requests the rewards summary and displays it, or a filler if there is nothing to show
	 */
	private void getRewardsSummary() {

		// The request carries the server type, the login cookie, and the current location, country
		// code and UUID from ApplicationContext.
		CmdRewardsSummary cmdRewardsSummary =
			new CmdRewardsSummary(
			Settings.server_type,
			Settings.login_cookie,
			ApplicationContext.getInstance().getCurrentLatitude(),
			ApplicationContext.getInstance().getCurrentLongitude(),
			ApplicationContext.getInstance().getCurrentCountryCode(),
			ApplicationContext.getInstance().getUUID());

		cmdRewardsSummary.setListeners(new Response.Listener<ResponseWrapper<ResponseRewardsSummary>>() {
			public void onResponse(ResponseWrapper<ResponseRewardsSummary> response) {
				
				// The response can arrive after the activity has finished, so the UI is touched
				// only while it is still alive.
				if (null != getActivity() && !getActivity().isFinishing()) {
					dismissProgressDialog();
					L.d(TAG, "getRewardsSummary", "Offers");

					// isThereActivity decides between showing the sections and showing the
					// no-rewards filler.
					if (response.getResponse().isThereActivity()) {
						// Display the response
						displayRewards(response.getResponse());
					}
					else {
						setFiller(28); // No rewards found
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse (VolleyError error) {
				if (null != getActivity() && !getActivity().isFinishing()) {
					dismissProgressDialog();
					setFiller(26); // Error
				}
			}
		});

		// The tag lets onDestroy detach this request's listeners.
		cmdRewardsSummary.setTag(FragActivityStream.TAG);
		cmdRewardsSummary.execute();
	}

	private void setFiller(int msgId) {
		// Does nothing when the activity is gone or gridView is not yet bound. Otherwise it shows
		// the filler and hides the list.
		if (null != getActivity() && !getActivity().isFinishing() && gridView != null) {
			filler.setup(msgId);
			filler.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * The inverse of setFiller: it shows the list and hides the filler.
	 */
	private void hideFiller() {
		if (null != getActivity() && !getActivity().isFinishing()) {
			if (gridView!=null) {
				gridView.setVisibility(View.VISIBLE);
			}
			filler.setVisibility(View.GONE);
		}
	}

	private void openChooseReward(String rewardToken, String[] terms) {
		Intent intent = new Intent(getActivity(), ActChooseRewards.class);
		intent.putExtra("rewardToken", rewardToken);
		intent.putExtra("terms", terms);
		// Request code 740 is matched in onActivityResult.
		startActivityForResult(intent, 740);
	}

	// Base methods
	// ------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "OnActivityResult" ,"RequestCode = " + requestCode + " ResultCode = " + resultCode);

		// Only result code 1 for request 740 triggers a reload. The cast requires the host
		// activity to be an ActRewardsHub.
		if (requestCode == 740 && resultCode == 1) {
			// Claim was successful, so get latest rewards summary
			loadNewPage();
			((ActRewardsHub)getActivity()).refreshIfAvailable();
		}
	}

	/**
	 * Called from a RewardSection when the user claims a reward.
	 */
	@Override
	public void claimReward(String rewardToken, String[] terms)
	{
		openChooseReward(rewardToken, terms);
	}
}
