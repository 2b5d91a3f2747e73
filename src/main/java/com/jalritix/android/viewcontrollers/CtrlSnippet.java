/*
 * Controller that holds the root view given to create as a ViewGroup, runs its view and listener
 * setup on each create, forwards resume and destroy to BaseController, and supplies no Handler.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public class CtrlSnippet extends BaseController {

	//General
	private ViewGroup mRootView;

	public CtrlSnippet(Context context) {
		super(context);
	}

	public void create(View rootView){

		this.mRootView = (ViewGroup) rootView;
		initViews();
		initListeners();

	}

    public void resume(){
    	super.resume();

    }

    public void destroy(){
    	super.destroy();
    }

	public void setData(){

		populateDetails();

	}

	private void initViews(){

	}

	private void initListeners(){

	}

	private void populateDetails(){

	}

	protected Handler createHandler() {
		return null;
	}

}
