/*
 * Shows the user's saved cloud coupons in an expandable list and lets them open, use or delete
 * them. The list comes from the app-wide downloaded-coupons list when it has entries; otherwise a
 * sync command fetches it from the server. Each server call runs through executeCommandInThread
 * with a "what" code: 130 for sync, 140 for delete and 100 for venue branches. The handler built
 * in createHandler receives the results, dismisses the progress dialog and dispatches on msg.what
 * and msg.arg1. A second handler, smallHandler, goes to the list adapter and image downloads to
 * refresh visible rows or trigger a resync.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import android.view.Menu;
import android.view.MenuItem;
import com.android.core.commands.CmdOfferMultiDeCloud;
import com.android.core.commands.CmdSynchronizeCloudCoupons;
import com.android.core.commands.CmdVenueBranchesWithLocation;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.items.Download;
import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferMedia;
import com.android.core.responses.RspSynchronizeCloudCoupons;
import com.android.core.responses.RspVenueBranchesWithLocation;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.ExpandingListAdapterCoupon;
import com.jalritix.android.list.ListItemVoucherWallet;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;
import com.jalritix.android.views.Filler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own listener for the use button and for group and child clicks in the expandable
 * list.
 */
public class ActMyCloudCoupons extends VCCommandActivitySlider implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{

	/********** Listas **********/
	private ExpandableListView listView;
	private ExpandingListAdapterCoupon listAdapter;
	private Filler filler;
	/**
	 * Radius sent only with the sync command; the branches request uses Settings.radius instead.
	 */
	private static final int RADIUS = 15;
	private Button bUse;
	/**
	 * Offer whose branches are being fetched. onGroupClick or onChildClick sets it before
	 * executeVenueBranches, and it is read again when the branches result arrives and in
	 * startSingleActivity.
	 */
	private MultipleOffers multipleOffer;
	/********** Listas **********/
	private boolean firstTime = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeActionBar(false, false, true, R.string.nav_coupons);
		
		setContentView(R.layout.act_my_cloud_wallet_coupons);
		
		// rowCoupons is the navigation row for this screen; it is highlighted and wired to the
		// slider toggle listener.
		rowCoupons.setBackgroundResource(R.drawable.nav_row_selected);
		rowCoupons.setOnClickListener(onClickListenerToggle);
		
