/*
 * Feeds a Gallery with featured images in an endless loop: getCount reports Integer.MAX_VALUE and
 * getView wraps the requested position onto the real list. Each ListItemFeaturedImage receives the
 * adapter's current handler when it is added, so setHandler must be called before addOffer for the
 * items to get it. Registered observers hear of changes only through notifyObservers.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;

import com.android.core.items.MultipleOffers;

import java.util.ArrayList;
import java.util.Vector;


public class FeaturedImageAdapter implements SpinnerAdapter {
	
	Context context;
	 
	LayoutInflater inflater;
	
	private Handler handler;
	
	private Vector<DataSetObserver> mObservers = null;
	
	ArrayList<ListItemFeaturedImage> offers;
		
	public FeaturedImageAdapter(Context c)
	{
		inflater = LayoutInflater.from(c);
		this.context = c;
		mObservers = new Vector<DataSetObserver>();
		offers = new ArrayList<ListItemFeaturedImage>();
	}
	 
	public void addOffer(ListItemFeaturedImage offer)
	{
		offer.setAdapterHandler(handler);
		
		if(offers != null)
		{
			offers.add(offer);
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if(offers != null)
		{
			
			// Wraps positions past the end. With 3 offers, position 7 maps to 7 % 3 = 1.
			if(!offers.isEmpty() && position >= offers.size()) position = position % offers.size();
			
			// A new view is built on every call and convertView is not reused. convertView is
			// returned unchanged only when offers has been set to null.
			if(!offers.isEmpty() && offers.get(position) != null && offers.get(position).getImage() != null){
				
				v = new ImageView(context);
				v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				
				// Type 405 items are stretched to fill the cell with FIT_XY. Other types are
				// centered unscaled on white.
				if(offers.get(position).getType() == 405)
				{
					((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
					((ImageView) v).setAdjustViewBounds(false);
					((ImageView) v).setImageDrawable(offers.get(position).getImage());
				}
				else
				{
					v.setBackgroundColor(Color.WHITE);
					((ImageView) v).setScaleType(ImageView.ScaleType.CENTER);
					((ImageView) v).setAdjustViewBounds(false);
					((ImageView) v).setImageDrawable(offers.get(position).getImage());
				}
				
			}
			else
			{
				// Items with no image yet, or an empty list, get a centered indeterminate spinner
				// on white.
				v = new LinearLayout(context);
				v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				v.setBackgroundColor(Color.WHITE);
				
				ProgressBar pb = new ProgressBar(context);
				pb.setIndeterminate(true);
				
				((LinearLayout) v).setGravity(Gravity.CENTER);
				((LinearLayout) v).addView(pb);				
			}
		}
		
		return v;
	}

	@Override
	public int getCount() {
		
		return offers != null ? Integer.MAX_VALUE : 0;
		
	}
	
	public int getRealCount()
	{
		return offers != null ? offers.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		
		// Every position gets the same id.
		return offers != null ? Integer.MAX_VALUE : 0;
		
	}

	@Override
	public int getItemViewType(int position) {
		
		
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		
		return 2;
		
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
		
	}

	@Override
	public boolean isEmpty() {
		
		return false;
		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public MultipleOffers getItem(int position) {
		
		// Unlike getView, this does not wrap the position, so any position at or past the real
		// size returns null.
		return offers != null && offers.size() > position ? offers.get(position).getMultipleOffer() : null;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}
	
	public void notifyObservers() {
		
		for(DataSetObserver o : mObservers)
		{
			o.onChanged();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	
	/**
	 * After this, getCount and getRealCount return 0, and addOffer still sets the handler on an
	 * item but no longer stores it.
	 */
	public void cleanImages()
	{
		if(offers != null)
		{
			offers.clear();
			offers = null;
		}
	}
	
	/**
	 * Releases each item through its own cleanObject before dropping the list. It then drops the
	 * handler, context and inflater, and addOffer no longer stores items afterwards.
	 */
	public void cleanObject()
	{
		if(offers != null)
		{
			for(int i = 0; i < offers.size(); i++)
			{
				offers.get(i).cleanObject();
			}
			
			offers.clear();
			offers = null;
		}
		
		inflater = null;
		handler = null;
		context = null;
	}	
	
}
