package com.jalritix.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUpdateUser;
import com.jalritix.android.v3.commands.CmdUserDetails;
import com.jalritix.android.v3.commands.CmdUserStats;
import com.jalritix.android.v3.responses.ResponseUserStats;
import com.jalritix.android.v3.responses.ResponseWrapper;

/**
 * Account screen: shows the user's name, picture, join date and four counters, opens the related
 * screen on each tap and offers logout from the menu.
 */
public class FragMyAccount extends VCCommandFragment implements View.OnClickListener {


	// Fragment static UI items
	private View mRootView;
	private NetworkImageView rowHeaderProfilePicture;
	private TextView tName;
	private TextView tDateJoined;
	private FloatingActionButton bEdit;
	private LinearLayout bCompetitions;
	private LinearLayout bFavourites;
	private LinearLayout bDownloads;
	private LinearLayout bRedeemed;
	private TextView totalCompetitions;
	private TextView totalFavourites;
	private TextView totalDownloaded;
	private TextView totalRedeemed;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		mRootView = inflater.inflate(R.layout.frag_my_account, container, false);

		// Views must be looked up first, because the listener and data setup below read these
		// fields.
		initViews();
		initListeners();
		init();
		setHasOptionsMenu(true);

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending callbacks registered under these tags so a late response does not
		// reach this destroyed fragment.
		App.getRequestQueue().cleanListeners(CmdUpdateUser.TAG);
		App.getRequestQueue().cleanListeners(CmdUserDetails.TAG);
		App.getRequestQueue().cleanListeners(CmdUserStats.TAG);
	}

	public void initViews() {
		this.rowHeaderProfilePicture = (NetworkImageView) mRootView.findViewById(R.id.account_picture);
		this.tName = (TextView) mRootView.findViewById(R.id.account_name);
		this.tDateJoined = (TextView) mRootView.findViewById(R.id.account_since);
		this.bEdit = (FloatingActionButton) mRootView.findViewById(R.id.account_edit);
		this.bCompetitions = (LinearLayout) mRootView.findViewById(R.id.account_competitions);
		this.bFavourites = (LinearLayout) mRootView.findViewById(R.id.account_favorites);
		this.bDownloads = (LinearLayout) mRootView.findViewById(R.id.account_savedOffers);
		this.bRedeemed = (LinearLayout) mRootView.findViewById(R.id.account_history);
		this.totalCompetitions = (TextView) mRootView.findViewById(R.id.competition_number);
		this.totalFavourites = (TextView) mRootView.findViewById(R.id.favourites_number);
		this.totalDownloaded = (TextView) mRootView.findViewById(R.id.downloaded_number);
		this.totalRedeemed = (TextView) mRootView.findViewById(R.id.redeemed_number);
	}

	public void initListeners() {
		this.bEdit.setOnClickListener(this);
		this.bCompetitions.setOnClickListener(this);
		this.bFavourites.setOnClickListener(this);
		this.bDownloads.setOnClickListener(this);
		this.bRedeemed.setOnClickListener(this);
	}

	public void init() {
		setProfilePicture();
		// Either name part may be empty, which leaves a leading or trailing space.
		tName.setText(Settings.user_name + " " + Settings.user_lastName);
		refreshData();
	}

	/**
	 * Stats are only requested with a non-empty token. Otherwise the counters and join date keep
	 * whatever the layout holds.
	 */
	private void refreshData() {
		if (Settings.token != null && Settings.token.length() > 0) {
			getUserStats();
		}
	}

	/**
	 * Configure the ImageView that will be used to display your profile picture
	 */
	private void setProfilePicture() {
		// The default image stays in place while the network image loads or if it fails.
		this.rowHeaderProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.rowHeaderProfilePicture.setDefaultImageResId(R.drawable.ic_avatar);
		// No login cookie means no signed-in user, so the default avatar is shown.
		if (Settings.login_cookie == null) {
			this.rowHeaderProfilePicture.setImageResource(R.drawable.ic_avatar);
		} else {
			if (Settings.profile_picture != null) {

				String mPicture = null;
				// Asks for a 200x200 image: a picture value "p" becomes "p?width=200&height=200"
				// before it is resolved into a full path.
				mPicture = Settings.profile_picture + "?width=200&height=200";
				mPicture = Utils.getImagePath(null, mPicture, null, getActivity().getApplicationContext(), 0);

				// For Google accounts every "s96" in the path is replaced with "s200", so the URL
				// asks for the larger size as well.
				if (Settings.user_type != null && Settings.user_type.equals("Google")) {
					mPicture = mPicture.replace("s96", "s200");
				}
				this.rowHeaderProfilePicture.setImageUrl(mPicture, App.getImageLoader());
			} else {
				this.rowHeaderProfilePicture.setImageResource(R.drawable.ic_avatar);
			}
		}
	}

	/**
	 * Primarily this is used to trigger the log out operation through the use of the setResult mechanism within the actionbar
	 */
	protected void logOut() {
		// RESULT_OK tells whoever started this activity to perform the logout.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	private void getUserStats() {
		// The progress dialog shows the text from this field, so it must be set before
		// showProgressDialog.
		message = getResources().getString(R.string.ActMyAccount_txt_gettingstats);
		showProgressDialog();

		CmdUserStats mCommand = new CmdUserStats(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getUUID());
		mCommand.setListeners(new Response.Listener<ResponseWrapper<ResponseUserStats>>() {
								  @Override
								  public void onResponse(ResponseWrapper<ResponseUserStats> response) {

									  // The response can arrive after the activity has finished,
									  // so UI work is skipped then. The dialog is then left to the
									  // activity's teardown.
									  if (getActivity() != null && !getActivity().isFinishing()) {

										  dismissProgressDialog();
										  ResponseUserStats mResponse = response.getResponse();

										  // With no stats payload the dialog still closes and the
										  // existing counter text stays.
										  if (mResponse != null) {
											  L.d("FragMyAccount", "getUserStats", "We got the user stats");
											  // Concatenating with "" turns each value into text
											  // before it is shown.
											  totalCompetitions.setText(mResponse.competitionsEntered + "");
											  totalFavourites.setText(mResponse.totalFavourites + "");
											  totalDownloaded.setText(mResponse.offersInWallet + "");
											  totalRedeemed.setText(mResponse.offersRedeemed + "");
											  // Only the join date is set in bold. The label
											  // before it comes from resources.
											  tDateJoined.setText(Html.fromHtml(getString(R.string.ActMyAccount_txt_joined) + " <b>" + mResponse.memberSince + "</b>"));
										  }
									  }
								  }
							  },
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							dismissProgressDialog();
							ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "PUT - /user", null, null, 0);
						}
					}
				}

		);
		// Caching is off so each visit shows the current counts.
		mCommand.setShouldCache(false);
		mCommand.execute();
	}

	/**
	 * Let's open your personal profile
	 */
	private void openMyProfile() {
		Intent intent = new Intent(getActivity(), ActMyProfile.class);
		startActivityForResult(intent, 720, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
	}

	/**
	 * When you select any of the competition from the your account page than you will be sent to this screen.
	 * Make sure that all the correct google analytics events are triggered
	 */
	private void openCompetitions() {
		mAnalyticsHelper.sendEvent("Side Menu", "History");
		Intent intent = new Intent(getActivity(), ActMyHistory.class);
		// This extra is the only difference from openHistory, which starts the same activity
		// without it.
		intent.putExtra("competitions", true);
		startActivityForResult(intent, 60, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
	}

	/**
	 * When you select any of the downloaded Offers from the your account page than you will be sent to this screen.
	 * Make sure that all the correct google analytics events are triggered
	 */
	private void openWalletScreen() {
		mAnalyticsHelper.sendEvent("Side Menu", "Saved Offers");
			// Unlike competitions and history, the wallet screen gets no extras.
			Intent intent = new Intent(getActivity(), ActMyWallet.class);
			startActivityForResult(intent, 60, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
	}

	/**
	 * When you select any of the redeemed Offers from the your account page than you will be sent to this screen.
	 * Make sure that all the correct google analytics events are triggered
	 */
	private void openHistory() {
		mAnalyticsHelper.sendEvent("Side Menu", "History");
		Intent intent = new Intent(getActivity(), ActMyHistory.class);
		startActivityForResult(intent, 60, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
	}

	/**
	 * When you select any of the favourites from the your account page than you will be sent to this screen.
	 * Make sure that all the correct google analytics events are triggered
	 */
	private void openFavourites() {
		mAnalyticsHelper.sendEvent("Side Menu", "Favourites");
		Intent intent = new Intent(getActivity(), ActFavourites.class);
		intent.putExtra("Category_name", getString(R.string.menu_favourite));
		startActivityForResult(intent, 541, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile screen returns RESULT_OK when the session has expired: log out.
		if (requestCode == 720 && resultCode == Activity.RESULT_OK) {
			logOut();
			return;
		}
		// Every other return refreshes, so counters changed in the child screens show up.
		refreshData();
	}

	/**
	 * Opens the screen that belongs to the tapped account entry
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_edit:
				openMyProfile();
				break;
			case R.id.account_competitions:
				openCompetitions();
				break;
			case R.id.account_favorites:
				openFavourites();
				break;
			case R.id.account_savedOffers:
				openWalletScreen();
				break;
			case R.id.account_history:
				openHistory();
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_myaccount, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuLogout:
				logOut();
				return true;
			case android.R.id.home:
				getActivity().finish();
				// Applies the exit animation that mirrors the entry animation used when opening
				// child screens.
				getActivity().overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
