package com.jalritix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.map.MyLocationListener;
import com.jalritix.android.ActLoadOfferLink;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOffersFeatured;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseOffersFeatured;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class StackWidgetService extends RemoteViewsService {

    private static final String LOGTAG = "StackWidgetService";
    
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory gets the application context rather than the service, so it does not hold
        // the service itself.
        return new StackRemoteViewsFactory(this.getApplicationContext());
    }

    class StackRemoteViewsFactory implements
            RemoteViewsService.RemoteViewsFactory {

        private volatile ArrayList<Merchant> offers;
        
        private Context mContext;
        private Drawable image;
        
        private Location currentLocation;
        private MyLocationListener mLocationListener;
        
        public StackRemoteViewsFactory(Context context) {
            
    		//Checks if settings are available
    		if (!Settings.isAvailable()) {
    			Settings.init(StackWidgetService.this.getApplicationContext());
    			Settings.loadSettings();
    		}
    		
    		// Location is first read at construction; getOffers reads it again while none is known.
    		initLocation();
            
            mContext = context;
        }

        public void onCreate() {
        }

        public void onDestroy() {       
        }

        public int getCount() {
        	if (offers!=null)
        		return offers.size();
        	else
        		return 0;
        }

        public RemoteViews getViewAt(int position) {
        	RemoteViews row = null;
        	ArrayList<Merchant> current = offers;
        	
        	//Checks if offers are available
        	if (current!=null) {
        		
    	        row = new RemoteViews(mContext.getPackageName(), R.layout.stackwidget_item);
    	        
    	        // The position is checked against the size of the list read above.
    	        if (position<current.size()) {
    	        	//Checks if null pointer can occur and the method fail
    	        	if (current.size()>0) {	        		
    	        		//Let's fill-in the offer data
    	            	row.setTextViewText(R.id.ActMain_tOfferTitle, current.get(position).getFirstTitle());
    	            	
    	            	// The result is kept in a field so a later NullPointerException in
    	            	// getImage can fall back to the last image loaded.
    	            	image = this.getImage(current.get(position).getFeaturedImagePath());
    	            	if (image!=null)
    	            		row.setImageViewBitmap(R.id.WidgetItem_image, ((BitmapDrawable)image).getBitmap());
    	        	}        	
    	        
    	        //Add link 
    	        Intent fillInIntent = new Intent(mContext, ActLoadOfferLink.class);
    	        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        // This runs inside the bounds check above.
    	        fillInIntent.setData(Uri.parse("vc://1/q?offerID="+current.get(position).getFirstId()));
    	        row.setOnClickFillInIntent(R.id.WidgetItem_image, fillInIntent);
    	        }
        	}        

            return row;
        }

        public RemoteViews getLoadingView() {
            return null;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * The host calls this off the main thread and reads getCount and getViewAt as soon as it
         * returns, so it waits for the answer to the request.
         */
        public void onDataSetChanged() {
            //Get offers from API
            getOffers();
        }
        
        //Address API v3
    	private void getOffers()
    	{
    		// The request uses coordinates from ApplicationContext, not currentLocation;
    		// currentLocation only gates whether a request is made.
    		if (currentLocation==null)
    			currentLocation = mLocationListener.getBestLastKnowLocation(currentLocation);
    		if (currentLocation!=null)
    		{
    			
    			 //Start loading featured offers from server
    	        final CountDownLatch answered = new CountDownLatch(1);
    	        CmdOffersFeatured cmd = new CmdOffersFeatured(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
    						1, ApplicationContext.getInstance().getCurrentCountryCode(), "InStoreMobile,OnlineCode,OnlineDeal,OnlineSale,OnlineReward", null, ApplicationContext.getInstance().getUUID());
    			        
    				//Set listeners for response
    				cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersFeatured>>() {
    					@Override
    					public void onResponse(ResponseWrapper<ResponseOffersFeatured> responseWrapper) {
    						
    						//Checks if null pointer can occur and the method fail
    						if (mContext!=null)
    						{
    							ResponseOffersFeatured response = responseWrapper.getResponse();
    							if (response!=null) {
    								//Let's fill the listview with offers
    								if (response.merchants!=null && response.merchants.size()>0) {
    									L.d(LOGTAG, "CmdOffersFeatured", "We got favourites");
    									
    									// An empty or missing merchant list leaves the previous
    									// offers untouched, and the error listener does nothing,
    									// so a failed request keeps showing stale data.
    									offers = response.merchants;
    								}
    							}
    						}						
    						answered.countDown();
    					}
    				},
    		        new Response.ErrorListener() {
    					@Override
    					public void onErrorResponse(VolleyError error) {
    						answered.countDown();
    					}
    				});
    				
    				//Execute our command
    				cmd.execute();
    				try {
    					answered.await();
    				} catch (InterruptedException e) {
    					Thread.currentThread().interrupt();
    				}
    		}
    	}
    	
    	//Initializes the location listener
    	private void initLocation()
    	{
    		mLocationListener = new MyLocationListener(StackWidgetService.this.getApplicationContext());		
    		currentLocation = mLocationListener.getBestLastKnowLocation(currentLocation);
    	}
    	
    	/**
    	 * Looks in the file cache first and downloads only on a miss; 405 selects the featured
    	 * image size.
    	 */
    	private Drawable getImage(String imagePath) {

    		if (imagePath!=null) {
    			try {
    				try {
    					Drawable imageDrawable = getCachedImg(imagePath);
    					if (imageDrawable != null) {
    						return imageDrawable;
    					}

    					//Not in cache, lets download it
    					return downloadImage(null, imagePath, null, null, mContext, Constants.FEATURED_IMAGE);

    				} catch (OutOfMemoryError e) {
    					e.printStackTrace();
    					return null;
    				}
    			} catch (NullPointerException e) {
    				//Falls back to the last loaded image
    				return image;
    			}
    		}

    		return null;
    	}
    	
    	/**
    	 * Builds the URL by prefixing server, replacing {{options}} with size parameters and
    	 * appending params, then downloads it and stores it in internal storage under the
    	 * hash of the decoded URL. Returns null on any caught failure or an empty body.
    	 */
    	public Drawable downloadImage(String server, String imgurl, String params,String cachename, Context appcontext, int mode)
    	{
    		Drawable downloadedImg = null;

    		try {						
    			String fullImgUrl = server==null ? "" : server;
    			fullImgUrl+=imgurl;

    			//Set correct CDN path parameters for image download

    			L.d("Utils", "DownloadImage", "Type: "+mode);

    			int width = 0;
    			int height = 0;
    			
    			//Mode 0: we don't want to add image params
    			if (mode!=0) {
    				// Only 405 sets a size; any other nonzero mode inserts "w_0,h_0,".
    				switch (mode) {
    				case Constants.FEATURED_IMAGE: //Featured image
    					width = appcontext.getResources().getInteger(R.integer.image_featured_width);
    					height = appcontext.getResources().getInteger(R.integer.image_featured_height);
    					break;
    				} 

    				// With a featured width of 300 and height of 200 this gives "w_300,h_200,".
    				String paramsString = "w_"+width+",h_"+height+",";
    				fullImgUrl = fullImgUrl.replace("{{options}}", paramsString);
    			}

    				
    			if (params!=null)
    				fullImgUrl+=params;
    			//In any case we perform the download

    			//Downloads the image
    			L.d("Utils", "DownloadImage", "Downloading : "+fullImgUrl);
    			HttpGet httpRequest = new HttpGet(fullImgUrl);
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpResponse response = httpclient.execute(httpRequest);
    			HttpEntity entity = response.getEntity();
    			BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
    			httpclient.getConnectionManager().shutdown();
    			InputStream inputStream = bufferedEntity.getContent();
    			// getContentLength returns -1 when the length is unknown, which makes this array
    			// allocation throw NegativeArraySizeException. That exception is not among the
    			// ones caught below.
    			int datalen = (int) bufferedEntity.getContentLength();
    			byte[] data = new byte[datalen];
    			// A single read may return fewer bytes than datalen, and its return value is not
    			// checked.
    			inputStream.read(data);
    			inputStream.close();

    			if (datalen>0)	{
    				String strFileName = "";

    				if (cachename!=null) {
    					// The cache name is the decimal hashCode of the decoded URL, so different
    					// URLs with equal hashes share one file. This must match
    					// getFromInternalStorage, which hashes the URL the same way when cachename
    					// is null.
    					strFileName = String.valueOf(URLDecoder.decode(imgurl+cachename).hashCode()); //New cached name
    				} else {
    					strFileName = String.valueOf(URLDecoder.decode(imgurl).hashCode()); //New cached name
    				}

    				//Saves it to cache
    				BufferedOutputStream bos = new BufferedOutputStream(appcontext.openFileOutput(strFileName, Context.MODE_PRIVATE), datalen);
    				bos.write(data);
    				bos.flush();
    				bos.close();

    				//Gets it back
    				String mCurrentPhotoPath = appcontext.getFilesDir() + "/" + strFileName;
    				// Reads the bitmap back from the saved file rather than from the byte array.
    				downloadedImg = new BitmapDrawable(appcontext.getResources(), mCurrentPhotoPath).getCurrent();

    			}	

    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		} catch (OutOfMemoryError e) {
    			e.printStackTrace();
    		}

    		return downloadedImg;

    	}
    	
    	public Drawable getCachedImg(String url) {
    		Drawable cachedImg = null;

    		if (url!=null) {
    			cachedImg = getFromInternalStorage(url);
    		}

    		return cachedImg;
    	}
    	
    	private Drawable getFromInternalStorage(String url) {
    		Drawable drawableFromStorage = null;

    		try {
    			if (mContext!=null) {
    				String strFileName = String.valueOf(URLDecoder.decode(url, "UTF-8").hashCode()); //New cached name
    				String mCurrentPhotoPath = mContext.getFilesDir() + "/" + strFileName;
    				BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mCurrentPhotoPath);
    				// BitmapDrawable with a missing or undecodable file yields a null bitmap,
    				// which is treated as a cache miss.
    				if (bitmapDrawable.getBitmap()!=null) {
    					File file = new File(mContext.getFilesDir() + "/" + strFileName);	        
    					// The file's modification time records its last use; nothing in the code
    					// shown reads it.
    					file.setLastModified(System.currentTimeMillis());	//Update last usage
    					drawableFromStorage = bitmapDrawable.getCurrent();
    				}

    			}
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (OutOfMemoryError e) {
    			L.d("ImgCache", "getFromInternalStorage", "OutOfMemoryError trying to download: "+url);
    		}
    		

    		return drawableFromStorage;

    	}
    }
}