		// Views must be looked up before listeners are attached to them, and init needs bUse for
		// its typeface.
		initViews();
		initListeners();
		init();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases database state and view references held for this screen's root layout when the
		// activity goes away.
		DBAdapter.clean();
		BaseUtils.unbindReferences(this, R.id.ActMyCloudWalletCoupons_root);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The wallet loads only on the first resume. Later refreshes come from the sync menu item,
		// the 240 message or a return from the voucher screen (request 520).
		if(firstTime){
			initWallet();
		}
		firstTime = false;
		
	}
	
	public void initViews() {
		listView = (ExpandableListView) findViewById(R.id.ActMyCloudWalletCoupons_list_wallet);
		listView.setGroupIndicator(null);
		filler = (Filler) findViewById(R.id.ActMyCloudWallet_filler);
		
		bUse = (Button) findViewById(R.id.ActMyCloudWalletCoupons_btn_use);
	}
	
	public void initListeners() {
		bUse.setOnClickListener(this);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
	}

	public void init() {
		// The image cache is created here so that downloadMedias can look up and store thumbnails
		// later.
		if(ApplicationContext.getInstance().canUseImageCache()){
			ApplicationContext.getInstance().newImageCache(this);
		}
		
		Typeface font = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		bUse.setTypeface(font);
		
		// Records a click event for opening this screen, tagged with the current settings and
		// location.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.CLICK_ITEM, ClicksManager.MY_CLOUD_COUPONS, 0L, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
	}
	
	private void initWallet() {
		// A null list and an empty list both trigger a server sync. A non-empty list is shown
		// straight from memory with no network call.
		if(ApplicationContext.getInstance().getCouponsDownloaded()!=null){
			if(ApplicationContext.getInstance().getCouponsDownloaded().size()>0){
				setListVouchers(ApplicationContext.getInstance().getCouponsDownloaded());
			}else{
				executeSynchronizeCloud();
			}
		}else{
			executeSynchronizeCloud();
		}
	}
	
	/**
	 * Builds one ListItemVoucherWallet per offer, in list order. A null or empty list shows the
	 * no-coupons filler instead.
	 */
	private void setListVouchers(ArrayList<MultipleOffers> downloadOffers){
		L.d("ActMyWallet", "setListVouchers", "Create the list with offers");
		if(downloadOffers!=null){
			if(downloadOffers.size()>0){
				// The first build creates the adapter. Later builds reset and refill the existing
				// one, so old rows never mix with new ones.
				if(listAdapter==null){
					L.d("ActMyWallet", "ActivityResult","adapter is NULL");
					listAdapter = new ExpandingListAdapterCoupon(this);
					listAdapter.setHandler(smallHandler);
					/*
					 * Se añaden los items a la lista
					 */
					for(int i=0; i<downloadOffers.size(); i++){
						ListItemVoucherWallet item = new ListItemVoucherWallet(this, downloadOffers.get(i));				
						listAdapter.addItemStandar(item);
					}
					// Keeps the list from taking focus, so row and child clicks reach the
					// listeners set in initListeners.
					listView.setFocusable(false);
					listView.setAdapter(listAdapter);
				}else{
					L.d("ActMyWallet", "ActivityResult","adapter is not NULL");
					listAdapter.resetAdapter();
					listAdapter.setHandler(smallHandler);
					/*
					 * Se añaden los items a la lista
					 */
					for(int i=0; i<downloadOffers.size(); i++){
						ListItemVoucherWallet item = new ListItemVoucherWallet(this, downloadOffers.get(i));				
						listAdapter.addItemStandar(item);
					}
					listView.setFocusable(false);
					listView.setAdapter(listAdapter);
				}
				// Showing the list and hiding the filler undoes any earlier filler state, such as
				// a timeout.
				listView.setVisibility(View.VISIBLE);
				filler.setVisibility(View.GONE);
			}else{
				setFillerNoCoupons();
			}
			
		}else{
			setFillerNoCoupons();
		}
	}
	
	private void deleteOfferFromWallet(int parentPosition, int childPosition){
		
		/*
		 * Si el elemento padre está contraido, el indice del hijo es -1
		 * por esto se cambia a 0, puesto que el elemento padre tiene un hijo
		 * 
		 * Solo se guarda el idDonwload y el offerID
		 */
		int childPostionAux;
		if(childPosition == -1){
			childPostionAux = 0;
		}else{
			childPostionAux = childPosition;
		}
		
		// Only the first offer info of the group's MultipleOffers is used. For example, child 2 in
		// group 3 sends that offer's download id at index 2 and its offer id, each in a
		// one-element array.
		ListItemVoucherWallet listItem = listAdapter.getItem(parentPosition);
		
		MultipleOffers offer = listItem.getVenue();
		
		long[] downloadIds;
		long[] ids;
		
		downloadIds = new long[1];
		ids = new long[1];
			
		downloadIds[0] = offer.getOffersInfo()[0].getOfferDownloadId(childPostionAux);
		ids[0] = offer.getOffersInfo()[0].getId();
		
		// The group position goes with the command so the 140 result can find and remove the same
		// row.
		executeDeleteOffer(downloadIds, ids, parentPosition);
		
	}
	
	/**
	 * Requests each non-video media image that is not yet in the image cache. Download results are
	 * reported to smallHandler.
	 */
	private void downloadMedias(OfferMedia[] medias){
		
		for(int i=0; i<medias.length; i++){
			/*
			 * We are not going to download video thumbs
			 */
			if(medias[i].getType() != 43){
				try {
					if(ApplicationContext.getInstance().getImgCache(this).getImg(medias[i].getAbsoluteMediaPath())==null){
						Utils.downloadImage(null, medias[i].getAbsoluteMediaPath(), null, null, smallHandler, 0,this, 0, medias[i].getType());
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from the cache lookup is reported and the loop moves on to
					// the next media item.
					BugSenseHandler.sendExceptionMessage("MYWALLET", null, e);
				}catch(OutOfMemoryError e){
				}
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mycloud, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home toggles the sliding menu, menuSync forces a server resync, and any other item goes
		// to the superclass.
		switch (item.getItemId()) {
        
	        case android.R.id.home:
				toggle();
				break;
				
            case R.id.menuSync:
            	executeSynchronizeCloud();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	/**********							Methods to execute the WS							**********/
	
	private void executeSynchronizeCloud(){
		
		message = getString(R.string.ActMyCloudWallet_dlg_downloadingOffers);
											
		CmdSynchronizeCloudCoupons cmdSync = new CmdSynchronizeCloudCoupons(ApplicationContext.getInstance().getSessionID(), 
																Settings.token, 
																ApplicationContext.getInstance().getCurrentLatitude(),
																ApplicationContext.getInstance().getCurrentLongitude(),
																RADIUS, 
																0, 
																Integer.MAX_VALUE,
																32768,
																Settings.city_id,
																languageCode,
																ApplicationContext.getInstance().getCurrentCountryId(),
																Settings.unit);
		
		// The code 130 matches the sync branch in createHandler and the arg2 check in its
		// connection-error path.
		cmdSync.setWhat(130);
		executeCommandInThread(cmdSync);
	}
	
	private void executeDeleteOffer(long[] downloadID, long[] offerID, int position){
		
		message = getString(R.string.ActMyCloudWallet_dlg_removingOffer);
		CmdOfferMultiDeCloud cmdDelete = new CmdOfferMultiDeCloud(ApplicationContext.getInstance().getSessionID(), 
				  												Settings.token, 
				  												downloadID,
				  												offerID,
				  												languageCode, 
				  												position,
				  												ApplicationContext.getInstance().getCurrentCountryId());
		
		// The code 140 routes the result to the delete branch, where msg.obj carries the position
		// passed here.
		cmdDelete.setWhat(140);
		executeCommandInThread(cmdDelete);
	}
	
	private void executeVenueBranches(){
		
		message = res.getString(R.string.ActMap_dlg_updatingBranches);
		
		// multipleOffer must already be set by a click listener; only its first id is sent.
		int idVenue = multipleOffer.getFirstId();

		CmdVenueBranchesWithLocation cmd = new CmdVenueBranchesWithLocation(ApplicationContext.getInstance().getSessionID(), 
																Settings.token, 
																idVenue,
																0, 
																10,
																ApplicationContext.getInstance().getCurrentLatitude(),
																ApplicationContext.getInstance().getCurrentLongitude(),
																Settings.radius, 
																Settings.city_id, 
																languageCode,
																ApplicationContext.getInstance().getCurrentCountryId(),
																Settings.unit);
		// The code 100 sends the result to the branches branch. The same code in arg2 marks a
		// connection failure of this request.
		cmd.setWhat(100);
		executeCommandInThread(cmd);
	}
	
	/**********						Methods to execute the WS								**********/
	
	private void setFillerNoCoupons() {
		// Swapping in a new empty adapter makes getCount zero and clears old rows. The three
		// filler methods differ only in the code passed to filler.setup.
		listAdapter = new ExpandingListAdapterCoupon(this);
		listView.setAdapter(listAdapter);
		filler.setup(18);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}
	
	private void setFillerTimeout() {
		listAdapter = new ExpandingListAdapterCoupon(this);
		listView.setAdapter(listAdapter);
		filler.setup(7);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}
	
	private void setFillerNoNetwork() {
		listAdapter = new ExpandingListAdapterCoupon(this);
		listView.setAdapter(listAdapter);
		filler.setup(5);
		listView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Llama a una activity que muestra información precisa sobre la oferta
	 */
	private void startSingleActivity(){
		// Passes the whole MultipleOffers, the first branch id when there are branches, a wallet
		// flag and channel 4. onActivityResult takes no action for request code 10.
		Intent intent = new Intent(this, ActSingleOffer.class);
		multipleOffer.showInfo();
		
		
		/*
		 * Se pasa la información relativa al MultipleOffer con todos los datos
		 * necesarios para mostrar en una única oferta con download.
		 * 
		 * A partir de aquí se muestra la oferta completa.
		 */
		
		intent.putExtra("SingleOffer", multipleOffer);
		
		if(multipleOffer.getTotalBranches()>0){
			intent.putExtra("branch", multipleOffer.getFirstBranchId());
		}
		
		intent.putExtra("wallet", true);
		intent.putExtra("ChannelID", 4);
		
		startActivityForResult(intent, 10);
	}
	
	private void openVoucherCoupon(){
		
		if(listAdapter==null || listAdapter.getCount()<1){
			return;
		}
		
		// Logs a redemption click before the voucher screen opens.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.CLICK_ITEM, ClicksManager.COUPON_REDEMPTION, 0L, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
		
		Intent intent = new Intent(this, ActVoucherCoupon.class);
		
		// The use button always opens the first row's coupon, with the first download of that
		// row's first offer.
		ListItemVoucherWallet voucherCoupon = listAdapter.getItem(0);
		
		Download download = voucherCoupon.getVenue().getFirstOffer().getFirstDownload();
		
		intent.putExtra("Download", download);
		intent.putExtra("OfferId", voucherCoupon.getOfferId());
		
		startActivityForResult(intent, 520);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		L.d("ActMyCloudWallet", "OnActivityResult", "Com back from RequestCode = "+requestCode+" ResultCode = "+resultCode);
		
		// Only a return from the voucher screen (520) triggers a resync, because a redemption may
		// have changed the wallet.
		switch(requestCode){
		
					
				case 520:
					L.d("ActMyCloudWallet", "OnActivityResult", "Refresh wallet");
					executeSynchronizeCloud();
					break;
					
		}
	}
	
	/**
	 * The delete success path sets result 1 so the calling screen can tell the wallet changed.
	 */
	private void setReturnData(int result) {
		setResult(result);
	}
	
	/*
	 * FIN SECCIONES
	 */
	
	/*
	 *  Evento del menu contextual en caso de que se pulse y la oferta se borre
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
       
       boolean result = false;
       
       // The packed position is split into group and child. Child is -1 when the menu was opened
       // on a group row, which deleteOfferFromWallet maps to 0.
       ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) aItem.getMenuInfo();
       
       switch (aItem.getItemId()) {
    	
	       // Menu item id 0 is the delete action; any other id returns false so the event is not
	       // consumed.
	       case 0:
	    	   deleteOfferFromWallet(ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition), 
	    			   				 ExpandableListView.getPackedPositionChild(menuInfo.packedPosition));
	    	   result = true;       
       }
       
       return result;
	}
	
	/*
	 * LISTENERS
	 */
	/*
	 * Click en el boton de tocar o usar el cupon / voucher
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ActMyCloudWalletCoupons_btn_use:
				openVoucherCoupon();
				break;
			default:
				break;
		}
	}
	
	/*
	 * Pulsación sobre un elemento identificado como agrupación de una oferta
	 * 
	 * El click hará una llamada para obtener la sucursal y luego llamará a la activity 
	 * de ver datos de la sucursal
	 * 
	 * Sino está expandida, y si tiene un solo download, se hará la petición
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		
		boolean reset = true;
		
		// Returning true consumes the click, so the group stays collapsed. This happens only for a
		// collapsed group whose first offer has at most one download; branches are fetched
		// instead. For example, a collapsed group with 3 downloads returns false and expands
		// normally.
		if(!(listAdapter.getItem(groupPosition).isExpanded())){
			
			if(listAdapter.getItem(groupPosition).getVenue().getFirstOffer()!=null && listAdapter.getItem(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads()<=1){
				
				multipleOffer = listAdapter.getItem(groupPosition).getVenue();
				
				executeVenueBranches();
				
				
			}else{
				reset = false;
			}	
			
			
		}else{
			reset = false;
		}
		
		return reset;
		
	}
	
	/*
	 * Pulsación sobre un elemento hijo identificado con un download de una oferta
	 * 
	 * El click hará una llamada para obtener la sucursal y luego llamará a la activity 
	 * de ver datos de la sucursal
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// Every child of a group leads to the same venue's branches; childPosition is not used.
		multipleOffer = listAdapter.getItem(groupPosition).getVenue();
		
		executeVenueBranches();
		
		return false;
		
	}
	/*
	 * FIN LISTENERS
	 */
	
	public Handler getHandler(){
		// Lets other components send list-refresh or resync messages to this screen.
		return smallHandler;
	}
	
	/*
	 * This handler icomes from a nested class that send some messages o notifications to
	 * this activity. The list has to be updated
	 */
	private final Handler smallHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Messages that arrive while the activity is finishing are only logged.
			if (isFinishing() == false) {
				switch (msg.what) {
				
                    case 1:
                    	// arg1 is a group index, turned into its flat list position. The adapter
                    	// is refreshed only when that row is on screen; for example, with rows 4
                    	// to 9 visible, position 12 is skipped.
                    	int position = listView.getFlatListPosition(
                    			ExpandableListView.getPackedPositionForGroup(msg.arg1));
                    	
                    	int firstVisible = listView.getFirstVisiblePosition();
                    	int lastVisible = listView.getLastVisiblePosition();
                    	
                    	if((position >= firstVisible) && (position <= lastVisible)){
                    		listAdapter.notifyObservers();
                    	}
                    	
                    	break;
                    	
                    // Code 240 asks for a full server resync.
                    case 240:
                    	executeSynchronizeCloud();
                    	break;
           
                    default:
                    	
                    	break;
                    }

				
			} else {
				L.d("ActMyCloudWallet", "Handler",
						"APP IS CLOSING");
			}
		}
	};
	
	@Override
	protected Handler createHandler() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				L.d("ActMyCloudWallet", "Handler", "New message: WHAT "+msg.what+" ARG1: "+msg.arg1+" ARG2: "+msg.arg2);
				
				// The progress dialog is dismissed before any dispatch, so it closes for every
				// result, including errors.
				if( !isFinishing() ){
					dismissProgressDialog();
					switch (msg.what){
						case 3:
							// arg1 -2 marks a connection error, and arg2 holds the what code of
							// the command that failed.
							if(msg.arg1 == -2){
								L.d("ActMyCloudWallet", "Handler", "ERROR DE CONEXION");
								if(msg.arg2 == 130){
									// After a failed sync the cached coupons are shown if any
									// exist. If the adapter is null or empty, the no-network or
									// timeout filler is chosen based on BaseUtils.isOnline.
									setListVouchers(ApplicationContext.getInstance().getCouponsDownloaded());
									if(listAdapter!=null){
										if(listAdapter.getCount()<1){
											if(!BaseUtils.isOnline(ActMyCloudCoupons.this)){
												setFillerNoNetwork();
											}else{
												setFillerTimeout();
											}	
										}
									}else{
										if(!BaseUtils.isOnline(ActMyCloudCoupons.this)){
											setFillerNoNetwork();
										}else{
											setFillerTimeout();
										}	
									}
								}else if(msg.arg2 == 100){
									// If fetching branches fails, the offer screen still opens
									// with whatever branch data multipleOffer already holds.
									startSingleActivity();
								}else{
									// Any other failed command, such as a delete, replaces the
									// list with the no-network or timeout filler.
									if(!BaseUtils.isOnline(ActMyCloudCoupons.this)){
										setFillerNoNetwork();
									}else{
										setFillerTimeout();
									}
								}
							}

						break;
						case 100:
							switch (msg.arg1){
								case 1:
									L.d("ActMyCloudWallet", "Handler", "We got the branches information");

									// The branch list and total are stored on the first offer
									// before startSingleActivity reads the offer's branches.
									multipleOffer.getFirstOffer().setBranches(((RspVenueBranchesWithLocation)msg.obj).getBranchList());
									multipleOffer.getFirstOffer().setTotalBranches(((RspVenueBranchesWithLocation)msg.obj).getTotalBranches());
									/*
									 * Start the activity of data shop
									 */
									startSingleActivity();
									
									break;
								// A branches error still opens the offer screen, just without new
								// branch data.
								case -1:
									/*
									 * Start the activity of data shop
									 */
									startSingleActivity();
									
									break;
								default:
									break;
							}
			
						break;
					case 130:
			
						switch(msg.arg1){
						case 1:
							
							// A successful sync carries a RspSynchronizeCloudCoupons in msg.obj; a
							// null response leaves the screen unchanged.
							RspSynchronizeCloudCoupons synchro = (RspSynchronizeCloudCoupons) msg.obj;
							
							if(synchro != null){
								/*
								 * Debemos descargarnos la imagen del ícono
								 */
								MultipleOffers[] rspMultipleOffers;
								
								rspMultipleOffers = (MultipleOffers[]) synchro.getOffers();
								
								// Thumbnail downloads start for every offer info that has media,
								// before the list is built.
								for(int i=0; i<rspMultipleOffers.length; i++){
									for(int x=0; x<rspMultipleOffers[i].getOffersInfo().length; x++){
										
										if(rspMultipleOffers[i].getOffersInfo()[x].getMedias()!=null){
											
											downloadMedias(rspMultipleOffers[i].getOffersInfo()[x].getMedias());
										}
									}
								}
								
								// The synced offers replace the app-wide list, and the list is
								// built from that stored copy. onCreate and later syncs then see
								// the same data.
								ApplicationContext.getInstance().setCouponsDownloaded(rspMultipleOffers);
								setListVouchers(ApplicationContext.getInstance().getCouponsDownloaded());
							}
							
							break;
						// Any sync error shows the no-coupons filler, even if cached coupons were
						// on screen.
						case -1:
							L.d("ActMyCloudWallet", "Handler", "ERROR");
							com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
							if(error!=null){
								L.d("ActMyCloudWallet", "Handler", "The error is: "+error.getErrorMessage());
							}
							setFillerNoCoupons();
			
							break;
						}	
					break;
					case 140:
						switch (msg.arg1){
							case -1:
								// A failed delete is only logged; the row stays in the list.
								L.d("ActMyCloudWallet", "Handler", "Error al borrar oferta de la nube");
								break;
							case 1:
								
								L.d("ActMyCloudWallet", "Handler", "Oferta borrada de la nube con exito");
								
								/*
								 * Extraemos de la posición donde se borra la
								 */
								ListItemVoucherWallet listItem = listAdapter.getItem((Integer) msg.obj);
								/*
								 * Recogemos el múltiple dentro
								 */
								MultipleOffers offer = listItem.getVenue();
								
								ApplicationContext.getInstance().getCouponsDownloaded().remove(offer);
								
								/*
								 *Lo quitamos de las listas 
								 */
	
								listAdapter.removeItemStandar((Integer) msg.obj);
								
								// Removing the last row leaves an empty list, so the no-coupons
								// filler takes its place.
								if(listView.getAdapter().getCount()<1){
									setFillerNoCoupons();
								}
								
								setReturnData(1);
								
								break;
							default:
								break;
						}
						break;
					default:
					break;
				}
			}else{
				L.d("ActMyCloudWallet", "Handler", "APP IS CLOSING");
			}
			
		}
	};
	}
}
