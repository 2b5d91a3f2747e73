package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.MultipleOffers;
import com.android.core.items.OfferMedia;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.general.Utils;

import java.io.IOException;

/**
 * This class creates the object for every item of the featured list.
 * This stores a reference for the venue and it's image as an URL link
 */
public class ListItemFeaturedImage {
	private Context ctx;
	
	private MultipleOffers venue;
	
	private String path;
	
	private int type;
	
	private int id;
	public static final int HANDLER_IMAGE = 3;
	private Handler adapterHandler;
	
	/***********************************************************************
	 * Constructor
	 * 
	 * @param context
	 * @param venue
	 ***********************************************************************/
	public ListItemFeaturedImage(Context context, final MultipleOffers venue) {
		super();
		this.ctx = context;
		this.venue = venue;
		
		// Check for Media Type 405
		for (OfferMedia offerMedia : venue.getMedias()){
			// When several medias have type 405, the loop keeps going, so the last one wins.
			if(offerMedia.getType() == 405){
				path = offerMedia.getAbsoluteMediaPath();
				type = offerMedia.getType();
			}
		}
		// if no image of type 405 is available, then use the venue image.
		if(path == null){
			path = venue.getImagePath();
			type = 43;
		}
	}
	
	/***********************************************************************
	 * Get the image for every element using the getImg() method of the
	 * ImgCache.java object stored in the application context
	 * 
	 * @return The cached image, or null if it is being downloaded
	 ***********************************************************************/
	public Drawable getImage(){
		// Returns null on a cache miss; the caller sees the image only after the adapter is
		// notified and asks again.
		Drawable image = ApplicationContext.getInstance().getImgCache(ctx).getImg(path);

		if (image == null){
			try {
				// The download is started on every call that misses the cache, so repeated calls
				// before it finishes each start one.
				Utils.downloadImage(null, path, null, null, downloadHandler,
						HANDLER_IMAGE, ctx,
						0, type);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
	/************************************************************************
	 * Send message to the adapter to update the ui list when the image is
	 * added on the cache
	 * 
	 * This is the handler that is sent to the {@code downloadImage} in 
	 * {@code Utils.java} that will be used to give the status of the operation
	 * 
	 ************************************************************************/
	private Handler downloadHandler= new Handler(){
		// Forwards only messages that carry a result object; a null obj is dropped without telling
		// the adapter.
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case HANDLER_IMAGE:
					if(msg.obj != null){
						if(adapterHandler != null){
							Message m= new Message();
							m.what= HANDLER_IMAGE;
							// id is never set in this class, so arg1 is always 0 here.
							m.arg1= id;
							adapterHandler.sendMessage(m);
						}
					}
					break;			
			}
		}
	};
	
	
	public Handler getAdapterHandler() {
		return adapterHandler;
	}
	
	public void setAdapterHandler(Handler adapterHandler) {
		this.adapterHandler = adapterHandler;
	}
	
	/***********************************************************************
	 * Gets the MultipleOffers object of the offer that is currently shown
	 * in the list
	 * 
	 * @return A MultipleOffers object for this list item
	 ***********************************************************************/
	public MultipleOffers getMultipleOffer(){
		return venue;
	}
	
	/***********************************************************************
	 * Gets image media type
	 * 
	 * @return image media type
	 ***********************************************************************/
	public int getType() {
		return type;
	}
	
	/***********************************************************************
	 * Clean the specified object
	 ***********************************************************************/
	public void cleanObject() {
		ctx = null;
		// The shared venue is cleaned too, so any other holder of the same MultipleOffers sees it
		// cleared.
		venue.cleanObject();
		path = null;
		adapterHandler = null;
	}
}
