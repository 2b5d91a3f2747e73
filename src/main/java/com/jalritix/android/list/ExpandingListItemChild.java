/*
 * Wraps one child offer for the expandable list and serves its logo from the shared image cache.
 * On a cache miss getImage returns null and starts a download. Its handler turns a completed
 * Drawable into a HANDLER_IMAGE message on the adapter handler passed in by the parent, with arg1
 * and arg2 both 0, unlike the parent's messages, which carry the row id. The adapter can then
 * redraw and ask for the image again.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.ChildItem;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;

import java.io.IOException;

public class ExpandingListItemChild {

	private Context ctx;
	private ChildItem child;
	private String imagePath;
	private Handler adapterHandler;
	
	public ExpandingListItemChild(Context context, ChildItem child, Handler handler) {
		L.d("ExpandingListItemChild", "constructor", "childe: "+child.getOfferTitle());
		this.child = child;
		ctx = context;
		adapterHandler = handler;
		initLogo();
	}
	
	/**
	 * imagePath stays null when the child has no logo path.
	 */
	private void initLogo(){
		try {
			if(child != null && child.getLogoPath() != null)
				imagePath = child.getLogoPath();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public Drawable getImage() {
		Drawable d = ApplicationContext.getInstance().getImgCache(ctx).getImg(imagePath);
        if (d == null)
        {   	
        	try 
        	{
        		Utils.downloadImage(null, imagePath, null, null, downloadHandler, ExpandingListItem.HANDLER_IMAGE, ctx, 0,Constants.LOGO);
			}
        	catch (IOException e) 
        	{
				e.printStackTrace();
			}
        }
        
        return d;
	}
	
	/**
	 * Runs on the Looper of the thread that constructs the child, which is the thread on which the
	 * parent's updateChildren runs.
	 */
	private Handler downloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ExpandingListItem.HANDLER_IMAGE: // means the image was downloaded
                {
                	// update the adapter
                    if (msg.obj != null && msg.obj instanceof Drawable  && adapterHandler != null) 
                    	adapterHandler.sendMessage(adapterHandler.obtainMessage(ExpandingListItem.HANDLER_IMAGE,0,0));
                    
                    break;
                }
            }
        }
    };
	
}
