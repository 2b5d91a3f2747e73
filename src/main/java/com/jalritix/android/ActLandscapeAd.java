/*
 * Shows one advert image full screen for the advert's display time, then either closes itself or
 * slides in a dismiss button and an action button. The image comes from the app's image cache or,
 * on a miss, from a download whose result arrives on the handler field. Both paths end in
 * setProgressBar, which records a view, drives the progress bar from a countdown timer and, when
 * the timer finishes, wires up the buttons. Each button records its own click kind before closing,
 * and the action button also opens the advert's destination in ActLoadWebSite.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.core.items.AdClick;
import com.android.core.items.AdvertInfo;
import com.android.core.items.ClicksManager;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;

import java.io.IOException;

public class ActLandscapeAd extends VCCommandActivity {

	/**
	 * Message code handed to the download; handleMessage only acts on this value and expects the
	 * image Drawable in msg.obj.
	 */
	public final static int HANDLER_IMAGE = 7;

	private ImageView iLandscapeAd;
	private ProgressBar pBar;
	private LinearLayout lInterstitial = null;
	private LinearLayout lInterstitialPb = null;
	private Button bDismiss = null;
	private Button bAction = null;
	private AdvertInfo advert;
	private TextView tMessage = null;

	/**
	 * Read from the intent; when true the message line shows the entering-competition text instead
	 * of its layout default.
	 */
	private boolean competition;

	/**
	 * Kept so onDestroy can cancel it; otherwise onFinish could still fire after destruction and
	 * call finish or change views.
	 */
	private CountDownTimer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_landscape);
		initViews();
		init();
	}

	@Override
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActLandscapeAd_root);
		System.gc();
	}

	private void initViews() {
		iLandscapeAd = (ImageView) findViewById(R.id.iInterstitial);
		pBar = (ProgressBar) findViewById(R.id.pBar);
		bDismiss = (Button) findViewById(R.id.bDismiss);
		bAction = (Button) findViewById(R.id.bAction);
		lInterstitial = (LinearLayout) findViewById(R.id.lInterstitial);
		lInterstitialPb = (LinearLayout) findViewById(R.id.lInterstitialPb);
		tMessage = (TextView) findViewById(R.id.ActLandscape_txt_message);
	}

	/**
	 * Without an "advert" extra, advert stays null and init closes the screen; competition
	 * defaults to false.
	 */
	private void getExtras() {
		if (getIntent() != null) {
			advert = getIntent().getParcelableExtra("advert");
			competition = getIntent().getBooleanExtra("competition", false);
		}

	}

	/**
	 * Settings load first because setProgressBar reads Settings fields for the view record, and
	 * extras must be read before the cache lookup that needs advert.
	 */
	private void init() {
		loadSettings();
		getExtras();
		if (advert != null) {
			try {
				final Drawable drawable = ApplicationContext.getInstance()
						.getImgCache(getApplicationContext())
						.getImg(advert.getResourcePath() + advert.getAdvertType());
				// A cached image shows at once; a miss starts a download and the screen waits,
				// blank, until the handler receives the result.
				if (drawable == null)
					//download the image
					Utils.downloadImage(
							null,
							advert.getResourcePath(),
							null,
							null,
							handler,
							HANDLER_IMAGE,
							getApplicationContext(),
							0, 0);
				else {
					setProgressBar(advert, drawable);
				}

			} catch (OutOfMemoryError e) {
				// Running out of memory while loading the image closes the ad without reporting
				// it.
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("LANDSCAPEAD_INIT", null, e);
				finish();
			}
		} else {
			// With no advert to show, the screen closes immediately.
			finish();
		}
	}

	/**
	 * Settings is static state; it is only initialised and loaded when not already available.
	 */
	private void loadSettings(){
		if (!Settings.isAvailable())
		{
			Settings.init(getApplicationContext());
			Settings.loadSettings();
			L.d("ActLandscapeAd", "loadSettings", "Loading settings");
		}
	}

	private void setProgressBar(final AdvertInfo adv, Drawable drawable) {
		ClicksManager.getInstance().addAdClick(new AdClick(ClicksManager.CLICK_ITEM, ClicksManager.PREVOUCHERAD, 0, 0, Settings.category, Settings.channel, 
				Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
				adv.getAdvertId(), adv.getAdvertMediaId(), adv.getLocationId(), AdClick.FRESH_VIEW));
		iLandscapeAd.setBackgroundColor(Color.BLACK);
		iLandscapeAd.setImageDrawable(drawable);
		if (competition)
			tMessage
			.setText(getResources()
					.getString(
							R.string.ActSingleOffer_txt_enteringCompetition));

		lInterstitialPb.setVisibility(View.VISIBLE);
		pBar.setProgress(0);
		// Display time is in seconds: with 5, the bar's max is 5000 and the timer ticks every 100
		// ms.
		pBar.setMax(advert.getDisplayTime() * 1000);
		timer = new CountDownTimer(advert.getDisplayTime() * 1000, 100) {

			public void onTick(long millisUntilFinished) {
				// Progress is elapsed time: with 5000 total and 3000 remaining, the bar shows
				// 2000, so it fills as time passes.
				pBar.setProgress((int) (advert.getDisplayTime() * 1000 - millisUntilFinished));

			}

			public void onFinish() {
				lInterstitialPb.setVisibility(View.GONE);
				// Auto-dismiss adverts close when time runs out; the others wait for a button
				// press.
				if (advert.isAutoDismiss()) {
					finish();
				} else {

					lInterstitial.setVisibility(View.VISIBLE);
					// Starts three parent heights below its place on the Y axis and slides up into
					// it over 1.5 s.
					Animation animation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 3, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
					animation.setDuration(1500);
					lInterstitial.setAnimation(animation);

					// The layout labels stay unless the advert supplies its own texts; the action
					// text must be non-null and non-empty to replace its label.
					if (advert.isSecondButtonTextValid())
						bDismiss.setText(advert.getSecondActionText());
					bDismiss.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							ClicksManager.getInstance().addAdClick(new AdClick(ClicksManager.CLICK_ITEM, ClicksManager.PREVOUCHERAD, 0, 0, Settings.category, Settings.channel, 
									Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
									advert.getAdvertId(), advert.getAdvertMediaId(), advert.getLocationId(), AdClick.CLICK_THROUGH_SECONDARY));
							finish();

						}
					});

					if (advert.getActionText() != null
							&& !advert.getActionText().equals(""))
						bAction.setText(advert.getActionText());

					bAction.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							// Without a destination, only the click is recorded; with one,
							// ActLoadWebSite starts with request code 0 before this screen
							// finishes, so the website screen is what remains.
							if (advert.getDestination() != null)
								openLoadWebsiteScreen(advert.getDestination(), 0);	
							
							ClicksManager.getInstance().addAdClick(new AdClick(ClicksManager.CLICK_ITEM, ClicksManager.PREVOUCHERAD, 0, 0, Settings.category, Settings.channel, 
									Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
									advert.getAdvertId(), advert.getAdvertMediaId(), advert.getLocationId(), AdClick.CLICK_THROUGH_MAIN));
							finish();

						}
					});

				}
			}
		}.start();
	}

	private void openLoadWebsiteScreen(String url, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, ActLoadWebSite.class);
		intent.putExtra("URL", url);
		intent.putExtra("requestCode", requestCode);
		startActivity(intent);
	}

	@Override
	protected Handler createHandler() {
		return null;
	}

	/**
	 * Created with the instance, before onCreate runs, so it already exists when init hands it to
	 * the download.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// A result arriving after the screen started closing is ignored, so no view is
			// recorded and no timer starts.
			if (!isFinishing()) {
				switch (msg.what) {

				case HANDLER_IMAGE:
					if ((Drawable) msg.obj != null) {
						L.d("ActLandscapeAd", "Handler", "I got the new image");
						setProgressBar(advert, (Drawable) msg.obj);
					} else
						finish();
					break;

				default:
					break;
				}
			} else
				L.d("ActLandscapeAd", "Handler", "APP IS CLOSING");
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the back key from closing the ad, so only
		// the buttons or auto-dismiss end it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
}
