/*
 * Shows the user's voucher history as a list, taken from the RspUserHistory cached in
 * ApplicationContext or fetched with a user-history command. On the first resume getHistory shows
 * the cache if present, or else runs the command; the reply handler stores a successful response
 * in the cache and renders it. Empty or missing offers and connection errors replace the list with
 * a filler view. Items talk back through smallHandler to request a redraw or a refetch, and
 * results for request codes 30 and 40 reload the history.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import android.view.Menu;
import android.view.MenuItem;
import com.android.core.commands.CmdUserHistory;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.items.MultipleOffers;
import com.android.core.responses.RspUserHistory;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.list.ListAdapterVoucherHistory;
import com.jalritix.android.list.ListItemVoucherHistory;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.Filler;

public class ActMyCloudHistory extends VCCommandActivitySlider implements
		AdapterView.OnItemClickListener {

	/**
	 * Caps both the number of offers asked for in the request and the number of rows built the
	 * first time the adapter is filled.
	 */
	private final static int OFFERS_PAGE_SIZE = 25;
	
	private Filler filler;
	private ListView listView;
	
	private ListAdapterVoucherHistory listAdapter;

	/**
	 * Cleared after the first onResume, so returning to this screen does not reload the history.
	 */
	private boolean firstTime = true;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeActionBar(false, false, true, R.string.nav_history);
		setContentView(R.layout.act_my_cloud_history);

		rowHistory.setBackgroundResource(R.drawable.nav_row_selected);
		rowHistory.setOnClickListener(onClickListenerToggle);
		
		if (ApplicationContext.getInstance().canUseImageCache()) {
			ApplicationContext.getInstance().newImageCache(this);
		}

		initViews();
		init();
	}
	
	public void onResume() {
		super.onResume();
		if (firstTime) {
			getHistory();
		}
		firstTime = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the adapter's items before the view tree under the root layout is unbound.
		if (listAdapter != null) {
			listAdapter.resetAdapter();
		}
		BaseUtils.unbindReferences(this, R.id.ActMyCloudHistory_root);
	}
	
	public void initViews() {
		listView = (ListView) findViewById(R.id.venues_list_history);
		filler = (Filler) findViewById(R.id.ActMyCloudHistory_filler);
	}

	public void init() {
		listView.setSelector(android.R.color.transparent);
		ClicksManager.getInstance().addClick(new Click(
				ClicksManager.CLICK_ITEM, ClicksManager.MYCLOUDHISTORY, 0L, 0,
				Settings.category, Settings.channel, Settings.radius,
				Settings.city_id, 0, ApplicationContext.getInstance()
						.getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude()));
	}
	
	/**
	 * Prefers the cached response, so a reload after an activity result shows the cache without
	 * contacting the server whenever one exists.
	 */
	private void getHistory() {
		if (ApplicationContext.getInstance().getHistory() != null) {
			showHistoryItems(ApplicationContext.getInstance().getHistory());
		} else {
			executeUserHistory();
		}
	}
	
	/**
	 * A null or empty offers array shows the no-history filler, and only a non-empty one reveals
	 * the list.
	 */
	public void showHistoryItems(RspUserHistory response) {
		MultipleOffers[] offers = response.getOffers();
		if (offers != null) {
			if (offers.length > 0) {
				listView.setVisibility(View.VISIBLE);
				filler.setVisibility(View.GONE);

				setListVouchers(offers);

			} else {
				setFillerNoHistory();
			}
		} else {
			setFillerNoHistory();
		}
	}
	
	/**
	 * On the first fill, for example with 40 offers, only the first 25 rows are built. When an
	 * adapter already exists it is reset and every offer is added with no cap. The filler methods
	 * replace the adapter with a fresh one, so the next fill after a filler takes the first branch
	 * again.
	 */
	private void setListVouchers(MultipleOffers[] addVenuesList) {
		if (addVenuesList != null) {
			if (listAdapter == null) {
				listAdapter = new ListAdapterVoucherHistory(this);
				// Items are given smallHandler so they can post redraw (1) and refetch (240)
				// messages.
				listAdapter.setHandler(smallHandler);
				for (int i = 0; i < addVenuesList.length
						&& i < OFFERS_PAGE_SIZE; i++) {
					ListItemVoucherHistory item = new ListItemVoucherHistory(
							this, addVenuesList[i]);
					listAdapter.addItemStandar(item);
				}

				listView.setFocusable(false);
			} else {
				listAdapter.resetAdapter();
				listAdapter.setHandler(smallHandler);
				for (int i = 0; i < addVenuesList.length; i++) {
					ListItemVoucherHistory item = new ListItemVoucherHistory(
							this, addVenuesList[i]);
					listAdapter.addItemStandar(item);
				}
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
			executeUserHistory();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Sets the progress text and runs the request in a thread with OFFERS_PAGE_SIZE as the page
	 * size; tagging it with 120 routes the reply to case 120 of the handler from createHandler.
	 */
	private void executeUserHistory() {
		message = getString(R.string.ActMyCloudHistory_dlg_downloadingHistory);

		CmdUserHistory cmd = new CmdUserHistory(ApplicationContext.getInstance()
				.getSessionID(), Settings.token, 0, OFFERS_PAGE_SIZE, 0,
				languageCode, ApplicationContext.getInstance()
						.getCurrentCountryId(), Settings.unit, 53250);
		cmd.setWhat(120);
		executeCommandInThread(cmd);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}
	
	/**
	 * Each filler method swaps in an empty adapter before hiding the list, and they differ only in
	 * the mode passed to filler.setup.
	 */
	private void setFillerNoHistory() {
		listAdapter = new ListAdapterVoucherHistory(this);
		listView.setAdapter(listAdapter);
		filler.setup(1);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	private void setFillerTimeout() {
		listAdapter = new ListAdapterVoucherHistory(this);
		listView.setAdapter(listAdapter);
		filler.setup(7);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	private void setFillerNoNetwork() {
		listAdapter = new ListAdapterVoucherHistory(this);
		listView.setAdapter(listAdapter);
		filler.setup(5);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}
	
	private final Handler smallHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are only logged.
			if (!isFinishing()) {
				switch (msg.what) {
				case 1:
					int index = msg.arg1;
					int first = listView.getFirstVisiblePosition();
					int last = listView.getLastVisiblePosition();
					// Redraws only when the posting item's position lies between the first and
					// last visible rows.
					if (index >= first && index <= last) {
						listAdapter.notifyObservers();
					}
					break;
				case 240:
					executeUserHistory();
					break;
				}
			} else {
				L.d("ActMycloudHistory", "Handler", "APP IS CLOSING");
			}
		}
	};

	public Handler getHandler() {
		return smallHandler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("ActMyCloudHistory",
				"OnActivityResult",
				"Come back from RequestCode = " + requestCode + " ResultCode = "
						+ resultCode);
		
		switch (requestCode) {
		case 30: {
			// For request codes 30 and 40, the history is reloaded only when Settings.token is not
			// "0".
			if (!Settings.token.equals("0")) {
				getHistory();
			}
			break;
		}
		case 40: {
			if (!Settings.token.equals("0")) {
				getHistory();
			}
			break;
		}
		}
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				L.d("ActMyCloudHistory", "Handler", "New message");
				if (!isFinishing()) {
					dismissProgressDialog();
					switch (msg.what) {
					case 3: {
						// On a connection error a filler always replaces the list, even if rows
						// are already shown; BaseUtils.isOnline chooses between the no-network and
						// the timeout filler.
						if (msg.arg1 == -2) {
							if (!BaseUtils.isOnline(ActMyCloudHistory.this)) {
								setFillerNoNetwork();
							} else {
								setFillerTimeout();
							}
						}
						break;
					}
					case 120: {
						// Only a reply with arg1 1 and arg2 316 is cached and shown; any other
						// reply to 120 leaves the screen as it was, apart from closing the
						// progress dialog.
						if (msg.arg1 == 1
								&& msg.arg2 == 316) {

							RspUserHistory response = (RspUserHistory) msg.obj;
							ApplicationContext.getInstance().setHistory(response);
							showHistoryItems(response);
						}
						break;
					}
					}
				} else {
					L.d("ActMyCloudHistory", "Handler", "APP IS CLOSING");
				}
			}
		};
	}
}
