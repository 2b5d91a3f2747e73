package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.OfferInfo;
import com.android.core.items.OfferMedia;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.general.Utils;

import java.io.IOException;

/**
 * Class holding Offer object
 * 
 */
public class GalleryVoucherItem {
	
	public static final int GALLERY_IMAGE = 5;
	
	private Context ctx;
	/* Offer info associated to the voucher */
	private OfferInfo offerInfo;
	/* Handler object to ressetup forced views updates */
	private Handler handler;
	
	/* Image path related on that offer */
	private String imagePath;
	
	/**
	 * Download handler object
	 * Forwards a finished image download to the view handler
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GALLERY_IMAGE:
					// Only a download that brought back an object is passed on, and only while the
					// item still has a view handler.
					if (msg.obj != null && handler != null) {
						// The forwarded message holds just the GALLERY_IMAGE code, not the image;
						// the receiver has to call getImage again.
						Message m = new Message();
			  		 	m.what = GalleryVoucherItem.GALLERY_IMAGE;
			  		 	handler.sendMessage(m);
					}
					break;
			}
		};
	};
	/**
	 * Class constructor
	 * 
	 * @param offerInfo
	 *            Offer object holding information
	 * @param handler
	 *            Handler object
	 */
	public GalleryVoucherItem(Context ctx, OfferInfo offerInfo, Handler handler) {
		this.offerInfo = offerInfo;
		this.handler = handler;
		this.ctx = ctx;
		setMainImage(ctx);
	}
	
	/**
	 * Search for main image if exists
	 */
	private void setMainImage(Context ctx){
		// Every media entry is checked, so with several main images the last one wins; with none,
		// imagePath stays null.
		for (OfferMedia media : offerInfo.getMedias()) {
			if (media.isMainImage()) {
				imagePath = media.getAbsoluteMediaPath();
			}
		}
	}
	
	
	/**
	 * Get an Offer object holding information
	 * 
	 * @return an Offer object holding information
	 */
	public OfferInfo getOfferInfo() {
		return offerInfo;
	}
	
	/**
	 * Get the cached image, starting a download if it is not cached yet
	 * 
	 * @return the cached image, or null if not available yet
	 */
	public Drawable getImage() {
		// Returns null on a cache miss and starts a download, so the view shows no image until a
		// later redraw.
		Drawable image = ApplicationContext.getInstance().getImgCache(ctx).getImg(imagePath);
		if (image == null) {
			try {
		    	 Utils.downloadImage(null, imagePath, null, null, downloadHandler, GALLERY_IMAGE, ctx, offerInfo.getId(), 41);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * Destroy data on voucher item 
	 */
	public void cleanObject() {
		// After this, finished downloads are no longer forwarded to the view handler.
		handler = null;
		downloadHandler = null;
	}
}
