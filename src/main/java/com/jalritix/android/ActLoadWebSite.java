/*
 * Opens whatever a link or URL points to. A deep link in the intent data with a vc or http scheme
 * goes to an offer screen, single or deal depending on its offerType bits, and this activity then
 * finishes. Otherwise the "URL" extra is routed by prefix: phone links go to a call, vc links open
 * an offer screen, mailto links start an email, and web addresses load in the WebView. The
 * WebView's client keeps intercepting later navigation in the same way. A progress dialog covers
 * each page load and is dismissed when a page finishes or another screen opens.
 */
package com.jalritix.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.view.MenuItem;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.views.Filler;

import java.util.HashMap;

public class ActLoadWebSite extends VCCommandActivity {
	private WebView webView;
	private String url;
	/**
	 * Returned to the caller as "offerID" only when an offer code is present; Bundle.getInt makes
	 * it 0 when the extra is missing.
	 */
	private int offerId;
	private Filler filler;
	private String offerCode = null;
	protected final static int HOME = 4;
	private LinearLayout lOfferCode;
	private TextView tOfferCode;

	/**
	 * Loading dialog owned by this instance; every path that replaces or leaves it dismisses it
	 * first.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeActionBar(true, true, false, 0);
		setContentView(R.layout.act_website);

		// True means the intent carried an offer deep link whose screen was already started, so
		// this one closes without building its views.
		if (readExternalExtras())
		{
			finish();
		}
		else
		{
			getExtras();
			initViews();
			initListeners();
			init();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on leaving the foreground so the dialog does not stay up over a paused screen.
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pd != null)
			pd.dismiss();
		BaseUtils.unbindReferences(this, 2);
	}

	private boolean readExternalExtras()
	{
		// With no data the result is false and the "URL" extra path runs.
		Uri data = getIntent().getData();
		return openOfferScreen(data);
	}

	private void getExtras() {
		if (getIntent() != null) {
			// The extras bundle must exist and carry "URL"; chooseAction calls methods on url with
			// no null check.
			url = getIntent().getExtras().getString("URL");
			offerCode = getIntent().getExtras().getString("offerCode");
			offerId = getIntent().getExtras().getInt("offerId");
		}
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		filler = (Filler) findViewById(R.id.ActMyCloudWallet_filler);
		lOfferCode = (LinearLayout) findViewById(R.id.lOfferCode);
		tOfferCode = (TextView) findViewById(R.id.tOfferCode);
	}

	private void initListeners() {
	}

	private void init() {
		initOfferCode();
		// The dialog is shown before routing; paths that finish right away rely on onPause and
		// onDestroy to dismiss it.
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.ActLoadWebSite_dlg_loading));
		pd.show();
		chooseAction();
	}

	private void initOfferCode() {
		// A null code hides the code panel; a present code is shown and sets result code 1 with
		// the offer id, for a caller that started this screen for a result.
		if (offerCode == null)
			lOfferCode.setVisibility(LinearLayout.GONE);
		else {
			tOfferCode.setText(getResources().getString(R.string.ActLoadWebSite_txt_offercode) + " " + offerCode);
			Intent intent = new Intent();
			intent.putExtra("offerID", offerId);
			setResult(1, intent);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript and built-in zoom are on, the background is transparent and the initial scale
		// is 100 percent; HelloWebViewClient takes over link handling.
		webView.setWebViewClient(new HelloWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setUseWideViewPort(false);
		webView.setInitialScale(100);
	}

	private boolean isDeal(int offerType)
	{
		// Either bit makes the offer a deal: 0x2200 (8704) is a deal, while the default 4098,
		// which is 0x1002, sets neither bit and goes to the single offer screen.
		return (((offerType & 0x2000) == 0x2000) || 
				((offerType & 0x200) == 0x200));
	}

	private boolean openOfferScreen(Uri data)
	{
		boolean isOfferLink = false;
		if (data != null)
		{
			// Any vc or http link counts as an offer link, even without an offerType parameter.
			if (data.getScheme().equals("vc") || data.getScheme().equals("http"))
			{
				isOfferLink = true;

				String offerTypeStr = data.getQueryParameter("offerType");
				// default offer type when the link does not specify one
				int offerType = 4098;
				if (offerTypeStr != null)
				{
					// An unparsable value keeps the default, so such links open the single offer
					// screen.
					try
					{
						offerType = Integer.parseInt(offerTypeStr);
					}
					catch (NumberFormatException e)
					{

					}
				}

				if (isDeal(offerType))
					openDealOfferScreen(data);
				else
					openSingleOfferScreen(data);
			}
		}
		return (isOfferLink);

	}

	private void chooseAction() {
		L.d("ActLoadWebSite", "url", url);

		// Prefixes are tested in this order, and a URL matching none closes the screen. Every
		// branch except the web one finishes right after acting.
		if (url.startsWith("tel:"))
		{
			BaseUtils.openToCallUri(this, url);
			finish();
		}
		else if (url.startsWith("vc"))
		{
			// The URL goes through the same offer routing as a deep link; its boolean result is
			// not needed here.
			Uri data = Uri.parse(url);
			openOfferScreen(data);
			finish();
		}
		else if (url.startsWith("mailto"))
		{
			// Split on the first colon gives the address, possibly with a query, in the second
			// element.
			String[] recipent = url.split(":", 2);

			// Only the query is parsed: with a colon in it, Uri.parse would read a scheme and
			// getQueryParameter would throw on the opaque URI that gives.
			Uri emailDetails = new Uri.Builder().encodedQuery(recipent[1].substring(recipent[1].indexOf("?") + 1)).build();
			// For "mailto:user@host?subject=Hi&body=Yo" the second element is
			// "user@host?subject=Hi&body=Yo", the recipient is "user@host", and subject and body
			// come from the query. Without "?" the whole element is the recipient and subject and
			// body are empty.
			if (recipent[1].contains("?"))
				BaseUtils.sendEmail(this, emailDetails.getQueryParameter("subject"), emailDetails.getQueryParameter("body"), 
						recipent[1].substring(0, recipent[1].indexOf("?")), this.getString(R.string.ActLoadWebsite_txt_share), ApplicationContext.getInstance().getCurrentCountryId());
			else
				BaseUtils.sendEmail(this, "", "", recipent[1], this.getString(R.string.ActLoadWebsite_txt_share), ApplicationContext.getInstance().getCurrentCountryId());

			finish();
		}
		else if (url.startsWith("http:") || 
				url.startsWith("https:") ||
				url.startsWith("www."))
		{
			initWebView();
			if (url.startsWith("www."))
				url = "http://" + url;
			webView.loadUrl(url);
		}
		else
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first and only falls to the default handling
		// when there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&
				webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class HelloWebViewClient extends WebViewClient {

		public HelloWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d("ActLoadWebSite", "ShouldOverridaUrlLoading", "Url: " + url);

			if (url.startsWith("vc"))
			{
				L.d("ActLoadWebSite", "shouldOverrideUrlLoading", "vc link");
				// vc links inside pages go out as a browsable VIEW intent rather than through
				// openOfferScreen.
				openWebsiteScreen(Uri.parse(url));
			}
			else if (url.startsWith("mailto:"))
			{
				L.d("ActLoadWebSite", "shouldOverrideUrlLoading", "email");
				MailTo mailTo;
				try {
					mailTo = MailTo.parse(url);
					BaseUtils.sendEmail(ActLoadWebSite.this, mailTo.getSubject(), mailTo.getBody(), mailTo.getTo(), 
							getString(R.string.ActLoadWebsite_txt_share), ApplicationContext.getInstance().getCurrentCountryId());
				} catch (ParseException e) {
					e.printStackTrace();
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("Email", url);
					BugSenseHandler.sendExceptionMap(parameters, e);
				}
			}
			else if (url.startsWith("tel:"))
			{
				L.d("ActLoadWebSite", "shouldOverrideUrlLoading", "tel");
				BaseUtils.makeACall(ActLoadWebSite.this, url);
			}
			else
			{
				// The old dialog is dismissed before a new one replaces the reference, and no
				// dialog is shown once the activity is finishing.
				if (pd != null)
					pd.dismiss();
				if (!isFinishing()) {
					pd = new ProgressDialog(ActLoadWebSite.this);
					pd.setMessage(getResources().getString(R.string.ActLoadWebSite_dlg_loading));
					pd.show();
				}
				view.loadUrl(url);
				// Shows the WebView again and hides the filler, undoing any earlier error state
				// from setFiller.
				webView.setVisibility(View.VISIBLE);
				filler.setVisibility(Filler.GONE);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the dialog shown by init or by shouldOverrideUrlLoading.
			if (pd != null)
				pd.dismiss();
			L.d("ActLoadWebsite", "onPageFinished", "Finish");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			L.d("ActLoadWebsite", "onPageFinished", "Error: (" + errorCode + "): " + description);
			// A load error swaps the WebView for the filler, set up with type 15.
			setFiller(15);
		}
	}

	private void setFiller(int type) {
		filler.setup(type);
		webView.setVisibility(View.GONE);
		filler.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home item closes the screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openSingleOfferScreen(Uri data) {
		if (pd != null)
			pd.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, ActSingleOffer.class);
		intent.setData(data);
		startActivity(intent);
	}

	private void openDealOfferScreen(Uri data) {
		if (pd != null)
			pd.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, ActDealVenue.class);
		intent.setData(data);
		startActivity(intent);
	}

	private void openWebsiteScreen(Uri data) {
		if (pd != null)
			pd.dismiss();

		Intent offerIntent = new Intent();
		offerIntent.setData(data);
		offerIntent.setAction(Intent.ACTION_VIEW);
		offerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		offerIntent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(offerIntent);
	}

	@Override
	protected Handler createHandler() {
		return null;
	}
}
