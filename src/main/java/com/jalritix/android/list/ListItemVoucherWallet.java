package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.MultipleOffers;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;

import java.io.IOException;

/**
 * This class creates the object for every item of the voucher wallet list.
 * This stores a reference for the venue and it's image as an URL link
 *
 */

public class ListItemVoucherWallet {
	
	/*********************************************************************
	 * Instance Variables
	 *********************************************************************/
	
	private Context ctx;
	private MultipleOffers venue;
	private String path;
	private String tradingName,offerTitle;
	private int id;
	private boolean expanded;
	private boolean isCompetition= false;
	private boolean available = false;
	public static final int HANDLER_IMAGE= 1;
	private Handler adapterHandler;
	
	
	/***********************************************************************
	 * Constructor
	 * @param context
	 * @param venue
	 ***********************************************************************/
	public ListItemVoucherWallet(Context context, final MultipleOffers venue){
		super();
		this.ctx= context;
		this.venue= venue;
		// venue is dereferenced before the null check below, so a null venue throws here.
		path = venue.getImagePath();

		// Flags are read only from the first offer, and only when at least one offer exists.
		if(venue!= null && venue.getOffersInfo()!= null && venue.getOffersInfo().length > 0){
			
			// Reads the competition flag straight from the first offer info.
			isCompetition= (venue.getOffersInfo()[0].isCompetition())?true:false;

			if(venue.getOffersInfo()[0].isAvailable()){
				available = true;
			}else{
				available = false;
			}
			offerTitle= venue.getOffersInfo()[0].getTitle();
			initTradingName();
		}
	}
	
	
	/*********************************************************************
	 * Sets the trading name from the venue
	 ********************************************************************/
	private void initTradingName(){
		tradingName =venue.getTradingName();
	}
	
	
	/*********************************************************************
	 * Gets the trading name of the venue
	 * 
	 * @return Trading name of the venue
	 ********************************************************************/
	public String getTradingName() {
		return tradingName;
	}
	
	
	/*********************************************************************
	 * Gets the title of the first offer
	 * 
	 * @return Title of the offer
	 ********************************************************************/
	public String getOfferTitle() {
		return offerTitle;
	}
	public int getOfferId(){
		// Returns 0 when no venue is set, for example after setVenue(null).
		return venue!=null ? venue.getFirstId() : 0;
	}
	
	
	
	/*********************************************************************
	 * Gets if offer is hasExpire
	 * 
	 * @return Boolean values, yes if it is else no
	 ********************************************************************/
	public boolean hasExpire(){
		// Reads the first offer's expiry, so it needs a venue with at least one offer.
		return BaseUtils.isExpired(venue.getFirstExpiresOn());
	}
	public String getValidTill(){
		return venue.getFirstValidTill();
	}


	/*********************************************************************
	 * Gets the image for every element using the getImg() method of
	 * the ImgCache.java object stored in the application context.
	 * If it is not cached start the {@code downloadImage} in 
	 * {@code Utils.java}
	 * 
	 * @return Image of the offer, or null if it is not cached yet
	 ********************************************************************/
	
	public Drawable getImage(){
		// Returns null on a miss; the row is refreshed through the handler once the file is
		// cached.
		Drawable image= ApplicationContext.getInstance().getImgCache(ctx).getImg(path);
		if(image== null){
			
			try {
				// Media type 43 is passed, as the other list items do for venue images.
				Utils.downloadImage(null, path, null, null, handler, HANDLER_IMAGE, ctx, 0, Constants.LOGO);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
	
		return image;		
	}
	
	
	/****************************************************************************
	 * This method is for the adapter to be notified that the offer has been
	 * downloaded.
	 * 
	 * 
	 * This is the handler that is sent to the {@code downloadImage} in 
	 * {@code Utils.java} that will be used to give the status of the operation
	 *
	 ****************************************************************************/
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case HANDLER_IMAGE:
					if(msg.obj != null){
						if(adapterHandler != null){
							Message m= new Message();
							m.what= HANDLER_IMAGE;
							// arg1 carries the id from setId so the adapter can find the row.
							m.arg1= id;
							adapterHandler.sendMessage(m);
						}
					}
					break;			
			}
		}
	};
	
	
	/*********************************************************************
	 * Gets the offer handler
	 ********************************************************************/
	public Handler getAdapterHandler() {
		return adapterHandler;
	}
	
	/*********************************************************************
	 * Sets the offer handler
	 ********************************************************************/
	public void setAdapterHandler(Handler adapterHandler) {
		this.adapterHandler = adapterHandler;
	}
	
	
	/*********************************************************************
	 * Gets the current offer ID
	 * @return The current offer ID
	 ********************************************************************/
	public int getId() {
		return id;
	}

	
	/*********************************************************************
	 * Sets the current offer ID
	 ********************************************************************/
	public void setId(int id) {
		this.id = id;
	}

	
	/*********************************************************************
	 * Gets the current offer object
	 ********************************************************************/
	public MultipleOffers getVenue() {
		return venue;
	}

	
	/*********************************************************************
	 * Sets the current offer object
	 ********************************************************************/
	public void setVenue(MultipleOffers venue) {
		// Replacing the venue does not recompute the path, title, trading name or flags taken in
		// the constructor.
		this.venue = venue;
	}


	/*********************************************************************
	 * Gets if the item is expanded
	 ********************************************************************/
	public boolean isExpanded() {
		return expanded;
	}


	/*********************************************************************
	 * Sets if the item is expanded
	 ********************************************************************/
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	
	
	/*********************************************************************
	 * Helper method to check for cherry points
	 * @return true if the first offer has loyalty points
	 *********************************************************************/
	public boolean isCherryPoints(){
		// Any positive loyalty point count counts as cherry points.
		int cherryPoints = venue.getFirstLoyaltyPoints(); 
		boolean isCherryPoints = false;
		if(cherryPoints > 0){
			isCherryPoints = true;
		}
		return isCherryPoints;
	}
	
	
	/*********************************************************************
	 * Gets if the offer is a competition
	 * 
	 * @return Boolean values, yes if it is else no
	 ********************************************************************/
	public boolean isCompetition(){
		return isCompetition;
	}
	
	
	/*********************************************************************
	 * Checks if the offer is available or not to the user.
	 * 
	 * @return true or false depending on the offer status
	 *********************************************************************/
	public boolean isOfferAvailable(){
		return available;
	}

}
