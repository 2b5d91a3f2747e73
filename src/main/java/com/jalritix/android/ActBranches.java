/*
 * Lets the user pick which branch of a venue an offer applies to and returns that choice to the
 * calling screen. onCreate reads the offer, company, logo path and current branch from the intent
 * and fills the header. Each onResume reloads the branch list: first from ResponsesCache, then,
 * for wallet offers, from the offline branches in ApplicationContext, and otherwise by sending a
 * command whose reply reaches the handler as message 100. The branch whose id matches
 * currentBranchId goes into the header row and the rest go into the list. Tapping a row or the
 * header ends the activity with result 1 and the branch, or with result 0.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.core.commands.CmdVenueBranchesWithLocation;
import com.android.core.items.Branch;
import com.android.core.items.OfferInfo;
import com.android.core.responses.RspVenueBranchesWithLocation;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.ListAdapterBranch;
import com.jalritix.android.utils.ResponsesCache;
import com.jalritix.android.utils.Settings;

import java.io.IOException;
import java.util.ArrayList;

public class ActBranches extends VCCommandActivity implements AdapterView.OnItemClickListener {

	/**
	 * The what value for the logo download, kept distinct from 100, which is used for the branches
	 * reply.
	 */
	public static final int HANDLER_IMAGE = 1;

	private static final String TAG = "ActBranches";

	// LAYOUT ELEMENTS
	private ImageView venueIV;
	private TextView tOffer, tCompany;
	private TextView tTitle1, tTitle2, tDistance;
	private ListView list;
	private RelativeLayout rCurrentBranch;

	// VARIABLES 
	private int offerId, currentBranchId, originalBranchId, branchCount;
	private String companyName, imagePath;
	private Branch currentBranch;
	private OfferInfo offerInfo;
	private ListAdapterBranch branchAdapter;
	private int channelID;
	private boolean wallet;

	// LIFE CYCLE
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		

		customizeActionBar(false, true, true, R.string.ActSingleOffer_chooseBranch);

		setContentView(R.layout.act_branches);
		initViews();
		initListeners();
		// getExtras runs after the views exist but before init, because initLogo and initInfo read
		// imagePath, offerInfo and companyName.
		getExtras();
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the list and the comparison baseline are rebuilt each time the
		// activity returns to the front.
		initBranches();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the views under the root layout once the activity is destroyed.
		BaseUtils.unbindReferences(this, R.id.ActSingleOffer_layout_root);
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);

		// Only the original id is saved; the other fields are read again from the intent when the
		// activity is recreated.
		b.putInt("originalBranchId", originalBranchId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle b)
	{
		super.onRestoreInstanceState(b);

		if(b != null){
			originalBranchId = b.getInt("originalBranchId");
		}
	}

	/**
	 * Gets the extras from the intent
	 */
	private void getExtras(){
		Bundle extras = getIntent().getExtras();

		if(extras != null){
			companyName = extras.getString("tradingName");
			imagePath = extras.getString("imagePath");
			offerInfo = extras.getParcelable("offerInfo");
			// Missing ids and counts default to 0 and wallet to false; with no extras bundle at
			// all, every field keeps its default and offerInfo stays null.
			offerId = getIntent().getIntExtra("Offer ID", 0);
			currentBranchId = getIntent().getIntExtra("Branch ID", 0);
			branchCount = getIntent().getIntExtra("Branch Count", 0);
			wallet = getIntent().getBooleanExtra("wallet", false);
			currentBranch = getIntent().getParcelableExtra("currentBranch");
			channelID = getIntent().getIntExtra("ChannelID", 0);
		}
	}

	/** 
	 * Initialices the layout elements
	 */
	private void initViews(){
		venueIV = (ImageView) findViewById(R.id.ActSingleOffer_img_logo);
		tOffer = (TextView) findViewById(R.id.ActTerms_offer);
		tCompany = (TextView) findViewById(R.id.ActTerms_company);
		tTitle1 = (TextView) findViewById(R.id.ActMap_row_txt_title);
		tTitle2 = (TextView) findViewById(R.id.ActMap_row_txt_title2);
		tDistance = (TextView) findViewById(R.id.ActMap_row_txt_distance);
		rCurrentBranch = (RelativeLayout) findViewById(R.id.ActBranches_currentBranch);
		list = (ListView) findViewById(R.id.ActBranches_lView);
	}

	/**
	 * Initialices all the listeners
	 */
	private void initListeners(){
		rCurrentBranch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the current-branch header always returns "unchanged", result 0.
				returnToSingleOffer(false);				
			}
		});
	}

	/**
	 * Initialices the logo and the info texts
	 */
	private void init(){
		initLogo();
		initInfo();
	}

	/**
	 * Gets the venue logo from the cache, or downloads it
	 */
	private void initLogo(){

		try {
			Drawable img = null;

			// An OutOfMemoryError while reading the cache is swallowed and leaves img null, so the
			// logo is downloaded instead.
			try {
				img = ApplicationContext.getInstance().getImgCache(getApplicationContext()).getImg(imagePath);
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
			}


			if( img == null ){
				// The inherited handler is created lazily; the download reply arrives there as
				// HANDLER_IMAGE and sets the logo.
				if(handler == null){
					handler = createHandler();
				}
				Utils.downloadImage(null, imagePath, null, null, handler, HANDLER_IMAGE, this, 0, 43);
			}else{
				venueIV.setBackgroundColor(Color.WHITE);
				venueIV.setImageDrawable( img );
			}
		} catch (IOException e) {
			// An IOException from the cache or the download request is logged and reported to
			// BugSense, and the logo stays unset.
			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("TERMS_INIT", null, e);
		}
	}

	/** 
	 * Initialices the info textViews, offer company
	 */
	private void initInfo(){

		// offerInfo is null when the extra was absent; the company text is set even when it is
		// null.
		if(offerInfo != null) tOffer.setText(offerInfo.getTitle());
		tCompany.setText(companyName);
	}

	/**
	 * Initialices the branches
	 */
	private void initBranches(){
		// The selected id becomes the baseline that onItemClick compares against to decide whether
		// the branch changed.
		originalBranchId = currentBranchId;
		getBranches();
	}

	/**
	 * Gets the branches from the response cache, the offline branches or the server
	 */
	private void getBranches(){

		ResponsesCache.getInstance().setCurrentContext(super.getApplicationContext());
		RspVenueBranchesWithLocation VenueBranchesWithLocationResponse = ResponsesCache.getInstance().getVenueBranchesWithLocationFromCache(offerId);		

		if (VenueBranchesWithLocationResponse != null){
			L.d(TAG, "ShowBranches", "This branches are on cache");
			showBranchesResponse(VenueBranchesWithLocationResponse);

		} else {
			// Offline branches are used only for wallet offers and only when no cached response
			// exists; showBranchesResponse(null) reads them again itself.
			if(wallet && ApplicationContext.getInstance().getOfflineBranches() != null ){
				showBranchesResponse(null);
			}else{
				L.d(TAG, "ShowBranches", "Ask server for this brnaches");
				// The reply is not shown here; it arrives later in the handler, which caches it
				// under offerId.
				executeVenueBranches();
			}
		}		
	}

	/**
	 * Created the list of branches, with the given response or, for the wallet, with the offline branches
	 * 
	 * @param branches
	 *            The RspVenueBranchesWithLocation top show
	 */
	private void showBranchesResponse(RspVenueBranchesWithLocation branches) {

		// tmpItems collects every branch except the current one, so the list never repeats the
		// header row.
		ArrayList<Branch> tmpItems = new ArrayList<Branch>();

		if (branches != null) {
			branches.showInfo();
			ArrayList<Branch> brancheArray = branches.getBranches();
			L.d(TAG, "showBranchesResponse", "Branches is not null Current branch id = " + currentBranchId);

			for (int i = 0; i < brancheArray.size(); i++) {
				// If several branches share currentBranchId, each is left out of the list and the
				// last one becomes currentBranch; if none matches, currentBranch keeps its intent
				// value.
				if (brancheArray.get(i).getVenueBranchID() == currentBranchId) {
					currentBranch = brancheArray.get(i);

					initCurrentBranch();
				} else {
					tmpItems.add(brancheArray.get(i));
				}
			}

		} else {
			
			if(wallet){
				if(ApplicationContext.getInstance().getOfflineBranches() != null){
					for(int i = 0; i < ApplicationContext.getInstance().getOfflineBranches().length; i ++){
						if (ApplicationContext.getInstance().getOfflineBranches()[i].getVenueBranchID() == currentBranchId) {
							currentBranch = ApplicationContext.getInstance().getOfflineBranches()[i];

							initCurrentBranch();
						} else {
							tmpItems.add(ApplicationContext.getInstance().getOfflineBranches()[i]);
						}					
					}
				}else{
					// Without a response or offline data, the header is filled from the intent's
					// branch and the list stays empty.
					initCurrentBranch();
				}
			}else{
				initCurrentBranch();
			} 
		}

		branchAdapter = new ListAdapterBranch(this, R.layout.act_map_branch_row, 1, tmpItems);
		// Marks, in the adapter, whichever list item matches the current branch.
		branchAdapter.findSelected(currentBranch);
		list.setAdapter(branchAdapter);
		list.setOnItemClickListener(this);
	}

	/** 
	 * Initialies the current Branch
	 */
	private void initCurrentBranch(){
		if (currentBranch != null){
			tTitle1.setText(currentBranch.getTradingNameAndAddress());
			tTitle2.setText( ((currentBranch.getBranchesAddress2() != null && currentBranch.getBranchesAddress2().length() > 0 && !currentBranch.getBranchesAddress2().equals("null"))? currentBranch.getBranchesAddress2() + ", " : "") + 
					(currentBranch.getTown() != null? currentBranch.getTown() + " " : "") + 
					(currentBranch.getPostCode() != null ? currentBranch.getPostCode() : "") );

			// The unit label is taken from short_unit_list at index Settings.unit, so that setting
			// must be a valid index into the array.
			tDistance.setText(BaseUtils.round(currentBranch.getDistance(), 2, 4) + " " + getResources().getStringArray(R.array.short_unit_list)[Settings.unit]);

			tDistance.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Selects the clicked branch and returns to single offer, telling whether
	 * the branch differs from the original one
	 */
	public void onItemClick(AdapterView<?> listView, View arg1, int position, long arg3)
	{
		// The tapped item becomes currentBranch even when the result ends up as 0.
		currentBranch = (Branch)(list.getItemAtPosition(position));
		branchAdapter.setSelected(position);

		// When getSortBy() returns 230 the id is forced to 0. With originalBranchId 57 the result
		// is then "changed", and with originalBranchId 0 it is "unchanged".
		if(ApplicationContext.getInstance().getSortBy() != 230)
			currentBranchId = currentBranch.getVenueBranchID();
		else
			currentBranchId = 0;

		if(currentBranchId != originalBranchId){
			returnToSingleOffer(true);
		}else{
			returnToSingleOffer(false);
		}
	}

	/**
	 * Returns to the previous activity
	 */
	private void returnToSingleOffer(boolean locationChanged){

		// Result 1 carries the chosen branch under the "branch" extra; result 0 carries no data.
		if(locationChanged){
			Intent retIntent = new Intent();
			retIntent.putExtra("branch",  currentBranch);
			setResult(1, retIntent);
			finish();
		}else{
			setResult(0);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sets result 0 and finishes before the superclass handles the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnToSingleOffer(false);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gets the branches from the server
	 */
	private void executeVenueBranches()
	{
		L.d(TAG, "ShowBranches", "Get Branches information");

		// message is an inherited field, set here to the updating-branches text before the command
		// runs.
		message = res.getString(R.string.ActMap_dlg_updatingBranches);

		// Asks for up to branchCount branches, starting at position 0, around the current latitude
		// and longitude within Settings.radius, in Settings.unit.
		CmdVenueBranchesWithLocation cmd = new CmdVenueBranchesWithLocation(
				ApplicationContext.getInstance().getSessionID(), 		// SESSION ID
				Settings.token, 											// TOKEN
				offerId, 												// OFFER ID
				0, 														// START Pos
				branchCount,											// NUMBER OF BRANCHES
				ApplicationContext.getInstance().getCurrentLatitude(), 	// LATITUDE
				ApplicationContext.getInstance().getCurrentLongitude(), // LONGITUDE
				Settings.radius,										// RADIUS
				Settings.city_id, 										// CITY ID	
				languageCode, 											// LANGUAGE
				ApplicationContext.getInstance().getCurrentCountryId(), 										// COUNTRY
				Settings.unit);												// UNIT

		// 100 is the what value that the handler's branches case listens for.
		cmd.setWhat(100);
		executeCommandInThread(cmd);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) 
	{
		boolean value;
		switch (item.getItemId())
		{	
		case android.R.id.home:
			finish();
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
			break;
		}
		return value;
	}

	@Override
	protected Handler createHandler() {

		return new Handler()
		{
			public void handleMessage(Message msg)
			{
				L.d(TAG, "Handler", "New message: WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);

				// Messages that arrive while the activity is finishing are only logged, so no
				// views are touched after finish().
				if(isFinishing() == false)
				{
					// The progress dialog is dismissed for every message, the logo reply included.
					dismissProgressDialog();

					switch(msg.what)
					{
					//The image has loaded
					case HANDLER_IMAGE:
						// A null drawable leaves the logo as it was.
						if(msg.obj != null){
							venueIV.setBackgroundColor(Color.WHITE);
							venueIV.setImageDrawable((Drawable) msg.obj);						
						}
						break;

					case 100:

						switch (msg.arg1) {
						case 1:
							RspVenueBranchesWithLocation rsp = (RspVenueBranchesWithLocation) msg.obj;
							L.d(TAG, "Handler", "We got the branches information");							
							// The successful reply is cached by offerId, so the next onResume
							// shows it without a server call.
							ResponsesCache.getInstance().addVenueBranchesWithLocationToCache(offerId, rsp);
							showBranchesResponse(rsp);
							break;			

						case -1:
							// Only an Error object produces a toast; any other failure payload is
							// ignored.
							if(msg.obj instanceof com.android.core.items.Error) {
								com.android.core.items.Error err = (com.android.core.items.Error) msg.obj;
								if(err != null) Utils.showToast(ActBranches.this, res.getString(R.string.error) + ": " + err.getErrorMessage());
								else Utils.showToast(ActBranches.this,  res.getString(R.string.ActMap_toast_errorConnection));
							}
							break;

						}

						break;



					}
				}
				else
					L.d(TAG, "Handler", "APP IS CLOSING");
			}
		};
	}

}
