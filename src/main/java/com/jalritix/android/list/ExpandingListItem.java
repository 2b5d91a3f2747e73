/*
 * Wraps one venue's grouped offers as a parent row of an expandable list and holds the child
 * offers shown beneath it. The constructor reads the venue's first offer and first branch once and
 * derives the logo path, title, distance line and branch id, which the adapter then reads through
 * getters. Expanding a row calls downloadChildren, which takes the children from ResponsesCache or
 * fetches them on a worker thread and stores them in parallel arrays that the child getters index
 * by position. Every result reaches the adapter as a message on adapterHandler: HANDLER_IMAGE with
 * the row id in arg1 to redraw, or CLOSE_PARENT with the id in arg2 when fetching fails, so setId
 * and setAdapterHandler must be called before images or children are requested.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.android.core.commands.CmdAllOffers;
import com.android.core.commands.Command;
import com.android.core.communications.Commander;
import com.android.core.general.JalriTixExeption;
import com.android.core.items.ChildItem;
import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferInfo;
import com.android.core.items.OfferMedia;
import com.android.core.responses.Response;
import com.android.core.responses.RspAllOffers;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.ResponsesCache;
import com.jalritix.android.utils.Settings;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ExpandingListItem  {
	
	/**
	 * Used both as the image-download result code and as the redraw message sent to the adapter.
	 */
	public static final int HANDLER_IMAGE = 1;
	public static final int CLOSE_PARENT = 2;
	
	private MultipleOffers venue;
	private ChildItem [] childItems;
	/**
	 * Built in step with childItems, so index i in one array matches index i in the other.
	 */
	private ExpandingListItemChild [] expandingListItemChilds;
	private String imagePath,mainImagePath,venueLogoPath,branchLogoPath, loadingText;
	public boolean isDeal = false;
	public boolean isOnlineCode = false;
	public boolean isCompetition = false;
	public boolean isCoupon = false;	
	
	private Context ctx;
	private Handler adapterHandler;
	private int id;
	private boolean expanded = false;
	private String parentOfferTitle, parentDistance = "",branchTradingName,tradingName;
	private String currency; 
	/**
	 * The value -1 means no channel was set, and downloadChildren then falls back to
	 * Settings.channel.
	 */
	private int channelID = -1;
	private String town,postcode;
	private int branchId=0,offerType=0;
	private int categoryId = 0;
	private int catOfferType = 0;
	
	private double distance;
	
	private boolean available;
	private boolean searchMode;
	public final static int MAX_NUMBER_CARACTERS = 34;
	
	/**
	 * The fields read by the init calls at the end (isCoupon, town, postcode, distance) are set
	 * first, so those calls must stay last.
	 */
	public ExpandingListItem(Context context, MultipleOffers venue, boolean searchMode, int catOfferType) {
		ctx = context;
		this.venue = venue;
		this.searchMode = searchMode;
		
		venueLogoPath = venue.getImagePath();
		branchLogoPath = venue.getBranchImagePath();
		loadingText = ctx.getString(R.string.ListItemLoading);
		currency = venue.getFirstOffer().getCurrency();
		categoryId = Settings.category;
		this.catOfferType = catOfferType;
		
		if(venue != null && venue.getOffersInfo() != null && venue.getOffersInfo().length > 0){
			isDeal = venue.getOffersInfo()[0].isDeal();
			isOnlineCode = venue.getOffersInfo()[0].isOnlineCode();
			isCompetition = venue.getOffersInfo()[0].isCompetition();
			isCoupon = venue.getOffersInfo()[0].isCoupon();
			offerType = venue.getOffersInfo()[0].getOfferType();
			setMainImage(ctx, venue.getOffersInfo()[0].getMedias());
		}
		
		if(venue != null && venue.getTotalBranches() > 0 && venue.getFirstBranch() != null){
			distance = venue.getFirstBranch().getDistance();
			town = venue.getFirstBranch().getTown();
			postcode = venue.getFirstBranch().getPostCode();
			
			// Only the part before the first space is kept, e.g. "AB1 2CD" becomes "AB1".
			if(postcode != null && postcode.contains(" ")){
				postcode = postcode.substring(0,postcode.indexOf(" "));
			}
		}
		

		initLogo();
		initTradingName();
		initParentOfferTitle();
		initParentDistance();
		initParentBranchId();
	}
	
	private void initLogo(){
		// The branch logo is used only for a coupon that has a branch logo path, and only outside
		// single-offer mode or while searching; otherwise the venue logo is used.
		if((!Utils.isSingleOffer() || searchMode) && branchLogoPath != null && isCoupon){
			imagePath = branchLogoPath;
			
		}else{
			imagePath = venueLogoPath;
		}
	}
	
	private void setMainImage(Context ctx, OfferMedia[] medias)  {
		if (medias != null) {
			// If several media are flagged as main image, the last one wins.
			for (OfferMedia media : medias)  {
				if (media.isMainImage())  {
					mainImagePath = media.getAbsoluteMediaPath();
				}
			}
		
		}
	}	
	
	public double getSaving()
	{
		return venue.getFirstTotalSaving();
	}
	
	public double getDiscount()
	{
		return venue.getFirstDiscountValue();
	}
	
	public int getOfferCount(){
		return venue.getTotalOffers();
	}
	
	public boolean isMobileFriendly(){
		return venue.isHasMobileFriendlyWebsite();
	}
	
	public boolean isCherryPoints(){
		return venue.getFirstLoyaltyPoints() > 0;
	}
	
	public void setChannelID(int channelID){
		this.channelID = channelID;
	}
	
	public MultipleOffers getVenue(){
		return venue;
	}
	
	/**
	 * Returns the cached logo or null. On a miss it starts a download whose completion reaches
	 * downloadHandler, which tells the adapter to redraw this row so it can call getImage again.
	 */
	public Drawable getImage() {
		Drawable d = ApplicationContext.getInstance().getImgCache(ctx).getImg(imagePath);
        if (d == null)
        {   	
        	try 
        	{
        		Utils.downloadImage(null, imagePath, null, null, downloadHandler, HANDLER_IMAGE, ctx, 0,Constants.LOGO);
			}
        	catch (IOException e) 
        	{
				e.printStackTrace();
			}
        }
        
        return d;
	} 
	public Drawable getMainImage(){
		Drawable d = ApplicationContext.getInstance().getImgCache(ctx).getImg(mainImagePath);
        if (d == null)
        {   	
        	try 
        	{
        		// Passes 0 as the last argument where getImage passes Constants.LOGO.
        		Utils.downloadImage(null, mainImagePath, null, null, downloadHandler, HANDLER_IMAGE, ctx, 0,0);
			}
        	catch (IOException e) 
        	{
				e.printStackTrace();
			}
        }
        
        return d;
	}
	
	/**
	 * Created with the no-argument Handler constructor when the item is built, so it runs on the
	 * Looper of the thread that builds the item. It only forwards a completed Drawable download to
	 * the adapter, tagged with this row's id.
	 */
	private Handler downloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_IMAGE: // means the image was downloaded
                {
                    if (msg.obj != null && msg.obj instanceof Drawable  && adapterHandler != null) 
                    {
                    	adapterHandler.sendMessage(adapterHandler.obtainMessage(ExpandingListItem.HANDLER_IMAGE,id,0));
                    }
                    
                    break;
                }
            }
        }
    };
	
	public Handler getAdapterHandler() {
		return adapterHandler;
	}

	public void setAdapterHandler(Handler adapterHandler) {
		this.adapterHandler = adapterHandler;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getDiscountType(){
		// With no offers, the default value 0 is returned.
		return venue.getOffersInfo().length > 0 ? venue.getOffersInfo()[0].getDiscountType() : 0;
	}

	public String getCurrency() {
		return currency;
	}
	
	public int getOfferType(){
		return this.offerType;
	}
	
	
	/**
	 * Once search mode has set categoryId to 0 it stays 0, and both the command and the cache key
	 * use that value. On a cache hit updateChildren already sends a redraw with the id, and a
	 * second HANDLER_IMAGE follows with arg1 0. The cache-hit path calls adapterHandler without a
	 * null check.
	 */
	public void downloadChildren(String languageCode, boolean isOnlineCode){
		if(channelID == -1)
			channelID = Settings.channel;
		
		if (searchMode)
			categoryId = 0;
		
		CmdAllOffers cmd = new CmdAllOffers(ApplicationContext.getInstance().getSessionID(), Settings.token, venue.getVenuId(), 0, getOfferCount(), ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), Settings.radius, Settings.city_id, 0, getBranchId(), channelID, languageCode, Settings.hiding, catOfferType, ApplicationContext.getInstance().getCurrentCountryId(), categoryId);
		// The 110 here is the value createHandler tests for to recognise a successful all-offers
		// result.
		cmd.setWhat(110);

		ResponsesCache.getInstance().setCurrentContext(ctx);
		
		// The key joins the ids with a separator, e.g. venue 12, branch 3, category 45 gives
		// "12/3/45".
		String request = venue.getVenuId() + "/" + getBranchId() + "/" + categoryId;
		
		RspAllOffers venueAllOfferResponse = ResponsesCache.getInstance().getAllOffersFromCache(request);
		
		if(venueAllOfferResponse!= null){
			L.d("ListItemVoucherFinal", "downloadChildren", "We have it on Cache");
			updateChildren(venueAllOfferResponse);
			adapterHandler.sendEmptyMessage(HANDLER_IMAGE);
		}else{
			executeCommandInThreadNoDialog(cmd);
		}
	}
	
	/**
	 * The handler is created before the thread starts, so results are handled on the caller's
	 * Looper while the network call runs off it.
	 */
	private void executeCommandInThreadNoDialog(final Command cmd)
    {
		final Handler handler = createHandler();
        Thread loaddata = new Thread(new Runnable()
        {
            public void run()
            {
            	Message msg = null;
                try
                {
                	msg = handler.obtainMessage();

                	Commander comm = new Commander();
                    long _start = SystemClock.elapsedRealtime();

                    Response _rsp = comm.execute(cmd, ctx, downloadHandler, ApplicationContext.getInstance().getServerUrl() ,Settings.token);
  
                    // arg1 holds the outcome: 1 when a response arrived and 2 when it failed.
                    if(_rsp != null)
                    {
                    	L.d("ExpandingListItemVoucherFinal", "ExecuteCommandInThread", "Command successfully executed!");
                    	msg.what = cmd.getWhat();
                    	msg.arg1 = 1;
                    	msg.arg2 = _rsp.getResponseCode();
                    	msg.obj = _rsp;
                    }
                    else
                    {
                    	msg.what = cmd.getWhat();
                    	msg.arg1 = 2;
                    	msg.obj = comm.getLastServerError();
                    	L.d("ExpandingListItemVoucherFinal", "ExecuteCommandInThread", "Command FAILED!");
                    }

                    double _elapsed = (SystemClock.elapsedRealtime() - _start) / 1000.0;
                    L.d("ExpandingListItemVoucherFinal", "ExecuteCommandInThread", "Took " + Double.toString(_elapsed) + " seconds ");
                }
                catch(JalriTixExeption ex)
                {
                	// This message has what = HANDLER_IMAGE and arg2 = 110, so createHandler sends
                	// it down the CLOSE_PARENT branch.
                	msg.what = HANDLER_IMAGE;
                	msg.arg1 = 2;
                	msg.arg2 = cmd.getWhat();
                	msg.obj = ex.getMessage();
                	L.d("ExpandingListItemVoucherFinal", "ExecuteCommandInThread", "Low level communication error. " + ex.getMessage());
                	L.d("ExpandingListItemVoucherFinal", "ExecuteCommandInThread", Log.getStackTraceString(ex));
                }
                catch(NullPointerException e)
                {
                	// Returns before sending any message, so the adapter gets neither a redraw nor
                	// a close for this request.
                	return;
                }
                
                if(handler!= null && msg != null){
                	handler.sendMessage(msg);
                }

            }
        });

        loaddata.start();
    }
	
	private Handler createHandler()
    {
		/* Handler which receives response from commander and supplies list item fields to the adapter */
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				L.d("ListItemVoucherFinal", "handler", "what: " +msg.what+"  arg1:"+msg.arg1+"  arg2:"+msg.arg2);
				// Only a success message (what 110, arg1 1) carrying an RspAllOffers fills the
				// children. A null response (arg1 2) and a communication error (what
				// HANDLER_IMAGE) both close the parent.
				if(msg.what == 110 && msg.arg1 == 1)
			    {
			            if(msg.obj instanceof RspAllOffers)
			            {
			            	updateChildren((RspAllOffers)msg.obj);
			            	adapterHandler.sendMessage(adapterHandler.obtainMessage(ExpandingListItem.HANDLER_IMAGE,id,0));
			            	// Builds the same key as downloadChildren from the current branchId
			            	// and categoryId, so a later expand of this row hits the cache.
			            	String request = venue.getVenuId() + "/" + getBranchId() + "/" + categoryId;
			            	ResponsesCache.getInstance().addAllOffersToCache(request, (RspAllOffers)msg.obj);
			            }
			    }else{
			    	L.d("ListItemVoucherFinal", "handler", "closing the parent");
			    	adapterHandler.sendMessage(adapterHandler.obtainMessage(CLOSE_PARENT,0,id));
			    }
			}
		};
    }
	 
	private void initTradingName() {
		if (venue.getFirstBranch() != null) {
			branchTradingName = venue.getFirstBranch().getCorrectVenueName();
		}
		tradingName = venue.getTradingName();
	}
	
	// returns company trading name.
	public String getParentTradingName() {
		return tradingName;
	}
	
	
	// returns branch trading name or company trading name if there's no branch.
	public String getParentBranchTradingName() {
		return branchTradingName;
	}
	
	/**
	 * With no offers the title is empty and available stays false.
	 */
	private void initParentOfferTitle()
	{
		OfferInfo [] _offers = venue.getOffersInfo();
		
		if(_offers.length > 0)
		{
			this.parentOfferTitle = _offers[0].getTitle();
			if(_offers[0].isAvailable())
			{
				available = true;
			}
			else
			{
				available = false;
			}
		}
		else
		{
			this.parentOfferTitle = "";
		}
		// e.g. with 3 offers outside single-offer mode, the title becomes "3 " followed by the
		// offers string instead of the first offer's title.
		if((venue.getTotalOffers()) > 1 && (!Utils.isSingleOffer() || searchMode))
		{
			parentOfferTitle = venue.getTotalOffers() + " " + ctx.getResources().getString(R.string.ActMain_txt_offers);
		}
	}
	
	public String getParentTitle()
	{
		return this.parentOfferTitle;
	}
	
	public boolean isParentAvailable(){
		return this.available;
	}
	
	/**
	 * Joins town, postcode, distance and genre, e.g. town "Leeds", postcode "LS1", distance 2.5
	 * and genre "Bar" give "Leeds LS1 - 2.50 <unit> - Bar". Parts that are empty or the literal
	 * "null" are skipped. A postcode without a town leaves a leading space.
	 */
	private void initParentDistance(){
	
			OfferInfo [] _offers = venue.getOffersInfo();
			
			if(_offers.length > 0)
			{
				String dist = getDistanceOffer();
				if(town != null && !(town.equals("")) && !(town.equals("null"))){
					parentDistance=town;
				}
				if(postcode != null && !(postcode.equals("")) && !(postcode.equals("null"))){
					parentDistance=parentDistance+" "+postcode;
				}
				if (!dist.equals("")) {
					parentDistance = parentDistance + " - " + dist;
				}
				if(!"".equals(venue.getVenueGenre())){
					parentDistance = parentDistance + " - " + venue.getVenueGenre();
				}
				
			}
			else
			{
				this.parentDistance = "";
			}
		
	}
	
	public String getParentDistance(){
		return this.parentDistance;
	}
	
	private String getDistanceOffer()
	{
		// Formats with the default locale, so the decimal separator can be a comma; the zero
		// check below uses the same formatter so it matches in such locales.
		DecimalFormat dec = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.getDefault());
		dec.applyPattern("#0.00");
		String dist_str = dec.format(distance);
		String ret = "";
		
		// A distance that rounds to zero, e.g. 0.004 giving "0.00", shows no distance at all.
		if (!dec.format(0).equals(dist_str) && dist_str.length() != 0)
		{
			// The unit label is taken from the short_unit_list array at index Settings.unit.
			ret = dist_str + " " + ctx.getResources().getStringArray(R.array.short_unit_list)[Settings.unit];
		}
		
		return ret;
	}
	
	private void initParentBranchId(){
		// In search mode or when the sort setting is 230, the branch id stays 0, and that 0 goes
		// into the command and the cache key.
		if(ApplicationContext.getInstance().getSortBy() != 230 && !searchMode ) {
			if (venue.getTotalBranches() > 0 && venue.getFirstBranch() != null) {
				branchId = venue.getFirstBranchId();
			}
		} else {
			branchId = 0;
		}

	}
	
	public int getBranchId(){
		return branchId;
	}
	
	public int getTotalPurchaseCount(){
		OfferInfo [] _offers = venue.getOffersInfo();
		if(_offers.length > 0)
		{
			return _offers[0].getTotalPurchaseCount();
		}
		return 0;
	}
	
	public double getPrice(){
		
		OfferInfo [] _offers = venue.getOffersInfo();
		
		if(_offers.length > 0)
		{
			return _offers[0].getPrice();
		}
		
		return 0;
	}
	
	public String getPriceWithCurrency(NumberFormat formatter){
		
		OfferInfo [] _offers = venue.getOffersInfo();
		
		if(_offers.length > 0)
		{
			return _offers[0].getPriceWithCurrency(formatter);
		}
		
		return "";
	}
	
	public double getOldPrice(){
		
		OfferInfo [] _offers = venue.getOffersInfo();
		
		if(_offers.length > 0)
		{
			return _offers[0].getOldPrice();
		}
		
		return 0;
	}
	
	public String getOldPriceWithCurrency(NumberFormat formatter){
		
		OfferInfo [] _offers = venue.getOffersInfo();
		
		if(_offers.length > 0)
		{
			return _offers[0].getOldPriceWithCurrency(formatter);
		}
		
		return "";
	}
	
	/**
	 * Each child wrapper gets adapterHandler so its own image downloads can trigger redraws.
	 */
	private void updateChildren(RspAllOffers r) {
		childItems = r.getChildren();
		expandingListItemChilds = new ExpandingListItemChild[childItems.length];
		for(int i = 0; i<childItems.length; i++){
			ExpandingListItemChild elic = new ExpandingListItemChild(ctx, childItems[i], adapterHandler);
			expandingListItemChilds[i] = elic;
		}
    	adapterHandler.sendMessage(adapterHandler.obtainMessage(ExpandingListItem.HANDLER_IMAGE,id,0));
	}
	
	/**
	 * Like the other child getters, returns a default for any position outside the loaded children
	 * or before they arrive.
	 */
	public int getChildOfferID(int childPos){
		if(childItems != null && childItems.length > childPos)
			return childItems[childPos].getOfferId();
		return 0;
	}
	
	public boolean isChildAvailable(int childPos){
		if(childItems != null && childItems.length > childPos)
			return childItems[childPos].isAvailable();
		return false;
	}
	
	public boolean isChildDeal(int childPos){
		if(childItems != null && childItems.length > childPos)
			return childItems[childPos].isDeal();
		return false;
	}
	
	public boolean isChildOnlineCode(int childPos){
		if(childItems != null && childItems.length > childPos)
			return childItems[childPos].isOnlineCode();
		return false;
	}
	
	public boolean isChildCompetition(int childPos){
		if(childItems != null && childItems.length > childPos)
			return childItems[childPos].isCompetition();
		return false;
	}
	
	public boolean isChildCoupon(int childPos){
		if(childItems != null && childItems.length > childPos)
			return childItems[childPos].isCoupon();
		return false;
	}
	
	/**
	 * Shows the loading text until the children are loaded.
	 */
	public String getChildTitle(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].getOfferTitle();
		return loadingText;
	}
	
	
	public String getChildCurrency(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].getOfferCurrencySign();
		return loadingText;
	}
	
	public int getChildDiscountType(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].getDiscountType();
		return 0;
	}
	
	public int getChildOfferType(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].getOfferTypeFlags();
		return 0;
	}
	
	public double getChildSaving(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].getSaving();
		return 0;
	}
	
	public double getChildDiscountValue(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].getDiscountValue();
		return 0;
	}
	
	public boolean isChildTimeSensitive(int childPosition) {
		if(childItems != null && childItems.length > childPosition)
			return childItems[childPosition].isTimeSensitve();
		return false;
	}
	
	public Drawable getChildImage(int childPosition) {
		if(expandingListItemChilds != null && expandingListItemChilds.length > childPosition){
			return expandingListItemChilds[childPosition].getImage();
		}
		return null;
	}
	
	/**
	 * Stays 0 until updateChildren has run.
	 */
	public int getChildCount(){
		if(childItems!=null)
			return childItems.length;
		else 
			return 0;
	}
	
}
