/*
 * Shows the user's saved voucher wallet as a list backed by the local database and kept in step
 * with a server. On the first resume it loads the stored offers into ApplicationContext. If there
 * are any it lists them; otherwise it sends pending redemptions and then synchronizes, or
 * synchronizes straight away. Each server call is a command run through executeCommandInThread and
 * tagged with a what code (130 sync, 140 delete, 100 branches, 270 redeem). The handler from
 * createHandler picks the reply branch by that code. Every database access opens and closes the
 * shared DBAdapter around its own work.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.core.commands.CmdOferRedeemMany;
import com.android.core.commands.CmdOfferMultiDeCloud;
import com.android.core.commands.CmdSynchronizeCloud;
import com.android.core.commands.CmdVenueBranchesWithLocation;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferMedia;
import com.android.core.items.OfferRedemption;
import com.android.core.responses.RspSynchronizeCloud;
import com.android.core.responses.RspVenueBranchesWithLocation;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.ListAdapterVoucherWallet;
import com.jalritix.android.list.ListItemVoucherWallet;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.Filler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends VCCommandActivitySlider, which supplies rowVouchers, res, message, languageCode,
 * executeCommandInThread and dismissProgressDialog. None of these are declared here.
 */
public class ActMyCloudWallet extends VCCommandActivitySlider{

	/**
	 * Set to false after the first onResume, so the wallet is loaded once per instance and not
	 * again when the user returns from another screen.
	 */
	private boolean firstTime = true;
	/**
	 * Each filler method replaces this with a new, empty adapter, so it is null only before the
	 * first listing or filler.
	 */
	private ListAdapterVoucherWallet listAdapter;
	private ListView listView;
	/**
	 * The offer the user tapped. It is set before executeVenueBranches and read again when the
	 * branches reply arrives and in startSingleActivity.
	 */
	private MultipleOffers multipleOffer;
	private Filler filler;
	
	// ======================
	// == Activity Life ==
	// ======================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		customizeActionBar(false,false,true,R.string.nav_vouchers);
		setContentView(R.layout.act_my_cloud_wallet);
		
		// Highlights the vouchers row in the slide menu as the current screen.
		rowVouchers.setBackgroundResource(R.drawable.nav_row_selected);
		rowVouchers.setOnClickListener(onClickListenerToggle);
		
