/*
 * Supplies thumbnail views for a finite Gallery of image URLs, one cell per URL, keeping a
 * ViewHolder in each view's tag. The cell size is fixed in dp and converted to pixels once in the
 * constructor. getView asks getImage for the drawable. On a cache miss, getImage starts a download
 * that reports to the caller's handler with GALLERY_IMAGE, and the cell shows a spinner until a
 * later getView finds the image in the cache.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;

import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;

import java.io.IOException;
import java.util.Vector;


public class GalleryImageAdapter implements SpinnerAdapter  {

	public static final int GALLERY_IMAGE = 10;
	
	 LayoutInflater inflater;
	 Context ctx;
	 
	private Vector<DataSetObserver> mObservers = null;
	
	private Handler handler;
	
	private String[] imagesGallery; 
	
	// width in dp of an item of the gallery
	private static int WIDTH = 230;
	// height in dp of an item of the gallery
	private static int HEIGHT = 150;	
	
	int width;
	int height;
	
	final float SCALE;
	
	public GalleryImageAdapter(Context c, String[] imagesGallery, final Handler handler)
	{
		inflater = LayoutInflater.from(c);
		this.ctx = c;
		this.handler = handler;
		mObservers = new Vector<DataSetObserver>();
		
		this.imagesGallery = imagesGallery;
		
		SCALE = ctx.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. At density 2.0, 230 * 2.0 + 0.5 = 460.5 gives 460, and 150
		// * 2.0 + 0.5 = 300.5 gives 300.
		width = (int) (WIDTH * SCALE + 0.5f);
		height = (int) (HEIGHT * SCALE + 0.5f);
		
	}
	
	@Override
	public int getCount() {
		
		return this.imagesGallery != null ? imagesGallery.length : 0;
		
	}

	@Override
	public Drawable getItem(int position) {	
		
		// Items are not exposed: getItem always returns null and getItemId returns 0.
		return null;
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
		
	private Drawable getImage(int position)
	{
		Drawable drawable = null;
		
		// The URL itself is the cache key, and position must lie within imagesGallery.
		drawable = ApplicationContext.getInstance().getImgCache(ctx).getImg(imagesGallery[position]);
		
		if(drawable == null)
		{
			try
			{
				// The download result goes to the handler the caller passed in, not to this
				// adapter, and null is returned meanwhile. Each getView for an uncached position
				// starts another download.
				Utils.downloadImage(null, imagesGallery[position], null, null, handler, GALLERY_IMAGE, ctx, 0, 49);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return drawable;
	}

	/**
	 * Only the context is released; the inflater, handler and URL array are kept.
	 */
	public void cleanGallery()
	{
		
		ctx = null;
		
	}

	@Override
	public long getItemId(int position) {
		
		
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		ViewHolder holder = null;
		
		// A cell is inflated and sized only when there is no view to recycle. A recycled view
		// already carries its holder in its tag.
		if(convertView == null)
		{
			view = inflater.inflate(R.layout.gallery_item_thumbnail, null);
			
			holder = new ViewHolder();
			
			holder.image = (ImageView)view.findViewById(R.id.galleryImageView);
			holder.progressBar = (ProgressBar)view.findViewById(R.id.galleryProgressBar);
			view.setLayoutParams(new  Gallery.LayoutParams(width, height));
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
				
		Drawable image = getImage(position);
				
		if(image == null)
		{
			// A recycled view may still hold an older drawable, so it is cleared before the
			// spinner is shown.
			holder.image.setImageDrawable(null);
			holder.image.setBackgroundColor(Color.BLACK);
			holder.progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.image.setImageDrawable(image);
			// A white background goes behind a loaded image, versus black with a spinner while
			// loading.
			holder.image.setBackgroundColor(Color.WHITE);
			holder.progressBar.setVisibility(View.GONE);
		}

		return view;
		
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
	
	static class ViewHolder{
		
		ImageView image;
		ProgressBar progressBar;
		
	}

}
