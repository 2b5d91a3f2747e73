/*
 * Shows the user's saved offers from a local database and keeps them in step with the server. On
 * the first resume, initWallet copies the database rows into the shared ApplicationContext list
 * and shows them if there are any. If there are none, or on manual sync, checkOffersToRedeemd
 * sends every stored pending redemption, and the last reply starts executeSynchronizeCloud. That
 * call replaces the user's local rows with the server list, prefetches barcode images and redraws.
 * Deleting goes through a contextual action mode, and tapping an item fetches details before
 * opening ActSingleOffer for a result that may clean up or reload the wallet.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.AdapterSavedOffers;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.commands.CmdRemoveSaveOffer;
import com.jalritix.android.v3.commands.CmdUserRedeemOffer;
import com.jalritix.android.v3.commands.CmdUserSavedOffers;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferMedia;
import com.jalritix.android.v3.items.OfferRedemption;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseRemoveOfferSave;
import com.jalritix.android.v3.responses.ResponseUserRedeemOffer;
import com.jalritix.android.v3.responses.ResponseUserSavedOffers;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that use to display the saved and redeemed offers. The user can
 * consult the offers and delete the offers from the wallet. Synchronization
 * is also required to display the latest offers added to the wallet.
 */
public class ActMyWallet extends VCCommandActivity implements AdapterSavedOffers.RecyclerViewClickListener {
	/**
	 * Used as the log tag and as the tag on every queued request, so onDestroy can drop all their
	 * listeners in one call.
	 */
	private static final String TAG = "ActMyWallet";
	private RecyclerView listView;
	private GridLayoutManager layoutManager;
	private AdapterSavedOffers listAdapter;
	/**
	 * Shown instead of the list whenever there is nothing to display; setListVouchers and the
	 * setFiller methods switch visibility between the two views.
	 */
	private Filler filler;
	/**
	 * Cleared after the first onResume, so the wallet loads only once this way; later refreshes
	 * come from the sync menu item or onActivityResult.
	 */
	private boolean firstTime = true;
	/**
	 * Page sent with the wallet request; the shown code never changes it, so only page 1 is
	 * requested.
	 */
	int pageNumber = 1;
	/**
	 * Offer to open next, set by the getOfferDetails callbacks and read by startSingleActivity,
	 * which dereferences it without a check.
	 */
	private Merchant merchant;
	/**
	 * Non-null only while the contextual selection mode is showing: set in onCreateActionMode and
	 * cleared in onDestroyActionMode.
	 */
	private ActionMode mActionMode;
	/**
	 * Replies still awaited for pending redemptions; each redeem callback decrements it, and a
	 * callback that takes it to zero or below starts the wallet sync.
	 */
	private int redeemCount = 0;