		// Views must be looked up before the listeners and the list code use listView and filler.
		initViews();
		initListeners();
		init();
	}//onCreate
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		DBAdapter.clean();
		
		BaseUtils.unbindReferences(this, R.id.ActMyCloudWallet_root);
	}//onDestroy

	@Override
	public void onResume(){
		super.onResume();

		// Only the first resume starts the load; later resumes keep whatever the list already
		// shows.
		if (firstTime)
			initWallet();

		firstTime = false;
	}//onResume
	
	// ======================
	// == Init:UI ==
	// ======================
	private void initViews(){
		listView = (ListView)findViewById(R.id.venues_list_wallet);
		filler = (Filler)findViewById(R.id.ActMyCloudWallet_filler);
	}
	
	private void initListeners(){
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(res.getString(R.string.ActMyCloudWallet_menu_options));
				menu.add(0,0,0,res.getString(R.string.ActMyCloudWallet_menu_removeFromWallet));
			}//onCreateContextMenu
		});
	}//initListeners
	
	// ======================
	// == Init:Voucher wallet ==
	// ======================
	private void init(){
		// A new image cache is created only when ApplicationContext allows it.
		if(ApplicationContext.getInstance().canUseImageCache()){
			ApplicationContext.getInstance().newImageCache(this);
		}
		
		// Logs a click for this screen with the current settings and location; apart from this
		// screen's constant, the item and id values are zero.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.CLICK_ITEM,
									 				   ClicksManager.MYCLOUDWALLET, 
				 		    						   0L, 
				 		    						   0,
				 		    						   Settings.category,
											     	   Settings.channel,
				 		    					       Settings.radius, 
				 		    					       Settings.city_id,
				 		    					       0, 
				 		    					       ApplicationContext.getInstance().getCurrentLatitude(),
				 		    					       ApplicationContext.getInstance().getCurrentLongitude()));
	}//init
	
	/**
	 * Local stored offers win: only a missing or empty local list leads to a server round trip.
	 * The round trip starts with pending redemptions, or with a sync when there are none.
	 */
	private void initWallet(){
		// Cargamos en el objeto manager, las ofertas que han sido descargadas
		loadOfflineOffers();
		
        if (ApplicationContext.getInstance().getOffersDownloaded() != null){
		    if (ApplicationContext.getInstance().getOffersDownloaded().size() > 0)
			    setListVouchers(ApplicationContext.getInstance().getOffersDownloaded());
		    else
		    	checkOffersToRedeemd();
	    } else
		    checkOffersToRedeemd();
	}//initWallet
	
	/**
	 * For each stored token, sends all of that token's OfferRedemption rows as one redeem command.
	 * Each reply (270) then starts a sync. With no tokens it syncs directly. For example, two
	 * tokens give two redeem commands, and later two syncs.
	 */
	private void checkOffersToRedeemd(){
    	L.d("ActMyCloudWallet", "checkOffersToRedeemd", "Check pending redemptions");
    	DBAdapter.getInstance(this).open();
		ArrayList<String> tokens = DBAdapter.getInstance(this).getAllTokens();
		if(tokens.size() > 0) {
			for(int i = 0; i < tokens.size(); i++){
				ArrayList<OfferRedemption> offers = DBAdapter.getInstance(this).getAllOffersToReedem(tokens.get(i));
				OfferRedemption[] offersToSend = new OfferRedemption[offers.size()];
				for(int j = 0; j < offersToSend.length; j++) {
					offers.get(j).showInfo();
					offersToSend[j] = offers.get(j);
				}
				executeRedeemOffer(tokens.get(i),offersToSend);
			}
		}else
			executeSynchronizeCloud();
		// The database closes after the commands are queued, not after they finish, because each
		// command runs in a thread.
		DBAdapter.getInstance(this).close();
    }//checkOffersToRedeemd
    
    /**
     * Deletes from the local favourites every offer the database reports as redeemed for the
     * current token. Each offer is keyed by the id of its first offer info.
     */
    private void getRedeemdOffers(){
    	L.d("ActMyCloudWallet", "Init", "RedeemdOffers");
    	DBAdapter.getInstance(this).open();
    	ArrayList<MultipleOffers> offersRedeemd = DBAdapter.getInstance(this).favLoadAllRedeemded(Settings.token);
		for(int i = 0; i < offersRedeemd.size(); i++){
			DBAdapter.getInstance(this).removeFav(offersRedeemd.get(i).getOffersInfo()[0].getId(), Settings.token);
		}
		DBAdapter.getInstance(this).close();
    }//getRedeemdOffers

	// ======================
	// == loadOfflineOffers ==
	// ======================
	private void loadOfflineOffers(){
		DBAdapter.getInstance(this).open();
		ApplicationContext.getInstance().setOffersDownloaded(DBAdapter.getInstance(this).favLoadAll(Settings.token));
		DBAdapter.getInstance(this).close();
	}//loadOfflineOffers
	
	// ======================
	// == setListVouchers ==
	// ======================
	private void setListVouchers(ArrayList<MultipleOffers> downloadOffers){
		ListItemVoucherWallet item;

		if (downloadOffers != null){
			if (downloadOffers.size() > 0){

				if (listAdapter == null){

					listAdapter = new ListAdapterVoucherWallet(this);
					listAdapter.setHandler(smallHandler);
					for (int x = 0; x < downloadOffers.size(); x++){
						item = new ListItemVoucherWallet(this, downloadOffers.get(x));
						listAdapter.addItemStandar(item);
					}
					
					listView.setFocusable(false);
					listView.setOnItemClickListener(onItemClickListener);
					listView.setAdapter(listAdapter);
				} else {
					listAdapter.resetAdapter();
					listAdapter.setHandler(smallHandler); 
					for (int x = 0; x < downloadOffers.size(); x++){
						item = new ListItemVoucherWallet(this, downloadOffers.get(x));
						listAdapter.addItemStandar(item);
					}
					
					listView.setFocusable(false);
					listView.setOnItemClickListener(onItemClickListener);
					listView.setAdapter(listAdapter);
				}

				// The list and the filler are shown one at a time; every path here sets both.
				listView.setVisibility(View.VISIBLE);
				filler.setVisibility(View.GONE);
			} else {
				setFillerNoWallet();
			}
		} else {
			setFillerNoWallet();
		}
	}//setListVouchers
	
	// ============================
	// == Delete offer from wallet == 
	// ============================
	private void deleteOfferFromWallet(final int aPosition){
		ListItemVoucherWallet listItem = (ListItemVoucherWallet)listView.getAdapter().getItem(aPosition);
		MultipleOffers offer = listItem.getVenue();
		long[]ids = {offer.getOffersInfo()[0].getOfferDownloadId()};
		executeDeleteOffer(ids,aPosition);
	}//deleteOfferFromWallet
	
	// ======================
	// == downloadMedias ==
	// ======================
	private void downloadMedias(OfferMedia[] medias){
		// Media of type 43 are skipped. Other media are downloaded only when the image cache has
		// nothing for their absolute path. Finished downloads report back to smallHandler.
		for(int i = 0; i < medias.length; i++){
			if(medias[i].getType()!= 43){
				//Miramos si esta ya en cache.
				try {
					if(ApplicationContext.getInstance().getImgCache(this).getImg(medias[i].getAbsoluteMediaPath()) == null){
						Utils.downloadImage(null,medias[i].getAbsoluteMediaPath(), null,null, smallHandler,0,this,0,medias[i].getType());
					}
				} catch (IOException e) {
					e.printStackTrace();
					BugSenseHandler.sendExceptionMessage("MYWALLET", null, e);
				} catch (OutOfMemoryError err) {
					
				}
			}
		}
	}//downloadMedias
	
	// ==================
	// == Menu options ==
	// ==================
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflates the wallet menu, which holds the sync action handled below.
		getSupportMenuInflater().inflate(R.layout.menu_mycloud, menu);
		return (true);
	}//onCreateOptionsMenu
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Home opens or closes the slide menu, and menuSync forces a server sync. Any other item
		// goes to the superclass, and its return value is passed through.
		switch (item.getItemId()){
		case (android.R.id.home):
			super.toggle();
			break;
		case (R.id.menuSync):
			executeSynchronizeCloud();
			break;
		default:
			return (super.onOptionsItemSelected(item));
		}

		return (true);
	}//onOptionsItemSelected
	
	// ======================
	// == Executes ==
	// ======================
	private void executeSynchronizeCloud(){	
		// message is set before each command, so the shared field carries the text for the command
		// being run.
		message = getString(R.string.ActMyCloudWallet_dlg_downloadingOffers);
		CmdSynchronizeCloud cmdSync = new CmdSynchronizeCloud(ApplicationContext.getInstance().getSessionID(), 
															  Settings.token,
															  ApplicationContext.getInstance().getCurrentLatitude(),
															  ApplicationContext.getInstance().getCurrentLongitude(),
															  RADIUS,
															  0,
															  Integer.MAX_VALUE,
															  4098,
															  Settings.city_id,
															  languageCode,
															  ApplicationContext.getInstance().getCurrentCountryId(),
															  Settings.unit);
		// What 130 sends the reply to the sync branch of the handler from createHandler.
		cmdSync.setWhat(130);
		executeCommandInThread(cmdSync);
	}//executeSynchronizeCloud
	
	private void executeDeleteOffer(long[]ids,int aPosition){
		message = getString(R.string.ActMyCloudWallet_dlg_removingOffer);
		CmdOfferMultiDeCloud cmdDelete = new CmdOfferMultiDeCloud(ApplicationContext.getInstance().getSessionID(), 
																  Settings.token,
																  ids,
																  null,
																  languageCode,
																  aPosition,
																  ApplicationContext.getInstance().getCurrentCountryId());
		// What 140 sends the reply to the delete branch.
		cmdDelete.setWhat(140);
		executeCommandInThread(cmdDelete);
	}//executeDeleteOffer
	
	private void executeRedeemOffer(String token,OfferRedemption[] redeemdOffers){
		message = getString(R.string.ActMyCloudWallet_dlg_checkingOfferStatus);
		CmdOferRedeemMany cmd = new CmdOferRedeemMany(ApplicationContext.getInstance().getSessionID(),
											 	      token,
											 	      redeemdOffers,
											 	      languageCode,
											 	      ApplicationContext.getInstance().getCurrentCountryId());
		// What 270 sends the reply to the redeem branch, which always starts a sync.
		cmd.setWhat(270);
		executeCommandInThread(cmd);
	}//executeRedeemOffer
	
	private void executeVenueBranches(){
		// Reuses the branch-update text from the map screen's resources.
		message = res.getString(R.string.ActMap_dlg_updatingBranches);
		CmdVenueBranchesWithLocation cmd = new CmdVenueBranchesWithLocation(ApplicationContext.getInstance().getSessionID(),
				 														    Settings.token,
				 														    multipleOffer.getFirstId(),
				 														    0,
				 														   10,
				 														   ApplicationContext.getInstance().getCurrentLatitude(),
											        					   ApplicationContext.getInstance().getCurrentLongitude(),
											        					   Settings.radius,
											        					   Settings.city_id,
											        					   languageCode,
											        					   ApplicationContext.getInstance().getCurrentCountryId(),
											        					   Settings.unit);
		// What 100 sends the reply to the branches branch, which opens the offer screen on success
		// or failure.
		cmd.setWhat(100);
		executeCommandInThread(cmd);
	}//executeVenueBranches
	
	// ======================
	// == Filler ==
	// ======================
	private void setFillerNoWallet(){
		// An empty adapter replaces the old one, so no stale rows remain behind the filler. The
		// three filler methods differ only in the code given to filler.setup.
		listAdapter = new ListAdapterVoucherWallet(this);
		listView.setAdapter(listAdapter);
		filler.setup(3, null);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}//setFillerNoWallet
	
	private void setFillerTimeout(){
		listAdapter = new ListAdapterVoucherWallet(this);
		listView.setAdapter(listAdapter);
		filler.setup(7, null);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}//setFillerTimeout
	
	private void setFillerNoNetwork(){
		listAdapter = new ListAdapterVoucherWallet(this);
		listView.setAdapter(listAdapter);
		filler.setup(5, null);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}//setFillerNoNetwork
	
	/**
	 * Passes the chosen offer, its first branch id only when it has branches, and a wallet flag.
	 * Request code 10 is the one onActivityResult checks for.
	 */
	private void startSingleActivity(){
		Intent singleOfferIntent = new Intent(this,ActSingleOffer.class);
		
		multipleOffer.showInfo();
		//Enviamos el multiple offer
		singleOfferIntent.putExtra("SingleOffer", multipleOffer);
		//Enviamos un branch (inicial) 
		if(multipleOffer.getTotalBranches() > 0)
			singleOfferIntent.putExtra("branch", multipleOffer.getFirstBranchId());
		
		singleOfferIntent.putExtra("wallet", true);
		singleOfferIntent.putExtra("ChannelID",4);  
		startActivityForResult(singleOfferIntent,10);
	}//startSingleActivity
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d("ActMyCloudWallet", "OnActivityResult", "Volvemos de otra actividad RequestCode = " + requestCode + " ResultCode = " + resultCode);
		switch (requestCode){
		case (10):
			L.d("ActMyCloudWallet", "OnActivityResult", "I came from ActFinish " + resultCode);
			switch (resultCode){
			case (RESULT_OK):
			case (1):
				if (data != null){
					int offerID = data.getIntExtra("offerID", -1);
					L.d("ActMyCloudWallet", "OnActivityResult", "HE USADO EL VOUCHER OFFER ID = " + offerID);
				}
				
				getRedeemdOffers();
				loadOfflineOffers();
				setReturnData(1);
				finish();
				
				break;
			}

			break;
		}
	}//onActivityResult
	
	/**
	 * Result 1 is how this screen reports that the wallet changed, after a redemption, a delete or
	 * a redeem reply.
	 */
	private void setReturnData(int result){
    	setResult(result);
	}//setReturnData
	
	// ======================
	// == Context menu options ==
	// ======================
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();

		boolean result = true;
		switch (aItem.getItemId()) {
		case 0:
			deleteOfferFromWallet(menuInfo.position);
			break;
		default:
			result = false;
			break;
		}

		return (result);
	}//onContextItemSelected
	
	// ======================
	// == Listeners ==
	// ======================
	AdapterView.OnItemClickListener	onItemClickListener	= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(((ListItemVoucherWallet)listAdapter.getItem(position)).hasExpire()){
				Utils.showToast(ActMyCloudWallet.this, getString(R.string.ActMyCloudWallet_toast_offerExpired));
				//Lanzamos borrado de oferta caducada
				deleteOfferFromWallet(position);
			}else{
				multipleOffer = ((ListItemVoucherWallet)listAdapter.getItem(position)).getVenue();
				executeVenueBranches();
			}
		}//onItemClick
	};
	
	// ======================
	// == SmallHandler ==
	// ======================
	private static final int RADIUS = 15;
	/**
	 * Handles what 1 from image downloads, where arg1 is the row position, and what 240, which
	 * rechecks pending redemptions.
	 */
	private final Handler smallHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Messages that arrive while the activity is finishing are dropped, so no views are
			// touched during teardown.
			if (isFinishing()) {
				L.d("ActMyCloudWallet", "Handler", "APP IS CLOSING");
				return;
			}
			switch (msg.what){
			case (1):
				int position = msg.arg1;
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();

				// Compruebo si tengo justo un elemento visible que ha sido descargado.
				if ((position >= first) && (position <= last)){
					listAdapter.notifyObservers();
				}
				break;
			case (240):
				checkOffersToRedeemd();
				break;
			}
		}//handleMessage
	};//smallHandler
	
	/**
	 * Lets other objects post download or recheck messages to smallHandler.
	 */
	public Handler getHandler(){
		return smallHandler;
	}
	
	@Override
	protected Handler createHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg){
				L.d("ActMyCloudWallet", "Handler", "New message: WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
				if (isFinishing()) {
					L.d("ActMyCloudWallet", "Handler", "APP IS CLOSING");
					return;
				}

				dismissProgressDialog();

				switch (msg.what){
				case (130):
					switch (msg.arg1){
					// A failed sync shows the no-wallet filler, even when local offers exist.
					case (-1):
						L.d("ActMyCloudWallet", "Handler", "ERROR");
						com.android.core.items.Error error = (com.android.core.items.Error)msg.obj;
						
						if(error!=null){
							L.d("ActMyCloudWallet", "Handler", "The error is: " + error.getErrorMessage());
						}
					    
					    //Mostramos listado vacio
					    setFillerNoWallet();
						break;
					case (1):
						// A successful sync clears this token's local favourites and inserts the
						// server's list, fetching media for each offer info. It then reloads and
						// redraws. A null offers array leaves the database untouched but still
						// redraws from it.
						if (((RspSynchronizeCloud)msg.obj) != null){
							MultipleOffers[] offers = ((RspSynchronizeCloud)msg.obj).getOffers();
							if (offers != null){
								DBAdapter.getInstance(ActMyCloudWallet.this).open();
								DBAdapter.getInstance(ActMyCloudWallet.this).removeFavUser(Settings.token);
								for (int i = 0; i < offers.length; i++){
									DBAdapter.getInstance(ActMyCloudWallet.this).favInsert(offers[i],Settings.token);
									for (int x = 0; x < offers[i].getOffersInfo().length; x++){
										if (offers[i].getOffersInfo()[x].getMedias()!=null){
											downloadMedias(offers[i].getOffersInfo()[x].getMedias());
										}
									}
								}
								DBAdapter.getInstance(ActMyCloudWallet.this).close();
							}
							
							loadOfflineOffers();
							setListVouchers(ApplicationContext.getInstance().getOffersDownloaded());
						}
						break;
					}
					break;
				case (140):
					switch (msg.arg1) {
						case (1):
							L.d("ActMyCloudWallet", "Handler", "Oferta borrada de la nube con exito");
							// msg.obj holds the position handed to CmdOfferMultiDeCloud, so this
							// is the same row the user picked.
							ListItemVoucherWallet listItem = (ListItemVoucherWallet) listView.getAdapter().getItem((Integer)msg.obj);
							MultipleOffers offer = listItem.getVenue();
							
							DBAdapter.getInstance(ActMyCloudWallet.this).open();
							DBAdapter.getInstance(ActMyCloudWallet.this).removeFav(offer.getOffersInfo()[0].getId(),Settings.token);
							DBAdapter.getInstance(ActMyCloudWallet.this).close();
							
							// The offer leaves the database, the shared list and the adapter. When
							// the adapter then has no rows left, the filler replaces the list.
							ApplicationContext.getInstance().getOffersDownloaded().remove(offer);
							((ListAdapterVoucherWallet) listView.getAdapter()).removeItemStandar((Integer)msg.obj);
							
							if (listView.getAdapter().getCount() < 1){
			  					setFillerNoWallet();
							}
							
							setReturnData(1);
							break;
						// A failed delete is only logged, and the row stays in place.
						case (-1):
							L.d("ActMyCloudWallet", "Handler", "Error al borrar oferta de la nube");
							break;
					}
					break;
				case (100):
					switch (msg.arg1) {
					case (1):
						L.d("ActMyCloudWallet", "Handler","We got the branches information");
						// Branches are attached to the first offer before opening it. The -1 case
						// opens the offer anyway, without branch data.
						multipleOffer.getFirstOffer().setBranches(((RspVenueBranchesWithLocation)msg.obj).getBranchList());
						multipleOffer.getFirstOffer().setTotalBranches(((RspVenueBranchesWithLocation)msg.obj).getTotalBranches());
						startSingleActivity();
						break;
					case (-1):
						startSingleActivity();
						break;	
					}
					break;
				case (270):
					L.d("ActMyCloudWallet", "Handler", "Info from server redeemd offer");
					// A sync starts whatever the redeem result. On success msg.obj is the token,
					// whose stored redemptions are then removed.
					executeSynchronizeCloud();
					switch (msg.arg1) {
						case (1):
							L.d("ActMyCloudWallet", "Handler", "OFFERS redeemd ******-----***** TOKEN " + msg.obj);
							DBAdapter.getInstance(ActMyCloudWallet.this).open();
							DBAdapter.getInstance(ActMyCloudWallet.this).removeRedeemd(msg.obj.toString());
							DBAdapter.getInstance(ActMyCloudWallet.this).close();
							setReturnData(1);
							break;
						case (-1):
							L.d("ActMyCloudWallet", "Handler", "Couldnt redeemd the offer");
							break;
					}
					break;
				case (3):
					// What 3 with arg1 -2 is a connection error, and arg2 holds the what of the
					// failed command. A failed sync falls back to local offers, and if none remain
					// chooses the no-network or timeout filler by connectivity. A failed branch
					// fetch still opens the offer, and any other failure shows a filler.
					if (msg.arg1 == -2){
						L.d("ActMyCloudWallet", "Handler", "ERROR DE CONEXION");
						if (msg.arg2 == 130){
							loadOfflineOffers();
							setListVouchers(ApplicationContext.getInstance().getOffersDownloaded());
							if (listAdapter != null){
								if (listAdapter.getCount() < 1){
									if (!BaseUtils.isOnline(ActMyCloudWallet.this))
										setFillerNoNetwork();
									else
										setFillerTimeout();
								}
							} else {
								if (!BaseUtils.isOnline(ActMyCloudWallet.this))
									setFillerNoNetwork();
								else
									setFillerTimeout();
							}
						} else if (msg.arg2 == 100)
							startSingleActivity();
						else{
						    if (!BaseUtils.isOnline(ActMyCloudWallet.this))
								setFillerNoNetwork();
							else
								setFillerTimeout();
						}
					}

					break;
				}//switch
			}
		};
	}
}
