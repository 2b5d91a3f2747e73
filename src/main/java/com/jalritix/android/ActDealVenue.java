/*
 * Shows a venue's offers as a swipeable voucher gallery, and for the selected offer its photos, a
 * countdown to its purchase end, its branch address and actions to buy, use, share, bookmark,
 * report or add it to calendar or contacts. The offers either come in as a MultipleOffers extra
 * or, when that is absent, are fetched with CmdVenueAllOffersWithLocation, whose reply reaches the
 * handler from createHandler under what 60. displayDeal then builds the voucher gallery, and
 * refreshDealInfo fills every section from getDeal(), which follows the gallery's selected
 * position, so each selection change reruns it. Report and favourite commands carry their own what
 * codes and are answered in the same handler. Results from the map, branch, voucher and summary
 * screens return through onActivityResult and may raise the refresh flag that onResume acts on.
 */
package com.jalritix.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.android.core.commands.CmdAddFavouriteVenue;
import com.android.core.commands.CmdAddRejectedOffer;
import com.android.core.commands.CmdRemoveFavouriteVenue;
import com.android.core.commands.CmdVenueAllOffersWithLocation;
import com.android.core.items.Branch;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferInfo;
import com.android.core.items.OfferMedia;
import com.android.core.items.Voucher;
import com.android.core.responses.RspVenueAllOffersWithLocation;
import com.android.core.views.DotImageView;
import com.base.android.library.map.MyLocationListener;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.GalleryImageAdapter;
import com.jalritix.android.list.GalleryVoucherAdapter;
import com.jalritix.android.list.GalleryVoucherItem;
import com.jalritix.android.list.ListAdapterExtraOptions;
import com.jalritix.android.list.ListItemExtraOptions;
import android.os.CountDownTimer;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.ListingOffersCache;
import com.jalritix.android.utils.ResponsesCache;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;
import com.jalritix.android.views.SingleFlingGallery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ActDealVenue extends VCCommandActivity implements View.OnClickListener, View.OnTouchListener, LocationListener {

	/**
	 * Serves both as the what code for the logo download in setMedias and as the handler case that
	 * shows the downloaded logo. Any change must keep those two in step and distinct from the
	 * other codes the handler switches on (3, 10, 60, 100, 220, 520, 530).
	 */
	private static final int LOGO = 30;
	
	/**
	 * branchId and venueId start from the link parameters and are then overwritten from the loaded
	 * data. channelId keeps 4 unless the link carries a channel. externalOfferId is set only when
	 * the link's offerID parses, and it is sent with the offers request.
	 */
	private int branchId, externalOfferId, channelId = 4, venueId;

	/**
	 * fromWallet swaps the countdown for the Use Deal button. refresh is raised by
	 * onActivityResult after a branch change and cleared by onResume when it reloads. firsttime
	 * makes only the first onResume load or show the data.
	 */
	private boolean fromWallet = false, refresh = false, firsttime = true;
	
	/**
	 * If the moveToID is 0, the gallery starts at the first position of the offers Info.
	 * Otherwise it will move to the position of the offerID = moveToID
	 */
	private int moveToId;
	/**
	 * Index into the selected offer's downloads and redemption dates; read from the CodeIndex
	 * extra, 0 when the extra is absent.
	 */
	private int codeIndex;
	
	/**
	 * Sent with every click log and with the offers request; a link's offerType parameter replaces
	 * this default.
	 */
	private int offerType = 12800;

	// UI
	
	private Button bBuy, bUseDeal;
	private LinearLayout buyFooter, lCountDown, lChooseBranch;
	private RelativeLayout rTC, rInstuctions, rChooseBranch;
	/**
	 * Set in onCreateOptionsMenu and null until the menu exists, so setFavouriteVenue checks it
	 * before use.
	 */
	private MenuItem likeButton;
	
	private TextView tVenueName;
	private TextView tInstuctions;
	private TextView tChooseOffer, tChooseBranch;
	private TextView tTC;
	private TextView branchAddressLine1;
	private TextView branchAddressLine2;
	
	private TextView tbHighlights, tbVenue;
	private TextView tLetterD, tLetterH, tLetterM, tLetterS;
	
	private TextView tNumberBranches, tNumberOffers;
	
	private TextView tTimerDay, tTimerHour, tTimerMin, tTimerSec, tTimerLabel;
	
	private ImageView moreBtn;
	private ImageView iWeb, iTel, iMap, iLogo;
	private DotImageView dotView;
	private SingleFlingGallery pictureGallery;
	
	/**
	 * Absolute paths of the selected offer's gallery images, rebuilt by setMedias and handed to
	 * the full-screen gallery when an image is tapped.
	 */
	private String[] imagesGallery;
	private ImageView arrowBranches, arrowTerms, arrowInstructions;

	/**
	 * Countdown for the selected offer. setTimer cancels any previous one before replacing it,
	 * onStop cancels it and onDestroy drops it.
	 */
	private CustomTimer timer;

	// Classes
	
	private MultipleOffers multipleOffers;
	
	/**
	 * Branch whose address, phone and map the screen uses. refreshBranchInfo sets it from the
	 * deal's first branch, and onActivityResult sets it from the branch the map or branch screen
	 * returns.
	 */
	private Branch branch;
	
	private SingleFlingGallery voucherGallery;
	private DotImageView dotsImg;
	private GalleryVoucherAdapter voucherGalleryAdapter;
	
	private GalleryImageAdapter imageAdapter;
	
	//LOCATION
	private Location currentLocation;
	/**
	 * Recreated on every onResume and stopped on every onPause.
	 */
	public MyLocationListener mLocationListener = null;
	
	/************************************** Class Methods *******************************************/
	
	@Override
	public void onCreate(Bundle data){
		super.onCreate(data);
		
		customizeActionBar(true, true, false, 0);
		setContentView(R.layout.act_deal_venue);

		// Views must be looked up before listeners are attached to them.
		initViews();
		initListeners();
		
		// readExternalExtras runs after readExtras, so an offerID in a link overrides the id
		// extra. Both run before init, which logs the view click with moveToId.
		readExtras();
		readExternalExtras();
		
		init();
		
	}
	
	/**
	 * Stops the countdown while the screen is hidden; onResume restarts it through setTimer once
	 * data is loaded.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(timer != null){
			timer.cancel();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while paused; initLocation makes a new listener on the next
		// resume.
		if(mLocationListener != null){
			mLocationListener.stopListening();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the timer, both adapters, the galleries, the model objects, the location
		// listener and the small handler in turn. It then unbinds the view tree under the root
		// layout, requests a garbage collection and logs heap use.
		super.onDestroy();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(imageAdapter != null){
			imageAdapter.cleanGallery();
			imageAdapter = null;
		}
		if(voucherGalleryAdapter != null){
			voucherGalleryAdapter.cleanVouchers();
			voucherGalleryAdapter = null;
		}
		if(voucherGallery != null){
			voucherGallery.setOnItemSelectedListener(null);
			voucherGallery = null;
		}
		if(pictureGallery != null){
			pictureGallery = null;
		}
		if(branch != null){
			branch.cleanObject();
			branch = null;
		}
		if(multipleOffers != null){
			multipleOffers.cleanObject();
			multipleOffers = null;
		}
		mLocationListener = null;
		if(smallhandler != null){
			smallhandler = null;
		}
		
		BaseUtils.unbindReferences(this, R.id.ActDealVenue_root);
		System.gc();
		BaseUtils.logHeap(getClass());
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	
		// Runs before any download, so the offers request reads the freshest known coordinates
		// from ApplicationContext.
		initLocation();
		
		// On the first resume the screen downloads the offers if none were passed in, else shows
		// the ones passed in. Later resumes reload after a branch change, or otherwise only
		// restart the countdown that onStop cancelled.
		if(firsttime){
			firsttime = false;
			if(multipleOffers == null){
				// Reached from a link, where the ids came from the URL; a zero moveToId makes
				// downloadDeal end the screen.
				downloadDeal(venueId, moveToId, branchId);
			}else{
				displayDeal();
			}
		}else{
			if(refresh){
				refresh = false;
				// Uses the venue of the loaded data and the branchId that onActivityResult just
				// stored.
				downloadDeal(multipleOffers.getVenuId(), moveToId, branchId);
			}else if(getDeal() != null){
				setTimer();
			}
		}
	}
	
	/************************************** INITIALIZATION *******************************************/
	
	/**
	 * Read from extras the information needed to run this activity.
	 */
	private void readExtras(){
		// Missing extras leave multipleOffers null, fromWallet false, and moveToId and codeIndex
		// at 0.
		if(getIntent() != null){
			
			// Read the deal to display
			multipleOffers = getIntent().getParcelableExtra("MultipleOffers");
			fromWallet = getIntent().getBooleanExtra("wallet", false);
			this.moveToId = getIntent().getIntExtra("id", 0);
			this.codeIndex = getIntent().getIntExtra("CodeIndex", 0);
		}
	}
	
	/**
	 * Read from the intent data passed by an external link or app
	 * the data needed to init the application correctly.
	 */
	private void readExternalExtras(){
		
		// Only vc and http URIs are read. Each parameter is parsed on its own, and a value that
		// fails to parse is ignored, leaving the field as it was. A missing branchID or venueID
		// resets that field to 0. For example offerID=12 with branchID=abc sets moveToId and
		// externalOfferId to 12 and leaves branchId unchanged.
		Uri data = getIntent().getData();
		
		// check if we enter the app from an external source
		if(data != null && (data.getScheme().equals("vc") || data.getScheme().equals("http"))){
			String aux;
			
			L.d(ActDealVenue.class.getSimpleName(), "OnCreate", "We came from a URL "+ data);

			// Without offerID the id extra read in readExtras stays in moveToId, and
			// externalOfferId stays 0.
			aux = data.getQueryParameter("offerID");
			if(aux != null) {
				try{
					this.moveToId = Integer.parseInt(aux);
					externalOfferId = moveToId;
				}catch(NumberFormatException e){}
			}
			
			aux = data.getQueryParameter("branchID");
			if(aux != null){
				try{
					this.branchId = Integer.parseInt(aux);
				}catch(NumberFormatException e){}
			}else{
				branchId = 0;
			}
			
			aux = data.getQueryParameter("venueID");
			if(aux != null){
				try{
					this.venueId = Integer.parseInt(aux);
				}catch(NumberFormatException e){}
			}else{
				this.venueId = 0;
			}
			
			aux = data.getQueryParameter("channel");
			if(aux != null){
				try{
					this.channelId = Integer.parseInt(aux);
				}catch(NumberFormatException e){}
			}
			
			aux = data.getQueryParameter("offerType");
			if(aux != null){
				try{
					this.offerType = Integer.parseInt(aux);
				}catch(NumberFormatException e){}
			}
			L.d(ActDealVenue.class.getSimpleName(), "PARSE INFO FROM VC URL", "VenueID = " +this.venueId + " BranchID = "  + this.branchId + "  OfferID = " + this.moveToId + " Channel = " + this.channelId);
		}
	}
	
	/**
	 * Initialize the views to the Android XML xmlLocation.
	 */
	public void initViews() {
		bBuy = (Button) findViewById(R.id.ActDealVenue_btn_buy);
		bUseDeal = (Button) findViewById(R.id.ActDealVenue_btn_useDeal);
		
		tbHighlights = (TextView) findViewById(R.id.ActSingleOffer_txt_highlights);
		tbVenue = (TextView) findViewById(R.id.ActSingleOffer_txt_about);
		
		tTimerDay = (TextView) findViewById(R.id.ActDealVenue_txt_day);
		tTimerHour = (TextView) findViewById(R.id.ActDealVenue_txt_hour);
		tTimerMin = (TextView) findViewById(R.id.ActDealVenue_txt_minute);
		tTimerSec = (TextView) findViewById(R.id.ActDealVenue_txt_second);
		tTimerLabel = (TextView) findViewById(R.id.ActDealVenue_txt_timeLeftToBuy);
		
		tLetterD = (TextView) findViewById(R.id.ActDealVenue_txt_dayLetter);
		tLetterH = (TextView) findViewById(R.id.ActDealVenue_txt_hourLetter);
		tLetterM = (TextView) findViewById(R.id.ActDealVenue_txt_minuteLetter);
		tLetterS = (TextView) findViewById(R.id.ActDealVenue_txt_secondLetter);
		
		tVenueName = (TextView) findViewById(R.id.ActDealVenue_txt_company);
		
		tNumberBranches = (TextView) findViewById(R.id.ActSingleOffer_chooseBranch_Number);
		tNumberOffers = (TextView) findViewById(R.id.ActSingleOffer_chooseOffer_Number);
		
		tChooseBranch = (TextView) findViewById(R.id.ActSingleOffer_chooseBranch_Title);
		tChooseOffer = (TextView) findViewById(R.id.ActSingleOffer_chooseOffer_Title);
		
		branchAddressLine1 = (TextView) findViewById(R.id.ActSingleOffer_txt_address);
		branchAddressLine2 = (TextView) findViewById(R.id.ActSingleOffer_txt_address2);
		
		tTC = (TextView) findViewById(R.id.ActSingleOffer_checkTC_Title);
		tInstuctions = (TextView) findViewById(R.id.ActSingleOffer_checkInst_Title);
		
		arrowBranches = (ImageView) findViewById(R.id.ActSingleOffer_arrow1);
		arrowTerms = (ImageView) findViewById(R.id.ActSingleOffer_arrow2);
		arrowInstructions = (ImageView) findViewById(R.id.ActSingleOffer_arrow3);
		
		moreBtn = (ImageView) findViewById(R.id.ActDealVenue_img_more);
		iWeb = (ImageView) findViewById(R.id.ActDealVenue_img_web);
		iTel = (ImageView) findViewById(R.id.ActDealVenue_img_tel);
		iLogo = (ImageView) findViewById(R.id.ActDealVenue_img_logo);
		iMap = (ImageView) findViewById(R.id.ActDealVenue_img_map);

		pictureGallery = (SingleFlingGallery) findViewById(R.id.ActDealVenue_gallery_photo);
		dotView = (DotImageView) findViewById(R.id.ActDealVenue_dotImgView);

		rTC = (RelativeLayout) findViewById(R.id.ActSingleOffer_rTC);
		rInstuctions = (RelativeLayout) findViewById(R.id.ActSingleOffer_rInst);
		rChooseBranch = (RelativeLayout) findViewById(R.id.ActSingleOffer_rBranch);
		lChooseBranch = (LinearLayout) findViewById(R.id.ActSingleOffer_lChooseBranch);

		buyFooter = (LinearLayout) findViewById(R.id.ActDealVenue_layout_buyFooter);
		lCountDown = (LinearLayout) findViewById(R.id.ActDealVenue_layout_countdown);

		voucherGallery = (SingleFlingGallery) findViewById(R.id.ActSingleOffer_gallery_voucher);
		dotsImg = (DotImageView) findViewById(R.id.ActSingleOffer_img_dots);
	}
	
	/**
	 * The photo gallery gets a touch listener for dot updates and an item click listener for the
	 * full-screen view. The voucher gallery's selection listener is attached later in
	 * setVoucherGallery, once there is data.
	 */
	public void initListeners(){
		tbHighlights.setOnClickListener(this);
		tbVenue.setOnClickListener(this);

		iMap.setOnClickListener(this);
		iWeb.setOnClickListener(this);
		iTel.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		
		bBuy.setOnClickListener(this);
		bUseDeal.setOnClickListener(this);
		
		pictureGallery.setOnTouchListener(this);
		pictureGallery.setOnItemClickListener(galleryOnItemClickListener);
		
		rTC.setOnClickListener(this);
		rInstuctions.setOnClickListener(this);
		rChooseBranch.setOnClickListener(this);

	}
	
	/**
	 * Creates the shared image cache when allowed and applies the custom font to both action
	 * buttons. It then records an offer-view click keyed by moveToId, the user settings and the
	 * current coordinates.
	 */
	public void init(){
		if(ApplicationContext.getInstance().canUseImageCache()){
			ApplicationContext.getInstance().newImageCache(getApplicationContext());
		}
		
		Typeface font = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		bBuy.setTypeface(font);
		bUseDeal.setTypeface(font);
		
		ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.OFFERVIEW, moveToId, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, offerType, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
	}
	
	
	/**
	 * Initialize the location
	 */
	private void initLocation(){
		// The best last-known fix, compared against currentLocation, updates the shared
		// coordinates before any fresh fix arrives through onLocationChanged.
		mLocationListener = new MyLocationListener(getApplicationContext());
		mLocationListener.startListening(this);

		currentLocation = mLocationListener.getBestLastKnowLocation(currentLocation);
		if(currentLocation != null){
			ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
			ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
		}
	}
	
	/**
	 * Return the number of gallery images to show.
	 * @return Gallery images count.
	 */
	private int getGalleryImagesCount(){
		// Counts the selected offer's media whose type is 49. setMedias uses this count to size
		// its path array before filling it in a second pass over the same media.
		int i = 0;
		for(OfferMedia m : getDeal().getMedias()){
			if(m.getType() == 49){
				i++;
			}
		}
		return i;
	}
	
	/************************************** DOWNLOAD DEAL *******************************************/
	
	/**
	 * Set the parameters to download the Offers of a Vendor.
	 * If there is no offer id, the activity is closed.
	 * 
	 * @param venueId venue id
	 * @param offerID offer id
	 * @param branchID branch id
	 */
	private void downloadDeal(int venueId, int offerID, int branchID){
		// A zero offer id shows a toast with the three ids and closes the screen without a
		// request. offerID only decides whether the request is made; the request itself sends
		// externalOfferId.
		if(offerID != 0){
			executeVenueAllOffers(venueId, branchID);
		}else{
			Utils.showToast(this, "Offer unavailable o"+offerID+" v"+venueId+" b"+branchID);
			finish();
		}
	}
	
	/**
	 * Display the Offer information that is stored in memory.
	 */
	public void displayDeal(){
		// venueId is taken from the loaded data, so share links and cache clearing use it.
		tVenueName.setText(this.multipleOffers.getTradingName());
		venueId = this.multipleOffers.getVenuId();
		// Must run before refreshDealInfo, because once the voucher adapter exists getDeal reads
		// the offer at the gallery's selected position.
		setVoucherGallery();
		
		refreshDealInfo();
	}
	
	/**
	 * Insert on the right places the info about the offer.
	 */
	private void refreshDealInfo(){
		// Runs on first display and on every voucher selection change. Each step reads getDeal(),
		// so all sections follow the selected offer. refreshBranchInfo comes before refreshTitles
		// because the titles depend on whether a branch was found.
		setTimer();
		refreshBranchInfo();
		refreshTitles();
		setUseButton();
		setTab();
		setMedias();
		setInstructions();
		setFavouriteVenue();
	}
	
	/**
	 * No purchase end (0 or below) hides the countdown. A normal view shows the countdown with a
	 * fresh timer, and a wallet view hides the buy footer and shows Use Deal. Also called on its
	 * own from onResume to restart the countdown.
	 */
	private void setTimer(){
		if(getDeal().getPurchaseEnd() <= 0 ){
			lCountDown.setVisibility(View.GONE);
		}else if(!fromWallet){
			lCountDown.setVisibility(View.VISIBLE);
			if(timer != null){
				timer.cancel();
			}
			// Counts the remaining milliseconds in one-second ticks. An end time already past
			// gives a non-positive duration, and CountDownTimer then calls onFinish at once, so
			// the hour field shows Expired.
			timer = new CustomTimer(getDeal().getPurchaseEnd() - System.currentTimeMillis(), 1000L);
			timer.start();
		}else{
			buyFooter.setVisibility(View.GONE);
			bUseDeal.setVisibility(View.VISIBLE);
		}
	}
	
	private void setInstructions(){
		// The instructions title and row are shown or hidden together, following the selected
		// offer.
		if(getDeal().hasInstructions()){
			tInstuctions.setVisibility(View.VISIBLE);
			rInstuctions.setVisibility(View.VISIBLE);
		}else{
			tInstuctions.setVisibility(View.GONE);
			rInstuctions.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called after data loads and from onCreateOptionsMenu, since either may happen first. It
	 * changes nothing until both the menu item and the data exist.
	 */
	private void setFavouriteVenue(){
		if(likeButton != null && multipleOffers != null){
			if(multipleOffers.isBookmarked()){
				likeButton.setIcon(R.drawable.tabbarliked);
			}else{
				likeButton.setIcon(R.drawable.tabbardisliked);
			}
		}
	}
	
	/**
	 * Sets the gallery of vouchers when there are more that one, and updates the
	 * count for each offer.
	 */
	private void setVoucherGallery(){
		// One voucher item per offer, each given smallhandler so it can signal when its image is
		// ready.
		ArrayList<GalleryVoucherItem> vouchers = new ArrayList<GalleryVoucherItem>();
		for(OfferInfo offerInfo : multipleOffers.getOffersInfo()){
			vouchers.add(new GalleryVoucherItem(getApplicationContext(), offerInfo, smallhandler));
		}
		voucherGalleryAdapter = new GalleryVoucherAdapter(ActDealVenue.this, vouchers, multipleOffers.isHasMobileFriendlyWebsite());
		voucherGallery.setAdapter(voucherGalleryAdapter);
	
		// Iterates to find the position for the offer with ID = moveToID
		for(int i = 0; i < multipleOffers.getOffersInfo().length; i++){
			if(multipleOffers.getOffersInfo()[i].getId() == moveToId){
				voucherGallery.setSelection(i, true);
			}
		}
		
		// Attached after the initial setSelection. Each later selection moves the dot marker and
		// refills every section for the newly selected offer.
		voucherGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                dotsImg.setPosition(pos);
                refreshDealInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
		// With one offer the count label is hidden; with three offers it reads "(3) ".
		if(voucherGalleryAdapter.getCount() == 1){
			tNumberOffers.setVisibility(View.GONE);
		}else{
			tNumberOffers.setText("("+voucherGalleryAdapter.getCount()+") ");
			tNumberOffers.setVisibility(View.VISIBLE);
		}
		dotsImg.setDotCount(voucherGalleryAdapter.getCount());
		// The dot position is only synced when there is more than one voucher.
		if(voucherGalleryAdapter.getCount() > 1){
		    dotsImg.setPosition(voucherGallery.getSelectedItemPosition());
		}
	}
	
	/**
	 * Refresh all the info related to the branch.
	 */
	private void refreshBranchInfo(){
	    // The deal's first branch replaces the current branch when present. Otherwise the existing
	    // branch, such as one returned from the map screen, is kept. branchId then follows
	    // whichever branch is shown.
	    if(getDeal().getFirstBranch() != null){
            this.branch = getDeal().getFirstBranch();
        }
	    if(branch != null){
            if(branch.hasTradingName()){
                tVenueName.setText(branch.getTradingName());
            }
            lChooseBranch.setVisibility(View.VISIBLE);
            rChooseBranch.setVisibility(View.VISIBLE);
            branchAddressLine1.setText(branch.getBranchesAddress1());
            branchAddressLine2.setText((branch.getTown()!=null?branch.getTown()+" ":"") + (branch.getPostCode()!=null?branch.getPostCode():""));
            branchId = branch.getVenueBranchID();
            
            // Phone numbers shorter than five characters disable the call icon.
            if(branch.getPhoneNumber().length() < 5){
            	iTel.setEnabled(false);
            }else{
            	iTel.setEnabled(true);
            }
            iMap.setEnabled(true);
            
            
            // A single branch hides the count and the arrow; four branches show "(4) " with the
            // arrow.
            if(getDeal().getTotalBranches() == 1){
                tNumberBranches.setVisibility(View.GONE);
                arrowBranches.setVisibility(View.GONE);
            }else{
                tNumberBranches.setText("("+getDeal().getTotalBranches()+") ");
                tNumberBranches.setVisibility(View.VISIBLE);
                arrowBranches.setVisibility(View.VISIBLE);
            }
        }else{
            // Without a branch the branch section is hidden and calling is disabled. Online-code
            // offers hide the map icon entirely; other offers leave it visible but disabled.
            lChooseBranch.setVisibility(View.GONE);
            rChooseBranch.setVisibility(View.GONE);
            
            iTel.setEnabled(false);
            if(getDeal().isOnlineCode()){
                iMap.setVisibility(View.GONE);
            }else{
                iMap.setEnabled(false);
            }
        }
	}
	
	/**
	 * Numbers the steps by whether a branch exists. With a branch the steps are location, deal,
	 * terms and instructions, numbered 1 to 4. Without one the branch step is dropped and the rest
	 * become 1 to 3. The wording switches between the single and the choice form for one versus
	 * several branches or offers.
	 */
	private void refreshTitles(){
		if(branch != null){
			if(getDeal().getTotalBranches() == 1){
				tChooseBranch.setText("1. " + res.getString(R.string.ActSingleOffer_txt_location));
			}else{
				tChooseBranch.setText("1. " + res.getString(R.string.ActSingleOffer_chooseBranch));
			}
			if(voucherGalleryAdapter.getCount() == 1){
				tChooseOffer.setText("2. " + res.getString(R.string.ActSingleOffer_yourDeal));
			}else{
				tChooseOffer.setText("2. " + res.getString(R.string.ActSingleOffer_chooseDeal));
			}
			tTC.setText("3. " + res.getString(R.string.ActSingleOffer_checkDealTerms));
			tInstuctions.setText("4. " + res.getString(R.string.ActSingleOffer_checkDealInstructions));
		}else{
			if(voucherGalleryAdapter.getCount() == 1){
				tChooseOffer.setText("1. " + res.getString(R.string.ActSingleOffer_yourDeal));
			}else{
				tChooseOffer.setText("1. " + res.getString(R.string.ActSingleOffer_chooseDeal));
			}			
			tTC.setText("2. " + res.getString(R.string.ActSingleOffer_checkDealTerms));
			tInstuctions.setText("3. " + res.getString(R.string.ActSingleOffer_checkDealInstructions));
		}
	}
	
	/**
	 * Sets the button "Use Deal" to show the correct color and text if the offer is not valid anymore or if
	 * it was redeemed.
	 */
	private void setUseButton(){
		// The colour is first set from availability, then turned grey for a redeemed or expired
		// offer. Redeemed is checked first, so an offer that is both shows the redeemed text.
		if(getDeal().isAvailable()){
			bUseDeal.setBackgroundResource(R.drawable.green_button);
		}else{
			bUseDeal.setBackgroundResource(R.drawable.button_grey_new);
		}
		
		// Reattached on each call because an expired offer shown earlier removes it. A redeemed
		// offer keeps the listener, and onClick does nothing for it.
		bUseDeal.setOnClickListener(this);
		if(getDeal().getRedemptionDate(codeIndex) != null){
			bUseDeal.setText(res.getString(R.string.ActDealVenue_dlg_redeemed));
			bUseDeal.setBackgroundResource(R.drawable.button_grey_new);
		}else if(getDeal().hasExpire()){
			bUseDeal.setText(res.getString(R.string.ActDealVenue_dlg_expired));
			bUseDeal.setBackgroundResource(R.drawable.button_grey_new);
			bUseDeal.setOnClickListener(null);
		}
	}
	
	/**
	 * Sets and downloads the images needed in the gallery.
	 */
	private void setMedias(){
		// Releases the previous image adapter before a new one is built for the selected offer.
		if(imageAdapter != null){
			imageAdapter.cleanGallery();
		}
		// gallery images
		imagesGallery = new String[getGalleryImagesCount()];
		int galleryIndex = 0;
		for (int i = 0; i < getDeal().getMedias().length; i++) {
			if(getDeal().getMedias()[i].getType() == 49){
				imagesGallery[galleryIndex++] = getDeal().getMedias()[i].getAbsoluteMediaPath();
			}
		}

		// A fresh handler is passed to the image adapter so it can post to this screen's handler.
		handler = createHandler();
		imageAdapter = new GalleryImageAdapter(this, imagesGallery, handler );
		pictureGallery.setAdapter(imageAdapter);
		
		dotView.setDotCount(imagesGallery.length);

		// download offer logo
		try{
			handler = createHandler();
			// The logo comes from the image cache when present. Otherwise a download starts, and
			// its reply arrives as a LOGO message that sets the image.
			if( multipleOffers.getImagePath() != null){
				Drawable d = null;

				// An OutOfMemoryError from the cache is swallowed and treated as a cache miss,
				// which falls through to a download.
				try {
					d = ApplicationContext.getInstance().getImgCache(getApplicationContext()).getImg(multipleOffers.getImagePath());
				} catch (OutOfMemoryError e) {}

				if(d == null){
					if(handler == null){
						handler = createHandler();
					}
					Utils.downloadImage(null, multipleOffers.getImagePath(), null, null, handler, LOGO, getApplicationContext(), 0, Constants.LOGO);
					
				} else {
					iLogo.setBackgroundColor(Color.WHITE);
					iLogo.setImageDrawable(d);
				}
			}
		}catch(IOException e){
			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("DEALVENUE_SET_MEDIAS_DRAWABLE", null, e);
		}
	}

	/**
	 * Sets the description and the about texts.
	 */
	public void setTab(){
		// Fills the highlights and venue tabs from the selected offer.
		tbHighlights.setText(getDeal().getHighlights());
		tbVenue.setText(getDeal().getVenue());
	}

	/************************************** GETTERS *******************************************/
	
	private OfferInfo getDeal() {
		// Once the voucher adapter exists, the gallery's selected position picks the offer. Before
		// that, the offer whose id equals moveToId is used. Returns null when no data is loaded
		// or, before the adapter exists, when no id matches.
		if(multipleOffers != null && voucherGalleryAdapter != null){
			return multipleOffers.getOffersInfo()[voucherGallery.getSelectedItemPosition()];
		} else if(multipleOffers != null) {
			for(OfferInfo offerInfo : multipleOffers.getOffersInfo()){
				if(offerInfo.getId() == moveToId){
					return offerInfo;
				}
			}
		}
		return null;
	}
	
	private int getOfferId(){
	    // 0 when no offer can be resolved.
	    return (getDeal() != null) ? getDeal().getId() : 0;
	}

	private Voucher getSelectedVoucher(){
		// Copies the selected offer into a Voucher for the voucher screen. Branch address fields
		// are filled only when a branch is known, with address3 holding the post code. The offer
		// code is the download at codeIndex, and saving is left empty.
		Voucher voucher = new Voucher();
		
		if(getDeal() != null && branch != null){
			voucher.setAddress1(branch.getBranchesAddress1());
			voucher.setAddress2(branch.getBranchesAddress2());
			voucher.setAddress3(branch.getPostCode());
		}
		voucher.setCallToRedeemded(getDeal().isCallToRedeem());
		voucher.setDaysBitValue(getDeal().getOfferDaysBitValue());
		voucher.setImageUrl(multipleOffers.getImagePath());
		voucher.setPhoneForRedeemption(getDeal().getPhoneForRedemption());
		voucher.setMedias(getDeal().getMedias());
		voucher.setTerms(getDeal().getTerms());
		voucher.setTradingName(multipleOffers.getTradingName());
		voucher.setOfferID(getDeal().getId());
		voucher.setSaving("");
		voucher.setOfferTitle(getDeal().getTitle());
		voucher.setValidTill(getDeal().getValidTill());
		voucher.setRandomCode(getDeal().isAddRandomCode());
		voucher.setOfferCode(getDeal().getDownloads()[codeIndex].getDownloadCode());
		voucher.setOfferMessage(getDeal().getCodeMessage());
		voucher.setTimeBitValue(getDeal().getOfferTimesBitValue());
		
		return voucher;
	}
	
	/************************************** COMMANDS *******************************************/

	/**
	 * Executes command to download the offers from one Vendor.
	 * 
	 * @param venueId venue id
	 * @param branchID branch id
	 */
	private void executeVenueAllOffers(int venueId, int branchID){
		L.d(ActDealVenue.class.getSimpleName(), "downloadDeal", "Get offer information");
		// Sets the progress text shown while the request runs; the handler dismisses the progress
		// dialog when any message arrives.
		message = getString(R.string.ActDealVenue_dlg_downloadingDeal);

		CmdVenueAllOffersWithLocation cmd = new CmdVenueAllOffersWithLocation(
				ApplicationContext.getInstance().getSessionID(), 
				Settings.token, venueId, 0, 
				1, 
				ApplicationContext.getInstance().getCurrentLatitude(), 
				ApplicationContext.getInstance().getCurrentLongitude(),
				Settings.radius, Settings.city_id, 0,
				branchID, Settings.channel, languageCode, Settings.hiding, 
				true, offerType, externalOfferId, ApplicationContext.getInstance().getCurrentCountryId(), 
				Settings.unit, Settings.category);
		// Tag 60 routes the reply to the case 60 branch of createHandler, which shows the offers
		// or closes the screen.
		cmd.setWhat(60);

		L.d(ActDealVenue.class.getSimpleName(), "downloadDeal", "Ask server for this offer");
		executeCommandInThread(cmd);
	}

	private void executeAddRejectedOffer(String reason){
	    // Reports against the current branch when there is one, else against branch id 0. Tag 220
	    // routes the reply to the report-submitted or error toast.
	    int rejectBranchId = 0;
	    if(branch != null){
	        rejectBranchId = branch.getVenueBranchID();
	    }
		CmdAddRejectedOffer cmd = new CmdAddRejectedOffer(ApplicationContext.getInstance().getSessionID(), this.getOfferId(), 
				Settings.token, reason, false, Settings.user_email, rejectBranchId, ApplicationContext.getInstance().getCurrentLatitude(), 
				ApplicationContext.getInstance().getCurrentLongitude(),languageCode, ApplicationContext.getInstance().getCurrentCountryId() );
		cmd.setWhat(220);

		executeCommandInThread(cmd);
	}
	
	private void executeAddFavouriteVenue(long venueId){

		CmdAddFavouriteVenue cmd = new CmdAddFavouriteVenue(ApplicationContext.getInstance().getSessionID(), 
				Settings.token, languageCode, venueId);
		// Tag 520 routes the reply to the handler branch that marks the venue as favourite and
		// clears related caches.
		cmd.setWhat(520);

		executeCommandInThread(cmd);
	}
	
	private void executeRemoveFavouriteVenue(long venueId){

		CmdRemoveFavouriteVenue cmd = new CmdRemoveFavouriteVenue(ApplicationContext.getInstance().getSessionID(), 
				Settings.token, languageCode, venueId);
		// Tag 530 routes the reply to the handler branch that clears the favourite mark and the
		// related caches.
		cmd.setWhat(530);

		executeCommandInThread(cmd);
	}
	
	/************************************** DIALOGS *******************************************/
	
	private void showExtrasDialog(ArrayList<ListItemExtraOptions> list){
		// Item ids 0, 1 and 2 match the ids given in checkExtraOptions. Reporting needs a token
		// other than "0", otherwise sign-in opens. The dialog closes after any tap.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_extra);
		
		final ListAdapterExtraOptions adapter = new ListAdapterExtraOptions(this, list);
		((ListView)dialog.findViewById(R.id.Dialog_list)).setAdapter(adapter);
		((ListView)dialog.findViewById(R.id.Dialog_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(adapter.getItem(position).getId()){
				case 0:
					if(!Settings.token.equals("0")){
						showReportFeedback();
					}else{
						openSignInScreen();	
					}
					break;
				case 1:
					openCalendarEvent();
					break;
				case 2:
					openAddContacts();
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showNoUsageLeft(){
		Utils.showHelpDialog(this, 
				getString(R.string.ActDealVenue_dlg_noUsageLeftTitle), 
				getString(R.string.ActDealVenue_dlg_noUsageLeftMessage), 
				null, null, res.getString(R.string.ask_for_help),
				ApplicationContext.getInstance().getCurrentCountryId());

	}

	/**
	 * Shows a dialog when the offer is not available at the current date or time.
	 * 
	 * For time sensitive offers, the dialog lists the hours when the offer is valid.
	 */
	private void showNotAvailableDialog(){
		// Time-sensitive offers get their valid hours, built from the offer's time bit value,
		// inserted into the message. Other offers get the plain terms hint.
		String message;
		if(getDeal().isTimeSensitive()){
			message = String.format(getString(R.string.ActDealVenue_dlg_tcForInfoTime), BaseUtils.returnValidHours(getDeal().getOfferTimesBitValue()));
		}else{
			message = getString(R.string.ActDealVenue_dlg_tcForInfo);
		}
		Utils.showOKDialog(this, 
				getString(R.string.ActDealVenue_dlg_offerNotValid), 
				message, 
				getString(R.string.ActSingleOffer_btn_continue), 0);
	}

	/**
	 * Shows a dialog which gives the option to select between three options to report the information
	 * about this offer.
	 */
	private void showReportFeedback(){
	    // Logs the report view before the dialog opens.
	    ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.REPORTOFFERVIEW, this.getOfferId(), 0, Settings.category, 
                    Settings.channel, Settings.radius, Settings.city_id, offerType, 
                    ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_report_feedback);
		d.setTitle(getResources().getString(R.string.ActSingleOffer_dlg_flag));
		final RadioGroup radioGroup = (RadioGroup) d.findViewById(R.id.radioGroup);
		final EditText eReport = (EditText) d.findViewById(R.id.eReport);
		Button bCancel = (Button) d.findViewById(R.id.bCancel);
		Button bOk = (Button) d.findViewById(R.id.bOk);
		
		// Choices 0 and 2 show the free-text field with different hints; choice 1 hides it.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch(checkedId){
                case R.id.radio0:
                	eReport.setVisibility(View.VISIBLE);
    				eReport.setHint(getResources().getString(R.string.ActSingleOffer_hint_provideAddress));
                	break;
                case R.id.radio1:
                	eReport.setVisibility(View.GONE);
                	break;
                case R.id.radio2:
                	eReport.setVisibility(View.VISIBLE);
                	eReport.setHint(getResources().getString(R.string.ActSingleOffer_hint_sayReason));
                	break;
                }
            }
        });
		
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no choice selected, reason stays empty, a toast asks for a choice and the
				// dialog stays open. Otherwise the typed text is appended only while the field is
				// visible, so choice 1 sends its fixed reason alone.
				String reason = "";
				switch(radioGroup.getCheckedRadioButtonId()){
				case R.id.radio0:
					reason = getResources().getString(R.string.ActSingleOffer_txt_incorrectName);
					break;
				case R.id.radio1:
					eReport.setVisibility(View.GONE);
					reason = getResources().getString(R.string.ActSingleOffer_txt_placeClosed);
					break;
				case R.id.radio2:
					eReport.setVisibility(View.VISIBLE);
					eReport.setHint(getResources().getString(R.string.ActSingleOffer_hint_sayReason));
					reason = getResources().getString(R.string.ActSingleOffer_txt_otherReason);
					break;
				default:
					Utils.showToast(ActDealVenue.this, getString(R.string.ActSingleOffer_toast_pleaseSelect));
					break;
				}
				if(reason.length() > 1){
					executeAddRejectedOffer(reason + (eReport.getVisibility() == View.VISIBLE ? eReport.getText().toString() : ""));
					d.dismiss();
				}
			}
		});
		d.setCancelable(true);
		d.show();
	}
	
	/************************************** CLICK EVENTS *******************************************/

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // After a swipe the gallery keeps moving, so message 100 refreshes the dot position three
	    // times, at 300, 600 and 1000 ms. Returning false leaves the touch to the gallery for
	    // scrolling and item clicks.
	    handler = createHandler();
		if(v.getId() == R.id.ActDealVenue_gallery_photo){
			if(event.getAction() == MotionEvent.ACTION_UP){
				// refresh the gallery dots while the fling settles
				handler.sendMessageDelayed(handler.obtainMessage(100), 300);
				handler.sendMessageDelayed(handler.obtainMessage(100), 600);
				handler.sendMessageDelayed(handler.obtainMessage(100), 1000);
			}
		}
		return false;
	}
	
	/**
	 *  Methods dispatcher when the user interacts with the screen (i.e taps the buttons.)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ActDealVenue_img_map:
				// Map and call need a branch and do nothing without one.
				if(branch != null){
					openMap();
				}
				break;
			case R.id.ActDealVenue_img_tel:
				if(branch != null){
					BaseUtils.makeACall(this, branch.getPhoneNumber());
				}
				break;
			case R.id.ActDealVenue_img_web:
				openWebsite();
				break;
			case R.id.ActDealVenue_img_more:
				checkExtraOptions();
				break;
			case R.id.ActSingleOffer_rBranch:
				// The branch selector opens only when the offer has more than one branch;
				// otherwise a toast says there are no more locations.
				if(getDeal().getTotalBranches() > 1){
					openBranchSelectorScreen();
				}else{
					Utils.showToast(this, res.getString(R.string.ActSingleOffer_txt_noMoreLocations));
				}
				break;
			case R.id.ActSingleOffer_rTC:
				openTermsAndConditionsScreen();
				break;
			case R.id.ActSingleOffer_rInst:
				openInstructionsScreen();
				break;
			case R.id.ActDealVenue_btn_buy:
			    ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.BUY_DEAL_BUTTON, this.getOfferId(), 0, Settings.category, 
	                    Settings.channel, Settings.radius, Settings.city_id, offerType, 
	                    ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
				// Buying needs a token other than "0"; otherwise the sign-in screen opens.
				if(!Settings.token.equals("0")){
					openDealSummary();
				}else{
					openSignInScreen();	
				}

				break;
			case R.id.ActDealVenue_btn_useDeal:
			    ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.USE_DEAL_BUTTON, this.getOfferId(), 0, Settings.category, 
                        Settings.channel, Settings.radius, Settings.city_id, offerType, 
                        ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
				// Redeemed offers don't do anything
				if(getDeal().getRedemptionDate(codeIndex) == null){
					// Unavailable offers get an explanation dialog; available ones open the
					// voucher screen built from getSelectedVoucher.
					if(!getDeal().isAvailable()){
						showNotAvailableDialog();
					}else{
						openVoucherScreen();
					}
				}
				break;
			// Clicks on the share action view set up in onCreateOptionsMenu arrive here. The
			// shared text holds an email body and a URL built from the offer id, venue, channel
			// and offer type.
			case R.id.menubar_share_menu:
				Utils.share(this, mTracker, multipleOffers.getTradingName(), getDeal().getTitle(), 
				        Utils.getEmailStringWithURL(this, multipleOffers.getTradingName(), getDeal().getTitle(), 
				                getDeal().getId(), branchId, venueId, channelId, getDeal().getOfferType()), 
				        String.format(getString(R.string.URL_to_share), getDeal().getId(), venueId, channelId, getDeal().getOfferType()));
				break;
		}
	}
	
	public void checkExtraOptions(){
		// Theme attributes give each entry's icon, so the icons follow the active theme. Report is
		// always offered, calendar only when a calendar is available. Contacts appear only with a
		// branch whose phone number is longer than two characters, on SDK versions above 4.
		ArrayList<ListItemExtraOptions> list = new ArrayList<ListItemExtraOptions>(2);

	    TypedValue typedvalueattr = new TypedValue();
	    Resources.Theme theme = getTheme();
	    theme.resolveAttribute(R.attr.flagImage, typedvalueattr, true);
	    int flagRes = typedvalueattr.resourceId;
	    theme.resolveAttribute(R.attr.calendarImage, typedvalueattr, true);
	    int calendarRes = typedvalueattr.resourceId;
	    theme.resolveAttribute(R.attr.contactImage, typedvalueattr, true);
	    int contactsRes = typedvalueattr.resourceId;
	    
		list.add(new ListItemExtraOptions(this, res.getString(R.string.ActSingleOffer_dlg_flag), flagRes, 0));
		if(BaseUtils.isCalendarAvailable(this)){
			list.add(new ListItemExtraOptions(this, res.getString(R.string.ActSingleOffer_txt_calendar), calendarRes, 1));
		}
		if(branch != null && Build.VERSION.SDK_INT > 4){
			if(BaseUtils.isContactAvailable(this) && branch != null && branch.getPhoneNumber() != null && branch.getPhoneNumber().length() > 2){
				list.add(new ListItemExtraOptions(this, res.getString(R.string.ActSingleOffer_txt_contacts), contactsRes, 2));
			}
		}

		if(list.size() == 0){
			Utils.showOKDialog(this, "Error", "Sorry, your version of Android is not supported.", null, R.drawable.alert_icon);
		}else{
			showExtrasDialog(list);
		}
	}
	
	/**
	 * Drives the countdown text views through CountDownTimer ticks.
	 */
	private class CustomTimer extends CountDownTimer {
	    
	    Date date;
	    
	    public CustomTimer(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	        
	        // Makes every countdown part visible again, since onFinish, or a remaining time under
	        // a day, hides some of them while setTimer may reuse the views.
	        tTimerHour.setTextColor(Color.WHITE);
	        tTimerDay.setVisibility(View.VISIBLE);
            tTimerMin.setVisibility(View.VISIBLE);
            tTimerSec.setVisibility(View.VISIBLE);
            tTimerLabel.setVisibility(View.VISIBLE);
            
            tLetterD.setVisibility(View.VISIBLE);
            tLetterH.setVisibility(View.VISIBLE);
            tLetterM.setVisibility(View.VISIBLE);
            tLetterS.setVisibility(View.VISIBLE);
            
	        date = new Date(millisInFuture);
        }
	    
	    @Override
	    public void onFinish() {
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	    	tTimerHour.setText("Expired");
        	tTimerHour.setLayoutParams(params);
        	tTimerHour.setTextColor(Color.RED);
        	
        	tTimerDay.setVisibility(View.GONE);
            tTimerMin.setVisibility(View.GONE);
            tTimerSec.setVisibility(View.GONE);
            tTimerLabel.setVisibility(View.INVISIBLE);
            
            tLetterD.setVisibility(View.GONE);
            tLetterH.setVisibility(View.GONE);
            tLetterM.setVisibility(View.GONE);
            tLetterS.setVisibility(View.GONE);
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	        // Example: 90,061,000 ms gives 90,061 s, 1,501 min, 25 h and 1 day, shown as 01 days,
	        // 01 hours, 01 minutes, 01 seconds. Under one day the day field and its letter are
	        // hidden.
	        date.setTime(millisUntilFinished);
	        long secs = date.getTime() / 1000;
	        long mins = secs / 60;
	        int hours = (int) (mins / 60);
	        int days = hours / 24;
	        
	        int hoursToShow = hours % 24;
	        int minutesToShow = (int) (mins % 60);
	        int secsToShow = (int) (secs % 60);
	        if(days > 0){
	            //format: <XX>D <XX>H <XX>M <XX>S
	        	tTimerDay.setText(pad(days));
	            tTimerHour.setText(pad(hoursToShow));
	            tTimerMin.setText(pad(minutesToShow));
	            tTimerSec.setText(pad(secsToShow));
	        }else{
	            //format: <XX>H <XX>M <XX>S . The hours are included
	        	tTimerDay.setVisibility(View.GONE);
	        	tLetterD.setVisibility(View.GONE);
	            tTimerHour.setText(pad(hoursToShow));
	            tTimerMin.setText(pad(minutesToShow));
	            tTimerSec.setText(pad(secsToShow));
	        }
	    }
	    
	    /**
	     * Adds a leading zero to single digits: 5 becomes "05" and 12 stays "12".
	     */
	    private String pad(int value){
	    	return value > 9 ? String.valueOf(value) : "0" + String.valueOf(value);
	    }
	}
	
	/**
	 * Method definition section to initialize the handler that will update the UI.
	 */
	@Override
	protected Handler createHandler() {
		// Messages that arrive while the screen is finishing are only logged. Otherwise each one
		// first dismisses the progress dialog, then is dispatched on its what code.
		return new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				L.d(ActDealVenue.class.getSimpleName(), "handler", "WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: "+msg.arg2);
				
				if(!isFinishing()){
					dismissProgressDialog();
					
					switch(msg.what){
					
					case 3:
						// A timeout-style failure (arg1 -2) shows the no-network toast when
						// offline, else the slow-connection toast.
						if(msg.arg1 == -2){
							if(!BaseUtils.isOnline(getApplicationContext())){
								Utils.showToast(ActDealVenue.this, getResources().getString(R.string.Filler_message_no_network));
							}else{
								Utils.showToast(ActDealVenue.this, getResources().getString(R.string.ActSingleOffer_txt_noSlowConnection));
							}
						}
						break;
					case 60:
						switch(msg.arg1){
						case 1:
							
							// A successful reply replaces the data and redraws everything. A null
							// offers object, or arg1 -1, shows a toast and closes the screen.
							multipleOffers = ((RspVenueAllOffersWithLocation) msg.obj).getMultipleOffers();
							if(multipleOffers != null){
								displayDeal();
							}else{
								Utils.showToast(ActDealVenue.this, getResources().getString(R.string.ActSingleOffer_toast_generalError));
					        	finish();
							}
							
							break;
						case -1:
							Utils.showToast(ActDealVenue.this, getResources().getString(R.string.ActSingleOffer_toast_generalError));
				        	finish();
							break;
						}
						
						break;
					case 220:
						
						L.d("ActSingleOffer", "Handler", "We download an offer");
						switch(msg.arg1){
						case 1:
							Utils.showToast(ActDealVenue.this, getResources().getString(R.string.ActSingleOffer_toast_reportSubmitted));
							break;
						case -1:
							Utils.showToast(ActDealVenue.this, getResources().getString(R.string.ActSingleOffer_toast_errorSubmittingReport));
							break;
						}
						
						break;
					case 520:
						L.d(ActDealVenue.class.getSimpleName(), "Handler", "Venue marked as favourite");
						switch(msg.arg1){
						case 1:
							// On success the local flag and the like icon update. Cached responses
							// for this venue and branch and the favourites listing are then
							// cleared so other screens reload. Result 1 is set when the favourites
							// listing is the selected widget.
							GA.sendEvent(mTracker, "Venue actions", "Add favourite", multipleOffers.getTradingName(), 1L);
							multipleOffers.setFavourite(true);
							setFavouriteVenue();
							ResponsesCache.getInstance().removeAllVenueMultipleOfferObjectFromVenue(venueId);
							ResponsesCache.getInstance().removeAllOffersFromCache(branchId);
							ListingOffersCache.getInstance().cleanThisCache(ListingOffersCache.FAVOURITES_CATEGORY);
							if(Settings.widget_selected == ListingOffersCache.FAVOURITES_CATEGORY) setResult(1, null);
							
							break;
						}
						break;
					case 530:
						L.d(ActDealVenue.class.getSimpleName(), "Handler", "Venue removed as favourite");
						switch(msg.arg1){
						case 1:
							// The same steps as adding, with the favourite flag cleared.
							GA.sendEvent(mTracker, "Venue actions", "Remove favourite", multipleOffers.getTradingName(), 1L);
							multipleOffers.setFavourite(false);
							setFavouriteVenue();
							ResponsesCache.getInstance().removeAllVenueMultipleOfferObjectFromVenue(venueId);
							ResponsesCache.getInstance().removeAllOffersFromCache(branchId);
							ListingOffersCache.getInstance().cleanThisCache(ListingOffersCache.FAVOURITES_CATEGORY);
							if(Settings.widget_selected == ListingOffersCache.FAVOURITES_CATEGORY) setResult(1, null);
							
							break;
						}
						break;
					case 10:
						switch(msg.arg1){
						case 1:
							// Refreshes the photo gallery adapter when it reports success.
							imageAdapter.notifyObservers();
							break;
						}
						break;
					// Reply to the logo download started in setMedias; a null drawable leaves the
					// logo as it was.
					case LOGO:
						switch(msg.arg1){
						case 1:
							Drawable drawable = (Drawable) msg.obj;
							if(drawable != null){
								iLogo.setBackgroundColor(Color.WHITE);
								iLogo.setImageDrawable(drawable);
							}
							
							break;
						}
						break;
					// Posted by onTouch after a swipe; syncs the dot marker with the photo
					// gallery's selection.
					case 100:
						if(pictureGallery != null){
							dotView.setPosition(pictureGallery.getSelectedItemPosition());
						}
						break;
					}
				}else{
					L.d(ActDealVenue.class.getSimpleName(), "Handler", "APP IS CLOSING");
				}
			}
		};
	}
	
	private void openTermsAndConditionsScreen(){
	    // Logs the click, then passes the logo path, trading name, selected offer and channel to
	    // the terms screen.
	    ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.TERMSCONDITIONSOFFER, this.getOfferId(), 0, Settings.category, 
                Settings.channel, Settings.radius, Settings.city_id, offerType, 
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
		Intent intentTerms = new Intent();
		intentTerms.setClass(this, ActTerms.class);
		intentTerms.putExtra("imagePath", multipleOffers.getImagePath());
		intentTerms.putExtra("tradingName", multipleOffers.getTradingName());
		intentTerms.putExtra("offerInfo", getDeal());
		intentTerms.putExtra("ChannelID", channelId);
		startActivity(intentTerms);
	}
	
	private void openInstructionsScreen(){
	    // Sends the same extras as the terms screen, to the instructions screen.
	    ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.INSTRUCTIONSOFFER, this.getOfferId(), 0, Settings.category, 
                Settings.channel, Settings.radius, Settings.city_id, offerType, 
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
		Intent intentTerms = new Intent();
		intentTerms.setClass(this, ActInstructions.class);
		intentTerms.putExtra("imagePath", multipleOffers.getImagePath());
		intentTerms.putExtra("tradingName", multipleOffers.getTradingName());
		intentTerms.putExtra("offerInfo", getDeal());
		intentTerms.putExtra("ChannelID", channelId);
		startActivity(intentTerms);
	}
	
	private void openBranchSelectorScreen(){
	    // Needs a non-null branch. The branch row that leads here is only shown when
	    // refreshBranchInfo has one.
	    ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.BRANCHSELECTOR, this.getOfferId(), 0, Settings.category, 
                Settings.channel, Settings.radius, Settings.city_id, offerType, 
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
		Intent intentBranch = new Intent();
		intentBranch.setClass(this, ActBranches.class);
		intentBranch.putExtra("Branch Count", getDeal().getTotalBranches());
		intentBranch.putExtra("Offer ID", getDeal().getId());
		intentBranch.putExtra("Branch ID", branch.getVenueBranchID());
		intentBranch.putExtra("imagePath", multipleOffers.getImagePath());
		intentBranch.putExtra("wallet", false);
		intentBranch.putExtra("tradingName", multipleOffers.getTradingName());
		intentBranch.putExtra("offerInfo", getDeal());
		intentBranch.putExtra("ChannelID", channelId);

		if(getDeal().getTotalBranches() == 1){
			intentBranch.putExtra("currentBranch", getDeal().getBranch()[0]);
		}
		// Request code 200 is shared with openMap, so both return through the same
		// onActivityResult case.
		startActivityForResult(intentBranch, 200);
	}
	
	private void openCalendarEvent(){
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
	    calIntent.setType("vnd.android.cursor.item/event");
	    // The draft event starts 12 hours from now (half of DAY_IN_MILLIS) and ends 24 hours from
	    // now. Its description is the share URL for this offer and venue.
	    calIntent.putExtra("beginTime", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS/2);
	    calIntent.putExtra("allDay", false);
	    calIntent.putExtra("endTime", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
	    calIntent.putExtra("title", getDeal().getTitle());
	    calIntent.putExtra("description", String.format(res.getString(R.string.URL_to_share), getDeal().getId(), multipleOffers.getVenuId(), channelId, offerType));
	    if(branch != null){
	        calIntent.putExtra("eventLocation", branch.getFullAddress());
	    }
	    startActivity(calIntent);
	}
	
	private void openAddContacts(){
		// Prefills the trading name, phone and a postal line in the form address, post code, town;
		// each is added only when its source object exists.
		Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
		contactIntent.setType("vnd.android.cursor.dir/contact");
		if(multipleOffers != null){
			contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, multipleOffers.getTradingName());
		}
		if(branch != null){
			contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, branch.getPhoneNumber());
			contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, branch.getBranchesAddress1() + ", " + branch.getPostCode() + ", " + branch.getTown());
		}
		startActivity(contactIntent);
		
	}
		
	/**
	 * Opens the voucher screen to display the selected voucher
	 */
	private void openVoucherScreen(){
	    // Request 110 lets onActivityResult pass the voucher screen's result back and close this
	    // screen.
	    Intent vIn = new Intent(this, ActVoucher.class);
	    vIn.putExtra("voucher", getSelectedVoucher());
	    vIn.putExtra("branchId", this.branchId);
	    startActivityForResult(vIn, 110);
	}
	
	/**
	 * Open DealSummary Activity to buy the deal
	 */
	private void openDealSummary(){
	    // Passes price, currency, purchase window and ids. Request 320 makes onActivityResult
	    // close this screen with result 1.
	    Intent intent = new Intent(this, ActDealSummary.class);
	    intent.putExtra("Title", getDeal().getTitle());
	    intent.putExtra("OfferID", getDeal().getId());
	    intent.putExtra("Price", getDeal().getPrice());
	    intent.putExtra("EndTime", getDeal().getPurchaseEnd());
	    intent.putExtra("TradingName", multipleOffers.getTradingName());
	    intent.putExtra("Url", multipleOffers.getUrl());
	    intent.putExtra("PicUrl", multipleOffers.getImagePath());
	    intent.putExtra("OfferStartDate", getDeal().getOfferStartDate());
	    intent.putExtra("BranchId", branchId);
	    intent.putExtra("VenueId", multipleOffers.getVenuId());
	    intent.putExtra("OfferType", this.offerType);
	    intent.putExtra("ChannelId", Settings.channel);
	    intent.putExtra("Currency", getDeal().getCurrency());
	    startActivityForResult(intent, 320);
	}
	
	private void openSignInScreen(){
		Intent signInIntent = new Intent(this, ActSignIn.class);
		startActivityForResult(signInIntent, 30);
	}
	
	private void openWebsite(){
		Intent intentWebsite = new Intent(this, ActLoadWebSite.class);
		// Opens the venue URL in the app's web view screen.
		intentWebsite.putExtra("URL", multipleOffers.getUrl());
    	startActivityForResult(intentWebsite, 140);
	}
		
	private void openMap(){
		// A missing map class at run time is caught and reported with a toast. The current branch
		// is passed only when the offer has exactly one branch.
		try{
			Intent intent = new Intent(this, ActMap.class);
			
			intent.putExtra("Branch Count", getDeal().getTotalBranches());
			intent.putExtra("Offer ID", getDeal().getId());
			intent.putExtra("Branch ID", branchId);
			intent.putExtra("imagePath", multipleOffers.getImagePath());
			intent.putExtra("Company Name", multipleOffers.getTradingName());
			intent.putExtra("OfferType", this.offerType);
			intent.putExtra("wallet", false);

			if(getDeal().getTotalBranches() == 1){
				intent.putExtra("currentBranch", branch);
			}
			startActivityForResult(intent, 200);
		}catch(NoClassDefFoundError e){
			Utils.showToast(this, res.getString(R.string.ActMain_noMapClassFound));
		}
	}

	/************************************** MENU METHODS *******************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_singleoffer, menu);
		// we have to customize the share button
		
		MenuItem m = menu.findItem(R.id.menuSocialShare);

		// The share item uses a custom action view whose icon shakes: 7 cycles of a horizontal
		// shift over 1000 ms, held at its end position. Clicks on that view go to onClick.
		ViewGroup shareMenu = (ViewGroup) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share_animation, null);
		ImageView shareImage = (ImageView) shareMenu.findViewById(R.id.menubar_share_image);

		float toXDelta = getResources().getDimension(R.dimen.share_icon_shake);
		Animation shake =  new TranslateAnimation(0, toXDelta, 0, 0);
		shake.setDuration(1000);
		shake.setInterpolator(new CycleInterpolator(7));
		shake.setFillAfter(true);
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}
		};
		shake.setAnimationListener(animationListener);
		shareMenu.setOnClickListener(this);
		m.setActionView(shareMenu);
		shareImage.startAnimation(shake);
		
		// Stored so the favourite replies can swap its icon; setFavouriteVenue applies the current
		// state straight away.
		likeButton = menu.findItem(R.id.menuLike);
		setFavouriteVenue();
		
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch(item.getItemId()){
        case android.R.id.home:
        	finish();
        	break;
    	// Toggles the favourite by the current bookmark state and needs a token other than "0";
    	// otherwise the sign-in screen opens.
    	case R.id.menuLike:
			if(!Settings.token.equals("0")){
				if(multipleOffers.isBookmarked()){
					executeRemoveFavouriteVenue(multipleOffers.getVenuId());
				}else{
					executeAddFavouriteVenue(multipleOffers.getVenuId());
				}
			}else{
				openSignInScreen();	
			}
    		break;
        default:
        	ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
	
	/************************************** ACTIVITY RESULT METHODS *******************************************/

	/**
	 * Defines the actions to do when this activity is executed as a result to other activities.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){	
		// The map and the branch selector share request 200. Result 1 carries the chosen branch:
		// outside the wallet it makes the next onResume reload, and from the wallet it only
		// updates the branch section. Result 4 is passed up and closes this screen.
		case 200:
			L.d(ActDealVenue.class.getSimpleName(), "OnActivityResult", "I came from ActMap " + resultCode);
			switch(resultCode){
			case 1:
				L.d("ActSingleOffer", "OnActivityResult", "LOCATION HAS CHANGED");
				
				branch = data.getParcelableExtra("branch");
				if(branch != null){
					this.branchId = branch.getVenueBranchID();
				}
				if(!fromWallet){
					refresh = true;
				}else{
					refreshBranchInfo();
				}
		        break;
			case 4:
				setResult(4);
				this.finish();
				break;
			}
			break;
		// The voucher screen (110) and the deal summary (320) both end this screen and pass their
		// data back to the caller.
		case 110:
			L.d(ActDealVenue.class.getSimpleName(), "OnActivityResult", "I came from ActFinish " + resultCode);
			switch(resultCode){
			case -1:
				L.d(ActDealVenue.class.getSimpleName(), "OnActivityResult", "Request voucher: error");
				setResult(-1, data);
				this.finish();
				setResult(1, data);
				this.finish();
				break;
			case 1:
				setResult(1, data);
				this.finish();
				setResult(1, data);
				this.finish();
				break;
			default:
				setResult(1, data);
				this.finish();
				break;
			}
			break;
		case 320:
			setResult(1, data);
			this.finish();
			break;
		}
	}

	
	@Override
	public void onLocationChanged(Location location) {
		// Only a fix that BaseUtils.isBetterLocation judges better than the current one replaces
		// it and the shared coordinates.
		if(BaseUtils.isBetterLocation(location, currentLocation)){
			currentLocation = location;
			ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
			ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {	}

	@Override
	public void onProviderEnabled(String provider) {	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	}
	
	//LISTENERS *************************************************************************************************************
	
	/**
     * Opens the full screen gallery at the tapped image
     */
    AdapterView.OnItemClickListener galleryOnItemClickListener = new AdapterView.OnItemClickListener() {
        
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Opens the full-screen gallery at the tapped position with the same path array.
          Intent intent = new Intent(ActDealVenue.this, ActGallery.class);
          intent.putExtra(ActGallery.POSITION, position);
          intent.putExtra(ActGallery.URLS, imagesGallery);
          startActivity(intent);
      }
    };
    
	/**
	 * Voucher items built in setVoucherGallery post what 5 here, and it refreshes the voucher
	 * adapter. Being a field initializer, it exists before onCreate hands it to the items.
	 */
	private Handler smallhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing()){
				switch(msg.what){
				case 5:
					L.d(ActDealVenue.class.getSimpleName(), "smallHandler", "I got the image for the voucher");
					voucherGalleryAdapter.notifyObservers();
					break;
				}
			}else{
				L.d(ActDealVenue.class.getSimpleName(), "Handler", "APP IS CLOSING");
			}
		}
	};
	
}