	// Menu wallet edition contextual
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Delete entry added to the contextual menu; its id 321 is the one onActionItemClicked
		// checks.
		private MenuItem mMenuDelete;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Kept so deleteCheckedItems can close the mode once the removal request is sent.
			mActionMode = mode;
			mMenuDelete = menu.add(0, 321, 0,
					R.string.ActMyCloudWallet_menu_removeFromWallet);
			mMenuDelete.setIcon(R.drawable.ic_menu_delete);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the menu was not changed; the single item is fixed when
			// the mode is created.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == 321) {
				deleteCheckedItems();
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			// Runs however the mode ends, by the delete action or by the user backing out, so no
			// selection carries over to the next mode.
			listAdapter.clearSelections();
		}
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycloud_wallet);
		customizeActionBar(true, true, R.string.nav_vouchers);
		// Views must be bound here, because onResume, which runs after onCreate, fills them.
		initViews();
		applyStatusBarInsets();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes callbacks of requests tagged with TAG, so replies arriving after destruction do
		// not touch this activity's views.
		App.getRequestQueue().cleanListeners(TAG);
		DBAdapter.clean();
		Alerts.clearAlerts(this);
		BaseUtils.unbindReferences(this, R.id.ActMain_root);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume loads the wallet; returning from another activity does not reload
		// it here.
		if (firstTime) {
			initWallet();
		}
		firstTime = false;
	}

	/**
	 * Initialize views.
	 */
	public void initViews() {
		listView = (RecyclerView) findViewById(R.id.venues_list);
		filler = (Filler) findViewById(R.id.ActMain_img_filler);
		
		// Column count comes from a resource, so it can differ by device configuration.
		layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_collumns));
		listView.setLayoutManager(layoutManager);
	}

	/**
	 * Load the stored offers. If the loaded data are empty then check with
	 * the server.
	 */
	private void initWallet() {
		// Refreshes the shared list from the database before the checks below read it.
		loadOfflineOffers();
		if (ApplicationContext.getInstance().getOffersDownloaded() != null) {
			// A non-empty local wallet is shown without contacting the server; a null or empty one
			// starts the redemption upload, which leads to a full sync.
			if (ApplicationContext.getInstance().getOffersDownloaded().size() > 0) {
				// Actualización de vales
				setListVouchers(ApplicationContext.getInstance()
						.getOffersDownloaded());
			} else {
				checkOffersToRedeemd();
			}
		} else {
			checkOffersToRedeemd();
		}
	}

	/**
	 * Send to the server status for each offer that is pending redemption.
	 * If there are no pending offers call directly to
	 * executeSynchronizeCloud();
	 */
	private void checkOffersToRedeemd() {
		L.d(TAG, "checkOffersToRedeemd", "Check pending redemptions");
		DBAdapter.getInstance(this).open();
		ArrayList<String> listTokenRedeem = DBAdapter.getInstance(this)
				.getAllTokens();
		// Set to the number of stored redemptions before any request is sent, so even a quick
		// reply counts down from the full total.
		redeemCount = 0;
		for (int i = 0; i < listTokenRedeem.size(); i++) {
			redeemCount += DBAdapter.getInstance(this)
					.getAllOffersToReedem(listTokenRedeem.get(i)).size();
		}
		// With no pending redemptions the sync starts at once; otherwise the redeem callbacks
		// start it.
		if (redeemCount > 0) {
			for (int i = 0; i < listTokenRedeem.size(); i++) {
				ArrayList<OfferRedemption> listOffers = DBAdapter.getInstance(
						this).getAllOffersToReedem(listTokenRedeem.get(i));
				for (int j = 0; j < listOffers.size(); j++) {
					// Each stored redemption under a token goes out as its own request.
					executeRedeemOffer(listTokenRedeem.get(i),
							listOffers.get(j));
				}
			}
		} else {
			executeSynchronizeCloud();
		}
		// The requests are asynchronous, so their callbacks open the adapter again rather than
		// relying on this open.
		DBAdapter.getInstance(this).close();
	}

	/**
	 * Delete all redeemed offers from the stored wallet.
	 */
	private void getRedeemdOffers() {
		// Despite the name, nothing is returned: every merchant stored as redeemed for the current
		// token is deleted from the saved offers.
		L.d(TAG, "Init", "RedeemdOffers");
		DBAdapter.getInstance(this).open();
		ArrayList<Merchant> listRedeem = DBAdapter.getInstance(this)
				.favLoadAllRedeemded(Settings.token);
		for (int i = 0; i < listRedeem.size(); i++) {
			// Rows are keyed by the id of the merchant's first offer, so only getOffersInfo()[0]
			// is used.
			DBAdapter.getInstance(this).removeFav(
					listRedeem.get(i).getOffersInfo()[0].getId(),
					Settings.token);
		}
		DBAdapter.getInstance(this).close();
	}

	/**
	 * Load list of offers.
	 */
	private void loadOfflineOffers() {
		DBAdapter.getInstance(this).open();
		// Replaces the shared ApplicationContext list with a fresh read for Settings.token;
		// setListVouchers and the delete callback both work on that list.
		ApplicationContext.getInstance().setOffersDownloaded(
				DBAdapter.getInstance(this).favLoadAll(Settings.token));
		DBAdapter.getInstance(this).close();
	}

	/**
	 * Set list of vouchers to the activity.
	 * 
	 * @param data
	 *            		Array list with each offer.
	 */
	private void setListVouchers(final ArrayList<Merchant> data) {
		if (data != null) {
			if (data.size() > 0) {
				// The adapter is created once and reused later: reset, refilled and attached
				// again, with this activity as its click listener.
				if (listAdapter == null) {
					listAdapter = new AdapterSavedOffers(this, data, this);
					listView.setAdapter(listAdapter);
				} else {
					listAdapter.resetAdapter();
					listAdapter.addEvents(data);
					listView.setAdapter(listAdapter);
				}
				listView.setVisibility(View.VISIBLE);
				filler.setVisibility(View.GONE);
			} else {
				// Null and empty data end on the same filler.
				setFillerNoWallet();
			}
		} else {
			setFillerNoWallet();
		}
	}

	/**
	 * Remove selected items on list.
	 */
	private void deleteCheckedItems() {
		List<Integer> listTemp = listAdapter.getVenuesToDelete();
		if (listTemp != null && listTemp.size() > 0) {
			// A request is sent only when at least one item is selected; an empty selection shows
			// an error and leaves the mode open.
			executeDeleteOffer(listTemp);
			// The ids have already been passed to the request, whose callback uses them after the
			// mode is closed here.
			mActionMode.finish();
		} else {
			Alerts.displayError(this,
					R.string.ActMyCloudWallet_dlg_nothingtodelete);
		}
	}

	/**
	 * Download the barcode medias that are not in the image cache.
	 */
	private void downloadMedias(final OfferMedia[] medias) {
		// Get image cache
		DiskBasedCache cache = App.getPermImageCache();
		for (int i = 0; i < medias.length; i++) {
			// Only media of type "Barcode" is prefetched; other media are skipped.
			if (medias[i].getType().equals("Barcode")) {
				// The URL built here is also the key looked up in the permanent cache just below.
				String reqUrl = Utils.getImagePath(null,
						medias[i].getAbsoluteMediaPath(), null, getApplicationContext(),
						Constants.BARCODE);
				Cache.Entry entry = cache.get(reqUrl);
				// If not in cache, we'll have to fetch it from network.
				if (entry == null || entry.isExpired()) {
					// The listener ignores the result; the request is made only so the image is
					// fetched into the permanent loader's cache.
					App.getPermImageLoader().get(reqUrl,
							new ImageLoader.ImageListener() {
								@Override
								public void onResponse(
										ImageLoader.ImageContainer response,
										boolean isImmediate) {
								}

								@Override
								public void onErrorResponse(VolleyError error) {
								}
							});
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_mycloud, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Same exit animation as the back key in onKeyDown.
			finish();
			overridePendingTransition(R.anim.activity_no_move,
					R.anim.activity_to_leftt);
			break;
		case R.id.menuSync:
			// Manual sync takes the same route as an empty wallet on start: pending redemptions
			// first, then the wallet download.
			checkOffersToRedeemd();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Executes command CmdUserSavedOffers. User cloud offers are returned
	 * and stored locally.
	 */
	private void executeSynchronizeCloud() {
		message = getString(R.string.ActMyCloudWallet_dlg_downloadingOffers);
		showProgressDialog();

		CmdUserSavedOffers cmd = new CmdUserSavedOffers(Settings.server_type,
				Settings.login_cookie, ApplicationContext.getInstance()
						.getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude(), pageNumber,
				ApplicationContext.getInstance().getUUID());
		cmd.setListeners(
				new Response.Listener<ResponseWrapper<ResponseUserSavedOffers>>() {
					@Override
					public void onResponse(
							ResponseWrapper<ResponseUserSavedOffers> response) {
						// Every callback checks isFinishing so a late reply does not update a
						// closing screen.
						if (!isFinishing()) {
							dismissProgressDialog();
							ResponseUserSavedOffers data = response
									.getResponse();
							// Only a non-empty server list replaces local data; an empty or
							// missing one leaves the database as is and shows the empty-wallet
							// filler.
							if (data != null && data.merchants != null
									&& data.merchants.size() > 0) {
								final ArrayList<Merchant> listaMerchants = data.merchants;
								if (listaMerchants != null) {
									// The permanent image cache is emptied before the new rows are
									// written; downloadMedias then refetches barcodes for each
									// stored offer.
									App.getPermImageCache().clear();
									DBAdapter.getInstance(ActMyWallet.this)
											.open();
									// All of this user's rows are removed first, so the database
									// ends up with exactly the server's merchants.
									DBAdapter.getInstance(ActMyWallet.this)
											.removeFavUser(Settings.token);
									for (int i = 0; i < listaMerchants.size(); i++) {
										DBAdapter.getInstance(
												ActMyWallet.this).favInsert(
												listaMerchants.get(i),
												Settings.token);
										for (int j = 0; j < listaMerchants
												.get(i).getOffersInfo().length; j++) {
											// Offers without media are skipped, since
											// downloadMedias loops over the array.
											if (listaMerchants.get(i)
													.getOffersInfo()[j]
													.getMedias() != null) {
												downloadMedias(listaMerchants
														.get(i)
														.getOffersInfo()[j]
														.getMedias());
											}
										}
									}
									DBAdapter.getInstance(ActMyWallet.this)
											.close();
								}
								// The list shown is read back from the database rather than taken
								// from listaMerchants, so screen and storage match.
								loadOfflineOffers();
								setListVouchers(ApplicationContext
										.getInstance().getOffersDownloaded());
							} else {
								setFillerNoWallet();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							dismissProgressDialog();
							String exceptionType = ErrorHandler.analyzeError(
									mAnalyticsHelper, ActMyWallet.this, error,
									"GET - /user/wallet", null, null, 0);
							// On failure the stored wallet is still shown; the filler below
							// replaces it only when nothing could be listed.
							loadOfflineOffers();
							setListVouchers(ApplicationContext.getInstance()
									.getOffersDownloaded());

							// An adapter with no items, or none at all, gets a failure filler:
							// "NoConnectionError" picks the no-network one, any other error the
							// timeout one. This overrides the empty-wallet filler setListVouchers
							// may have set.
							if (listAdapter != null) {
								if (listAdapter.getCount() < 1) {
									if (exceptionType
											.equals("NoConnectionError")) {
										setFillerNoNetwork();
									} else {
										setFillerTimeout();
									}
								}
							} else {
								if (exceptionType
										.equals("NoConnectionError")) {
									setFillerNoNetwork();
								} else {
									setFillerTimeout();
								}
							}
						}
					}
				});
		cmd.setTag(TAG);
		// No cached response is used, so every sync asks the server for the current wallet.
		cmd.setShouldCache(false);
		cmd.execute();
	}

	/**
	 * Remove offers from the list of vouchers of the user cloud
	 * 
	 * @param ids
	 *            		List of offers ids.
	 */
	private void executeDeleteOffer(final List<Integer> ids) {
		message = getString(R.string.ActMyCloudWallet_dlg_removingOffer);
		showProgressDialog();

		CmdRemoveSaveOffer cmd = new CmdRemoveSaveOffer(Settings.server_type,
				Settings.login_cookie, ApplicationContext.getInstance()
						.getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude(), ids,
				ApplicationContext.getInstance().getUUID());
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseRemoveOfferSave>>() {
			@Override
			public void onResponse(
					ResponseWrapper<ResponseRemoveOfferSave> response) {
				if (!isFinishing()) {
					dismissProgressDialog();
					L.d("ActSingleOffer", "CmdRemoveSaveOffer",
							"Remove save offer");
					// Local rows are removed only when the server reports the removal; otherwise
					// the list is left unchanged and an error is shown.
					if (response.getResponse().removed) {
						DBAdapter.getInstance(ActMyWallet.this).open();
						for (int i = 0; i < ids.size(); i++) {
							// Merchants are looked up in the adapter before
							// listAdapter.removeItems runs further down.
							Merchant merchant = listAdapter
									.getMerchantById(ids.get(i));
							DBAdapter.getInstance(ActMyWallet.this).removeFav(
									merchant.getOffersInfo()[0].getId(),
									Settings.token);
							if (ApplicationContext.getInstance()
									.getOffersDownloaded() != null) {
								// Also removed from the shared list so that a later
								// setListVouchers on it does not bring them back.
								ApplicationContext.getInstance()
										.getOffersDownloaded()
										.remove(merchant);
							}
						}
						DBAdapter.getInstance(ActMyWallet.this).close();
						listAdapter.removeItems(ids);
						// Counts items after the removal; an emptied list switches to the
						// empty-wallet filler.
						if (listView.getAdapter().getItemCount() < 1) {
							setFillerNoWallet();
						}
						setReturnData(1);
					} else {
						Alerts.displayError(ActMyWallet.this,
								R.string.ActSingleOffer_toast_generalError);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					dismissProgressDialog();
					String exceptionType = ErrorHandler.analyzeError(
							mAnalyticsHelper, ActMyWallet.this, error,
							"DELETE - /user/wallet", null, null, 0);
					// A general error is shown for every failure except "NoConnectionError"; the
					// local wallet is unchanged either way.
					if (!exceptionType.equals("NoConnectionError")) {
						Alerts.displayError(ActMyWallet.this,
								R.string.ActSingleOffer_toast_generalError);
					}
				}
			}
		});
		cmd.setTag(TAG);
		cmd.execute();
	}

	/**
	 * Executes command CmdUserRedeemOffer. Request that the system make the
	 * offer redemption.
	 * 
	 * @param token
	 *            		Token of the pending redemption.
	 * @param offerRedemption
	 *            		Offer information needed for register redemption action.
	 */
	private void executeRedeemOffer(final String token,
			final OfferRedemption offerRedemption) {
		// Only the message is set here; no progress dialog is shown for redemption requests.
		message = getString(R.string.ActMyCloudWallet_dlg_checkingOfferStatus);

		CmdUserRedeemOffer cmd = new CmdUserRedeemOffer(Settings.server_type,
				Settings.login_cookie, ApplicationContext.getInstance()
						.getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude(),
				offerRedemption.getLatitude(), offerRedemption.getLongitude(),
				offerRedemption.getOfferId(), offerRedemption.branchId,
				offerRedemption.getRedemptionDate(), ApplicationContext
						.getInstance().getUUID());
		cmd.setListeners(
				new Response.Listener<ResponseWrapper<ResponseUserRedeemOffer>>() {
					@Override
					public void onResponse(
							ResponseWrapper<ResponseUserRedeemOffer> response) {
						if (!isFinishing()) {
							L.d(TAG, "Handler", "Info from server redeemd offer");
							// Success and failure both count down, so one failed redemption does
							// not block the sync. Only a success removes the token from the
							// database, so a failed one is sent again on the next check.
							redeemCount--;
							if (redeemCount <= 0) {
								executeSynchronizeCloud();
							}
							DBAdapter.getInstance(ActMyWallet.this).open();
							DBAdapter.getInstance(ActMyWallet.this)
									.removeRedeemd(token);
							DBAdapter.getInstance(ActMyWallet.this).close();
							setReturnData(1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							redeemCount--;
							if (redeemCount <= 0) {
								executeSynchronizeCloud();
							}
						}
					}
				});
		cmd.setTag(TAG);
		cmd.execute();
	}

	/**
	 * Executes command CmdOfferDetails and opens the offer.
	 * 
	 * @param selectedMerchat
	 *            		Merchant object that contains basic details.
	 * @param view
	 *            		View selected from the list to initiate activity with transition.
	 */
	private void getOfferDetails(final Merchant selectedMerchat, final View view) {
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
		showProgressDialog();

		// Details are requested by the id of the merchant's first offer.
		CmdOfferDetails cmdOfferDetails = new CmdOfferDetails(
				Settings.server_type, Settings.login_cookie, ApplicationContext
						.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				selectedMerchat.getFirstId(), null, ApplicationContext
						.getInstance().getUUID());
		cmdOfferDetails
				.setListeners(
						new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {
							@Override
							public void onResponse(
									ResponseWrapper<ResponseOfferDetails> response) {
								if (!isFinishing()) {
									dismissProgressDialog();
									merchant = response.getResponse().merchant;
									// A response without a merchant falls back to the merchant
									// from the list, so the offer still opens.
									if (merchant == null) {
										merchant = selectedMerchat;
									}
									if (merchant != null) {
										startSingleActivity(view);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (!isFinishing()) {
									dismissProgressDialog();
									// On error the offer opens with the basic details already held
									// by the list item.
									merchant = selectedMerchat;
									startSingleActivity(view);
								}
							}
						});
		cmdOfferDetails.setTag(TAG);
		cmdOfferDetails.execute();
	}

	/**
	 * Set filler view.
	 */
	private void setFillerNoWallet() {
		// Shows the filler with setup(3) and hides the list; the two other filler methods differ
		// only in the value passed.
		filler.setup(3);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	/**
	 * Set filler view.
	 */
	private void setFillerTimeout() {
		filler.setup(7);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	/**
	 * Set filler view.
	 */
	private void setFillerNoNetwork() {
		filler.setup(5);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	/**
	 * Launch ActSingleOffer
	 */
	private void startSingleActivity(View view) {
		String VOtype = "";
		// The first offer decides the type: online codes get
		// "OnlineCode,OnlineDeal,OnlineSale,OnlineReward", anything else gets "InStoreMobile".
		if (merchant.getFirstOffer().isOnlineCode()) {
			// Si es un voucher OnlineCode, OnlineDeal, OnlineSale, etc...
			VOtype = "OnlineCode,OnlineDeal,OnlineSale,OnlineReward";
		} else {
			// Si es InStoreMobile
			VOtype = "InStoreMobile";
		}
		Intent actSingleOffer = new Intent(this, ActSingleOffer.class);
		actSingleOffer.putExtra("Merchant", merchant);
		actSingleOffer.putExtra("Channel_id", 4);
		actSingleOffer.putExtra("From_wallet", true);
		actSingleOffer.putExtra("Offer_type", VOtype);
		actSingleOffer.putExtra("Offer_id", merchant.getFirstId());
		// Branch_id is added only when the merchant has at least one branch; otherwise the extra
		// is absent.
		if (merchant.getTotalBranches() > 0) {
			actSingleOffer.putExtra("Branch_id", merchant.getFirstBranchId());
		}
		// With a view, a shared-element transition named "logo" animates from the tapped item;
		// without one a plain launch is used.
		if (view != null) {
			startActivityForResult(
					actSingleOffer,
					10,
					ActivityOptionsCompat.makeSceneTransitionAnimation(this,
							view, "logo").toBundle());
		} else {
			// Request code 10 is the only one onActivityResult acts on.
			startActivityForResult(actSingleOffer, 10);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("ActMyWallet", "OnActivityResult",
				"Volvemos de otra actividad RequestCode = " + requestCode
						+ " ResultCode = " + resultCode);
		if (requestCode == 10) {
			L.d("ActMyWallet", "OnActivityResult",
					"I came from ActFinish " + resultCode);
			switch (resultCode) {
			// RESULT_OK and 1 both remove redeemed offers from storage, refresh the shared list,
			// set result 1 and close the wallet.
			case android.app.Activity.RESULT_OK:
			case 1:
				if (data != null) {
					L.d("ActMyWallet",
							"OnActivityResult",
							"HE USADO EL VOUCHER OFFER ID = "
									+ data.getIntExtra("Offer_id", -1));
				}
				getRedeemdOffers();
				loadOfflineOffers();

				setReturnData(1);
				finish();
				break;
			// Codes 100 and 2 reload through initWallet, which contacts the server only when the
			// stored wallet is empty.
			case 100:
			case 2:
				initWallet();
				break;
			}
		}
	}

	/**
	 * Set return data after activity been finished.
	 */
	private void setReturnData(int value) {
		setResult(value);
	}

	/* (non-Javadoc)
	 * @see com.jalritix.android.list.AdapterSavedOffers.RecyclerViewClickListener#itemClicked(int, android.view.View)
	 */
	@Override
	public void itemClicked(int position, View view) {
		// The position is resolved through the adapter, so it must refer to the list the adapter
		// currently holds.
		Merchant merchant = listAdapter.getItem(position);
		getOfferDetails(merchant, view);
	}

	/* (non-Javadoc)
	 * @see com.jalritix.android.list.AdapterSavedOffers.RecyclerViewClickListener#multichoiceStatus()
	 */
	@Override
	public void multichoiceStatus() {
		// The callback adds the delete item and records mActionMode when the mode is created.
		startSupportActionMode(mActionModeCallback);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets RESULT_OK on back, replacing any result 1 set earlier by a delete or
			// redemption.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.activity_no_move,
					R.anim.activity_to_leftt);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
