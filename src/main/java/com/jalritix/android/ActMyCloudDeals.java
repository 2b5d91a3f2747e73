/*
 * Shows the user's saved deals as an expandable list, one group per venue, taken from the deals
 * cached in ApplicationContext or fetched with a sync command. On the first resume the cached list
 * is shown if it is non-empty; otherwise a sync runs, and its reply reaches the handler from
 * createHandler, which caches the deals and rebuilds the list, or shows a filler for no deals, no
 * network or timeout. Opening a deal starts ActDealVenue for a result, and a result of RESULT_OK
 * or RESULT_FIRST_USER triggers a new sync. List items post to smallHandler to ask for a redraw or
 * a resync.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import android.view.Menu;
import android.view.MenuItem;
import com.android.core.commands.CmdSyncDealCloud;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.items.MultipleOffers;
import com.android.core.responses.RspSyncDealCloud;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.list.ExpandingListAdapterDeal;
import com.jalritix.android.list.ExpandingListItemDeal;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;
import java.util.Arrays;

public class ActMyCloudDeals extends VCCommandActivitySlider implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private Filler filler;

	private ExpandingListAdapterDeal listAdapter;
	private ExpandableListView listView;
	/**
	 * Cleared after the first onResume, so later resumes keep the list on screen instead of
	 * reloading it.
	 */
	private boolean firstTime = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeActionBar(false, false, true, R.string.nav_deals);
		setContentView(R.layout.act_my_cloud_deal);
		
		rowDeals.setBackgroundResource(R.drawable.nav_row_selected);
		rowDeals.setOnClickListener(onClickListenerToggle);
		
		initViews();
		initListeners();
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActMyCloudDeals_root);
	}
	
	public void onResume() {
		super.onResume();
		// Only the first resume loads data; returning from another screen leaves the list as it
		// is, and refreshing is done through the sync menu item or an activity result.
		if (firstTime) {
			initWallet();
		}
		firstTime = false;
	}
	
	public void initViews() {
		listView = (ExpandableListView) findViewById(R.id.venues_list_deals);
		listView.setGroupIndicator(null);
		filler = (Filler) findViewById(R.id.ActMyCloudDeal_filler);
	}
	
	public void initListeners() {
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
	}
	
	public void init() {		
		if(ApplicationContext.getInstance().canUseImageCache()){
			ApplicationContext.getInstance().newImageCache(this);
		}
		
		ClicksManager.getInstance().addClick(new Click(
				ClicksManager.CLICK_ITEM, ClicksManager.MYCLOUDDEALS, 0L, 0,
				Settings.category, Settings.channel, Settings.radius,
				Settings.city_id, 0, ApplicationContext.getInstance()
						.getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude()));
	}
	
	/**
	 * The cached list is used only when it is non-null and holds at least one deal; a null or
	 * empty cache both lead to a network sync.
	 */
	private void initWallet() {		
		if (ApplicationContext.getInstance().getDealsDownloaded() != null) {
			if (ApplicationContext.getInstance().getDealsDownloaded().size() > 0) {
				setNewList(ApplicationContext.getInstance()
						.getDealsDownloaded());
			} else {
				executeSyncDealCloud();
			}
		} else {
			executeSyncDealCloud();
		}
	}
	
	/**
	 * Rebuilds the adapter from scratch on each call, so repeated syncs replace the old groups
	 * rather than add to them; a null list leaves the current views untouched.
	 */
	private void setNewList(ArrayList<MultipleOffers> addVenuesList) {		
		// Makes sure the reply handler exists before items that may trigger syncs are built.
		if (handler == null) {
			handler = createHandler();
		}
		if (addVenuesList != null) {
			filler.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listAdapter = new ExpandingListAdapterDeal(this);
			for (MultipleOffers venue : addVenuesList) {
				// Each item is given its group index, which is the adapter's count before it is
				// added: the first venue gets 0 and the third gets 2. Items post that index to
				// smallHandler in message 100.
				ExpandingListItemDeal item = new ExpandingListItemDeal(
						this, venue, listAdapter.getGroupCount(), smallHandler
						);
				listAdapter.add(item);
			}
			listView.setAdapter(listAdapter);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mycloud, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		case R.id.menuSync:
			executeSyncDealCloud();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Sets the progress text, builds the sync request from the session, token, current location,
	 * radius, city, language, country and unit, and runs it off the UI thread.
	 */
	private void executeSyncDealCloud() {
		message = getString(R.string.ActMyCloudDeals_dlg_downloadingDeals);
		CmdSyncDealCloud cmd = new CmdSyncDealCloud(ApplicationContext
				.getInstance().getSessionID(), Settings.token, ApplicationContext
				.getInstance().getCurrentLatitude(), ApplicationContext
				.getInstance().getCurrentLongitude(), Settings.radius, 0, 25,
				12800, Settings.city_id, languageCode, ApplicationContext.getInstance()
						.getCurrentCountryId(), Settings.unit);
		// The reply is handled by case 380 of the handler from createHandler, and error replies
		// carry 380 in arg2.
		cmd.setWhat(380);
		executeCommandInThread(cmd);
	}
	
	/**
	 * The three filler methods install an empty adapter before hiding the list, so a later group
	 * count is 0 and the error branch in the handler treats the list as empty. They differ only in
	 * the mode passed to filler.setup.
	 */
	private void setFillerNoDeals() {
		listAdapter = new ExpandingListAdapterDeal(this);
		listView.setAdapter(listAdapter);
		filler.setup(10);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}
	
	private void setFillerTimeout() {
		listAdapter = new ExpandingListAdapterDeal(this);
		listView.setAdapter(listAdapter);
		filler.setup(7);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}
	
	private void setFillerNoNetwork() {
		listAdapter = new ExpandingListAdapterDeal(this);
		listView.setAdapter(listAdapter);
		filler.setup(5);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes the venue, the code index to open and the first offer id, and flags the screen as
	 * opened from the wallet; request code 10 routes its result to onActivityResult.
	 */
	private void startDealActivity(MultipleOffers multipleOffers, int codeIndex) {
		Intent intent = new Intent(this, ActDealVenue.class);
		intent.putExtra("MultipleOffers", multipleOffers);
		intent.putExtra("CodeIndex", codeIndex);
		intent.putExtra("id", multipleOffers.getFirstId());
		intent.putExtra("wallet", true);
		startActivityForResult(intent, 10);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("ActMyCloudWallet", "OnActivityResult",
				"Come back from RequestCode = " + requestCode + " ResultCode = "
						+ resultCode);
		switch (requestCode) {
		case 10: {
			L.d("ActMyCloudWallet", "OnActivityResult",
					"I came from ActFinish " + resultCode);
			// Both RESULT_OK and RESULT_FIRST_USER resync the wallet, and any other result code,
			// such as a cancel, leaves the list as it is.
			switch (resultCode) {
			case RESULT_OK:
			case RESULT_FIRST_USER:

				executeSyncDealCloud();
				break;
			default:
				break;
			}
			break;
		}
		}
	}
	
	@Override
	protected Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				L.d("ActMyCloudWallet", "Handler", "New message: WHAT "
						+ msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
				// Replies that arrive after finish() are dropped. Otherwise every reply closes the
				// progress dialog, even if its what value matches no case.
				if (!isFinishing() ) {
					dismissProgressDialog();
					switch (msg.what) {
					case 3: {
						if (msg.arg1 == -2) {
							L.d("ActMyCloudWallet", "Handler",
									"ERROR DE CONEXION");
							// For a failed sync, a filler replaces the list only when the list has
							// no groups, so deals already on screen stay visible; any other failed
							// command always shows a filler.
							if (msg.arg2 == 380) {
								if (listAdapter != null) {
									if (listAdapter.getGroupCount() < 1) {
										if (!BaseUtils.isOnline(ActMyCloudDeals.this)) {
											setFillerNoNetwork();
										} else {
											setFillerTimeout();
										}
									}
								} else {
									if (!BaseUtils.isOnline(ActMyCloudDeals.this)) {
										setFillerNoNetwork();
									} else {
										setFillerTimeout();
									}
								}
							} else {
								if (!BaseUtils.isOnline(ActMyCloudDeals.this)) {
									setFillerNoNetwork();
								} else {
									setFillerTimeout();
								}
							}
						}
						break;
					}
					case 380: {
						// A reply of another type, or one whose arg1 is not 1, is treated like an
						// empty result and shows the no-deals filler.
						if (msg.obj instanceof RspSyncDealCloud
								&& msg.arg1 == 1) {
							if (((RspSyncDealCloud) msg.obj).getVenues().length > 0) {
								// The venues array is copied into an ArrayList, stored as the
								// cached deals so the next first resume can skip the network, and
								// then shown.
								ArrayList<MultipleOffers> deals = new ArrayList<MultipleOffers>(Arrays.asList(((RspSyncDealCloud) msg.obj).getVenues()));
								ApplicationContext.getInstance()
										.setDealsDownloaded(deals);
								
								setNewList(deals);
							} else {
								setFillerNoDeals();
							}
						} else {
							setFillerNoDeals();
						}
						break;
					}
					}
				}
			}
		};
	}

	/**
	 * Created when the activity is constructed, so items can post to it as soon as they exist.
	 */
	private final Handler smallHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int index = listView.getFlatListPosition(
						ExpandableListView.getPackedPositionForGroup(msg.arg1));
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				// Redraws only when the item's row is on screen: with rows 3 to 8 visible, index 5
				// refreshes the adapter and index 10 is ignored.
				if (index >= first && index <= last) {
					listAdapter.notifyObservers();
				}
				break;
			case 240:
				executeSyncDealCloud();
				break;
			}
		}
	};
	
	public Handler getHandler() {
		return smallHandler;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		boolean result = true;
		// A collapsed group whose first offer has been downloaded at most once opens that offer
		// directly at code index 0 and consumes the click, so the group does not expand. In every
		// other case false is returned and the list expands or collapses the group to show its
		// codes.
		if (!listAdapter.getItem(groupPosition).isExpanded()
				&& listAdapter.getItem(groupPosition).getVenue()
						.getFirstOffer() != null
				&& listAdapter.getItem(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() <= 1) {
			startDealActivity(listAdapter.getItem(groupPosition).getVenue(), 0);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tapped child's position becomes the code index, so the second row opens code 1 of
		// that venue.
		startDealActivity(listAdapter.getItem(groupPosition).getVenue(),
				childPosition);
		return false;
	}
}
