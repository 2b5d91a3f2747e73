/*
 * Backs a JazzyViewPager with one full-size page per image URL. instantiateItem inflates a page
 * and reads its image from the cache under the URL plus "Original". On a miss, it starts a
 * download with that suffix, the page position and downloadHandler. When a drawable arrives,
 * downloadHandler forwards a GALLERY_IMAGE message with the position to the caller's handler, but
 * does not set the drawable on any page.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;

import java.io.IOException;

public class GalleryImagePagerAdapter extends PagerAdapter {

	public static final int GALLERY_IMAGE = 2;
	public static final String ORIGINAL_IMAGE = "Original";
	public static final int MAIN_IMAGE = 1;
	
	private String[] imageURL;
	private Context ctx;
	private Handler handler;	
	private LayoutInflater inflater;
	private JazzyViewPager jazzyPager;
	
	private Handler downloadHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MAIN_IMAGE:
					
					if(handler != null)
					{
						if(msg.obj != null)
						{
							if(msg.obj instanceof Drawable)
							{
								L.d("GalleryImagePagerAdpater", "downloadHandler", "Image has been loaded. Letting the class know" );
								// The incoming arg2 is forwarded as arg1. obtainMessage ties the
								// message to handler, and sendMessage queues it there.
								Message message = handler.obtainMessage();
								message.what = GALLERY_IMAGE;
								message.arg1 = msg.arg2;
								handler.sendMessage(message);
							}
						}
					}
					
					break;
			}
			
		}
		
	};
	
	/**
	 * Constructor
	 * 
	 * @param imageURL
	 * @param handler
	 */
	public GalleryImagePagerAdapter(Context context, String[] imageURL, Handler handler, JazzyViewPager jazzyViewpager) {
		
		this.imageURL = imageURL;
		this.ctx = context;
		this.handler = handler;
		this.jazzyPager = jazzyViewpager; 
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {

		return imageURL.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		// Pages serve as their own key objects, so an identity comparison is enough.
		return view == (View) object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.gallery_item_big, null);
		
		ImageView imageView = (ImageView) rl.findViewById(R.id.galleryImageView);
		ProgressBar pb = (ProgressBar) rl.findViewById(R.id.galleryProgressBar);
		
		// Tagging each page with its position lets it be found again by position.
		rl.setTag(position);

		container.addView(rl);
		
		Drawable image = null;
		
		// A null URL skips both lookup and download, so that page keeps its spinner.
		if(imageURL[position] != null)
		{
			try {

				image = ApplicationContext.getInstance().getImgCache(ctx).getImg(imageURL[position] + GalleryImagePagerAdapter.ORIGINAL_IMAGE);

			}
			catch(OutOfMemoryError e)
			{

			}

			if(image == null)
			{
				try
				{
					Utils.downloadImage(null, imageURL[position], null, GalleryImagePagerAdapter.ORIGINAL_IMAGE, downloadHandler, MAIN_IMAGE, ctx, position, 0);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
						
		}

		if(image == null)
		{			
			pb.setVisibility(View.VISIBLE);
		}
		else
		{
			pb.setVisibility(View.GONE);
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setImageDrawable(image);
		}
		
		// Registers this page with the pager under its position; destroyItem removes it from the
		// container again.
		jazzyPager.setObjectForPosition(rl, position);
		
		return rl;
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		L.d("GalleryImagePagerAdapter", "destroyItem", "destroying item at position " + position );
		((ViewPager) container).removeView((View) object);
		
	}
	
}
