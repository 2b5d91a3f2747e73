package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.Branch;
import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferInfo;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;

import java.io.IOException;

/**
 * This class creates the object for every item of the voucher history list.
 * This stores a reference for the venue and it's image as an URL link
 *
 */

public class ListItemVoucherHistory {
	
	/*********************************************************************
	 * Instance Variables
	 *********************************************************************/
	
	private Context ctx;
	private MultipleOffers venue;
	private String tradingName,offerTitle;
	private String path;
	private boolean isCompetition,isExclusive;
	private int id;
	public static final int HANDLER_IMAGE= 1;
	private Handler adapterHandler;
	
	
	/*********************************************************************
	 * Constructor
	 * @param context
	 * @param venue 
	 ********************************************************************/
	
	public ListItemVoucherHistory(Context context, final MultipleOffers venue){
		super();
		this.ctx= context;
		this.venue= venue;
		// venue is dereferenced here before the null check below, so a null venue throws in the
		// constructor.
		path = venue.getImagePath();
		// With no offers, the title, trading name and flags keep their defaults: null, null and
		// false.
		if(venue!= null && venue.getOffersInfo()!= null && venue.getOffersInfo().length > 0){
			isCompetition= (venue.getFirstOffer().isCompetition())?true:false;
			isExclusive= (venue.isFirstExclusive())?true:false;	
			offerTitle= venue.getOffersInfo()[0].getTitle();
			initTradingName();
		}
		
	}
	
	
	/*********************************************************************
	 * Initializes the trading name from the branch name if it does not
	 * exist then the trading name of the venue is used.
	 ********************************************************************/
	
	private void initTradingName() {
		// Priority order: the branch's own trading name, then the branch's venue trading name,
		// then the venue's name.
		Branch branch = venue.getFirstBranch();
		tradingName = venue.getTradingName();
		if(branch != null){
			if(branch.hasTradingName()){
				tradingName = branch.getTradingName();
			}else if(branch.hasVenueTradingName()){
				tradingName = branch.getVenueTradingName();
			}
		}
	}

  
	/*********************************************************************
	 * Gets the name of the offer or the branch
	 * 
	 * @return Trading name of offer or branch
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
	
	
	/*********************************************************************
	 * Gets the date of offer redemption
	 * 
	 * @return A string that in the form of Reedemed + {Date of Redemption}
	 ********************************************************************/
	
	public String getDateReedem(){
		// Returns an empty string when the venue has no offers.
		String reedem = "";
		// Unlike the constructor, this has no null check on the offers array.
		OfferInfo[] offers= venue.getOffersInfo();
		if(offers.length > 0){
			// Builds the localized label, then a space, then the redemption date of the first
			// offer at index 0.
			reedem= ctx.getResources().getString(R.string.ListItemVoucherHistory)+" "+offers[0].getRedemptionDate(0);
		}
	return reedem;
	}
   
	
	/*********************************************************************
	 * Gets the image for every element using the getImg() method of
	 * the ImgCache.java object stored in the application context.
	 * If image is not found, display a default grey image.
	 * 
	 * @return Image of the offer
	 ********************************************************************/

	public Drawable getImage(){
		Drawable image= ApplicationContext.getInstance().getImgCache(ctx).getImg(path);
		if(image== null){
			// Shows a placeholder while the download runs, so this method never returns null.
			image = ctx.getResources().getDrawable(R.drawable.no_img_yet);
		
			try {
				// The handler passes the result back to the adapter as message code HANDLER_IMAGE
				// with this item's id.
				Utils.downloadImage(null, path, null, null, handler, HANDLER_IMAGE, ctx, 0, Constants.LOGO);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		return image;		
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
	 * Gets if the offer is a cherry points type
	 * 
	 * @return Boolean values, yes if it is else no
	 ********************************************************************/
	
	public boolean isCherryPoints(){
		// Any positive loyalty point count counts as cherry points; zero or a negative count does
		// not.
		int cherryPoints = venue.getFirstLoyaltyPoints();
		boolean isCherryPoints = false;
		if(cherryPoints > 0){
			isCherryPoints = true;
		}
		return isCherryPoints;
	}
	
	
	/*********************************************************************
	 * Gets if the offer is an exclusive one
	 * 
	 * @return Boolean values, yes if it is else no
	 ********************************************************************/
	
	public boolean isExclusive(){
		return isExclusive;
	}

	
	/*********************************************************************
	 * This is called when the URL to the image has downloaded into the
	 * a file cache
	 * 
	 ********************************************************************/
	
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case HANDLER_IMAGE:
					// Only a download that returns an object triggers a refresh of the adapter.
					if(msg.obj != null){
						if(adapterHandler != null){
							Message m= new Message();
							m.what= HANDLER_IMAGE;
							// arg1 carries the id set through setId, so the adapter can tell which
							// row to refresh.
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
	 * @return A Handler adapter 
	 ********************************************************************/
	public Handler getAdapterHandler() {
		return adapterHandler;
	}
	
	
	/*********************************************************************
	 * Sets the offer handler
	 * @param adapterHandler A Handler adapter 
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
}
