/*
 * Holds the display data for one deal row, taken from the first offer of a MultipleOffers, and
 * loads its logo and main image. Each image is looked up in the application image cache first. On
 * a miss, Utils.downloadImage is started with this item's own handler and a message code. When a
 * download delivers a drawable, the handler stores it and sends HANDLER_IMAGE, with the row
 * position in arg1, to the adapter's handler so the adapter can refresh that row.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferInfo;
import com.android.core.items.OfferMedia;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;

import java.io.IOException;
import java.text.NumberFormat;


public class ExpandingListItemDeal {
					
	private Context ctx = null;
				
	private String tradingName = null;
	private String title = null;
	private String validTill = null;
	private long expiresOnValue;
	private String expiresOn;
	private String redeemed; 
	private boolean expanded = false;
	private int position; 
	private MultipleOffers venue;	
	private String logoPath;
	private Drawable logo;
	private String mainImagePath;
	private Drawable mainImage;	
	
	private final Handler adapterHandler;
	private String currency;
	private int id;
	public boolean isDeal = false;
	public static final int HANDLER_IMAGE = 100;
	public static final int MAIN_IMAGE = 3;
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this item, and construction needs a Looper thread. Both image cases notify the adapter with
	 * HANDLER_IMAGE, so the adapter learns only which row changed, not which image arrived.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
				case HANDLER_IMAGE:
					
					if(msg.obj != null)
					{
						logo = (Drawable)msg.obj;
						
						if(adapterHandler != null)
						{
							Message m = new Message();
							m.what = ExpandingListItemDeal.HANDLER_IMAGE;
							m.arg1 = ExpandingListItemDeal.this.position;
							adapterHandler.sendMessage(m);
						}
					}
					
					break;
					
				case MAIN_IMAGE:
					
					if(msg.obj != null)
					{
						if(msg.obj instanceof Drawable)
						{
							mainImage = (Drawable)msg.obj;
							
							if(adapterHandler != null)
							{
								Message m = new Message();
								m.what = ExpandingListItemDeal.HANDLER_IMAGE;
								m.arg1 = ExpandingListItemDeal.this.position;
								adapterHandler.sendMessage(m);
							}
						}
					}
					
					break;
			}			
			
		}
	};
	
	/**
	 * Fields are filled only when offers is non-null and has at least one OfferInfo. Otherwise the
	 * strings stay null, id and expiresOnValue stay 0, and no image load starts.
	 */
	public ExpandingListItemDeal(Context c, MultipleOffers offers, int pos, final Handler adapterHandler)
	{
		this.ctx = c;
		this.position = pos;
		this.adapterHandler = adapterHandler;
		this.venue = offers;
		
		if(venue != null && venue.getOffersInfo() != null && venue.getOffersInfo().length > 0)
		{
			tradingName = venue.getTradingName();
			title = venue.getFirstTitle();
			id = venue.getFirstId();
			expiresOnValue = venue.getFirstExpiresOn();
			validTill = venue.getFirstValidTill();
			
			if(venue.getImagePath() != null)
			{
				try{
					// An OutOfMemoryError here is swallowed and leaves logo null, which
					// setLogoImage then handles as a cache miss.
					logo = ApplicationContext.getInstance().getImgCache(ctx).getImg(venue.getImagePath());
				}
				catch(OutOfMemoryError e)
				{
					
				}
			}
			
			// logoPath is assigned before this call so a logo missing from the cache is downloaded.
			logoPath = venue.getImagePath();
			setLogoImage();
			setMainImage(c, offers.getOffersInfo()[0].getMedias());
			
			expiresOn = c.getResources().getString(R.string.ActDealListing_row_expireson);
			
			this.redeemed = c.getResources().getString(R.string.ActDealListing_row_redeemed);
			logoPath = venue.getImagePath();
			currency = venue.getFirstOffer().getCurrency();
			this.isDeal = offers.getOffersInfo()[0].isDeal();
			
		}
			
	}
	
    /**
     * Looks the logo up again by logoPath and downloads only if logo is still null afterwards. The
     * result arrives later through handler as HANDLER_IMAGE. IOException and NullPointerException
     * are only printed.
     */
    private void setLogoImage()
    {
		try {
			
    		if(logoPath != null)
    		{    			
				try{
					
					logo = ApplicationContext.getInstance().getImgCache(ctx).getImg(logoPath);
						
				}
				catch(OutOfMemoryError e)
				{
					
				}
    				
				if(logo == null)
				{
					Utils.downloadImage(null, logoPath, null, null, handler, HANDLER_IMAGE, ctx, 0, Constants.LOGO);
				}
    		}
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();
		}
    	
    }
    
    /**
     * Only the first OfferInfo's media reach here. Every media flagged as a main image is handled
     * in order, so with several such entries mainImagePath ends as the last one, and each uncached
     * entry may start a download. An IOException is printed and the loop goes on.
     */
    private void setMainImage(Context ctx, OfferMedia[] medias)
    {
    	if(medias != null)
    	{
    		for(OfferMedia om : medias)
    		{
    			try {
					if(om.isMainImage())
					{
						mainImagePath = om.getAbsoluteMediaPath();
						
						try{
							mainImage = ApplicationContext.getInstance().getImgCache(ctx).getImg(mainImagePath);
						}
						catch(OutOfMemoryError e)
						{
							
						}
						
						if(mainImage == null)
						{
							Utils.downloadImage(null, mainImagePath, null, null, handler, MAIN_IMAGE, ctx, 0, 0);
						}
						
					}
				} catch (IOException e) {
					
					e.printStackTrace();
				}
    		}
    	}
    }
				
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public String getTradingName() {
		return "    @ " + tradingName;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean doesExpire()
	{
		return validTill != null;
	}
		
	/**
	 * Delegates to BaseUtils.isExpired with the stored expiry value, which is 0 when the venue had
	 * no offers.
	 */
	public boolean hasExpire()
	{		
		return BaseUtils.isExpired(expiresOnValue);
	}
	
	/**
	 * Joins the localized expires-on label and validTill with one space.
	 */
	public String getValidTill() {
		return expiresOn + " " + validTill;
	}

	/**
	 * The offer argument indexes the redemption dates of the venue's first offer. The result is
	 * the redeemed label, a space, then that date.
	 */
	public String getRedeemedAt(int offer) {
		return redeemed + " " + venue.getFirstOffer().getRedemptionDate(offer);
	}

	public Drawable getLogo() {
		return logo;
	}

	public MultipleOffers getVenue() {
		return venue;
	}
	
	public void setVenue(MultipleOffers venue) {
		
		this.venue = venue;
		
	}
	
	/**
	 * Reads the current venue, so after setVenue it reflects the new one while title and the other
	 * fields keep the constructor's values.
	 */
	public boolean hasOfferStarted() {
		return  venue != null && BaseUtils.hasOfferStarted(venue.getFirstOfferStartDate());
	}
	
	public String getOfferStartDate() {
		return  venue != null ? venue.getFirstOfferValidFrom() : "";
	}

	public int getUsageLeft()
	{
		return venue != null ? venue.getFirstUsagesLeft() : 0;
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean value) {
		expanded = value;
	}

	/**
	 * Retries the cache while the download has not yet delivered, so a later call can pick up an
	 * image that reached the cache after construction.
	 */
	public Drawable getMainImage() {
		if(mainImage == null)
		{
			try{
				mainImage = ApplicationContext.getInstance().getImgCache(ctx).getImg(mainImagePath);
				
			}
			catch(OutOfMemoryError e)
			{
			
			}
		}
		
		return mainImage;
	}
	
	public String getCurrency()
	{
		return currency;
	}
	
	/**
	 * These price getters need a non-null venue. With an empty offer array they return 0 or an
	 * empty string instead of reading offers[0].
	 */
	public double getPrice()
	{
		OfferInfo[] offers = venue.getOffersInfo();
		return offers.length > 0 ? offers[0].getPrice() : 0;
	}
	
	public String getPriceWithCurrency(NumberFormat numberFormat)
	{
		OfferInfo[] offers = venue.getOffersInfo();
		return offers.length > 0 ? offers[0].getPriceWithCurrency(numberFormat) : "";
	}
	
	public double getOldPrice()
	{
		OfferInfo[] offers = venue.getOffersInfo();
		return offers.length > 0 ? offers[0].getOldPrice() : 0;
	}
	
	public String getOldPriceWithCurrency(NumberFormat numberFormat)
	{
		OfferInfo[] offers = venue.getOffersInfo();
		return offers.length > 0 ? offers[0].getOldPriceWithCurrency(numberFormat) : "";
	}	
	
	public int getOfferCount()
	{
		return venue.getTotalOffers();
	}

}
