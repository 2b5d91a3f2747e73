/*
 * Base for screen controllers that hold a context and an analytics helper, build their views in
 * create, and show a single loading dialog. destroy dismisses the dialog, drops the context and
 * interrupts the shared loading thread. After destroy, the context getters return null and
 * showProgressDialog does nothing.
 */
package com.jalritix.android.viewcontrollers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

import com.jalritix.android.R;
import com.jalritix.android.utils.AnalyticsHelper;

public abstract class BaseController {
	
	protected Context context;
	/**
	 * Static, so one thread slot is shared by every controller, and destroying any controller
	 * interrupts it.
	 */
	protected static Thread loadData;
	protected String message;
	protected ProgressDialog dialog;
	protected AnalyticsHelper mAnalyticsHelper;
	
    public BaseController(Context context) {
    	this.context = context;
    	this.mAnalyticsHelper = AnalyticsHelper.getInstance(context);
    }
	
    public abstract void create(View rootView);
    
    /**
     * Implement any recreation method you need e.g. updating data for items
     * that can change while view for was unloaded e.g. by activity going to
     * the background
     */
    public void resume(){
        
    }
    
    public void destroy(){
    	dismissProgressDialog();
    	context = null;
    	if(loadData != null){
    		loadData.interrupt();
    		loadData = null;
    	}
    }
    
    public Context getContext(){
    	return context;
    }
    
    protected Resources getResources(){
    	if(this.context != null)
    		return context.getResources();
    	return null;
    }
    
    protected String getString(int id){
    	if(this.context != null)
    		return context.getString(id);
    	return null;
    }
    
    public void showProgressDialog(){
    	if(context != null){
	    	try{
		    	// Any earlier dialog is dismissed first so only one is on screen. A
		    	// BadTokenException, raised when the window to attach to is gone, is printed
		    	// instead of crashing.
		    	dismissProgressDialog();
		    	dialog = new ProgressDialog(context);
				dialog.setMessage(message);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading));
				dialog.show();	
	    	}catch(WindowManager.BadTokenException e){

	    		e.printStackTrace();
	    	}
    	}
    }
    
    protected void dismissProgressDialog(){
    	if(dialog != null){
	    	dialog.dismiss();
    	}
    }
}
