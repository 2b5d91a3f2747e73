package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalritix.android.general.L;
import com.jalritix.android.list.GalleryImagePagerAdapter;
import com.jalritix.android.list.JazzyViewPager;

/**
 * SwipeLeft/Right gallery activity
 */
public class ActGallery extends VCCommandActivity {

	/**
	 * The position of the initial image
	 */
	public static String POSITION = "position";

	/**
	 * The URLs of the photos
	 */
	public static String URLS = "urls";

	private int initialPostition;

	private String[] imageURL;

	private GalleryImagePagerAdapter adapter;

	private JazzyViewPager mJazzy;

	/**
	 * On create, reads the image URLs and sets up the pager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_gallery);
		Intent intent = getIntent();
		// The position defaults to 0 when it is not given. getExtras() must hold the URLS array,
		// or the next line has nothing to read from.
		initialPostition = intent.getIntExtra(POSITION, 0);
		imageURL = intent.getExtras().getStringArray(URLS);
		// The handler must exist before the adapter is built, because the adapter gets it to
		// report loaded photos.
		handler = createHandler();
		setupJazziness(JazzyViewPager.TransitionEffect.Tablet);
	}

	/**
	 * Initialize the jaziness
	 * 
	 * @param effect
	 *            the page transition effect
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.view_pager_gallery);
		mJazzy.setTransitionEffect(effect);
		adapter = new GalleryImagePagerAdapter(this, imageURL, handler, mJazzy);
		mJazzy.setAdapter(adapter);
		mJazzy.setCurrentItem(initialPostition);
		// Small gap between pages
		mJazzy.setPageMargin(5);
	}

	/**
	 * Loads the photo and updates only the item at position, to save memory
	 * 
	 * @param position
	 *            The position to update
	 */
	private void updatePage(int position) {
		// Pages are found by their tag, which is their position; a page that is not currently
		// created is skipped.
		RelativeLayout rl = (RelativeLayout) mJazzy.findViewWithTag(position);
		if (rl != null) {
			ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.galleryProgressBar);
			pBar.setVisibility(View.GONE);
			ImageView imageView = (ImageView) rl.findViewById(R.id.galleryImageView);
			// The full-size image is stored in the cache under the URL with "Original" appended.
			imageView.setImageDrawable(ApplicationContext.getInstance().getImgCache(this)
					.getImg(imageURL[position] + "Original"));
		}
	}

	/**
	 * Handler for all operations within this activity like get venue photo
	 */
	@Override
	protected Handler createHandler() {
		return new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				if (!isFinishing()) {
					switch (msg.what) {
					// Get photo
					case 2:
						updatePage(msg.arg1);
						break;

					}
				} else {
					L.d("ActGallery", "Handler", "APP IS CLOSING");
				}
			}
		};
	}
}
