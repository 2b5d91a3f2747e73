/*
 * Shows a terms-and-conditions web page in a WebView and reports the user's answer to the caller
 * through setResult. The URL is built from the tnc_url string, the country id in Settings and
 * languageCode. A ProgressDialog is shown before the first load and again on each link the page
 * follows, and it is dismissed when a page finishes. onCreate must call initViews before init and
 * initListeners, because both use the views it finds.
 */
package com.jalritix.android;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

public class ActTermConditionsRegister extends VCCommandActivity implements View.OnClickListener  {

    private Button bAgree;
    private Button bDisagree;

    private WebView webView;
    /**
     * Held per instance; it is dismissed in onDestroy and whenever
     * a page finishes loading.
     */
    private ProgressDialog pd = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_terms_and_conditions);

        customizeActionBar(true, true, R.string.app_name_uno);

        initViews();

        init();

        initListeners();
        super.applyStatusBarInsets();

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // The client is detached before destroy so no page callbacks reach this activity once
            // it is gone.
            webView.setWebViewClient(null);
            webView.destroy();
        }

        if (pd != null){pd.dismiss();}

        BaseUtils.unbindReferences(this, R.id.ActTermsAndConditions_root);
        System.gc();
    }

    private void initViews()
    {
        webView   = findViewById(R.id.webview);

        bAgree    = findViewById(R.id.btn_agree);
        bDisagree = findViewById(R.id.btn_disagree);

    }

    private void initListeners()
    {
        bAgree.setOnClickListener(this);
        bDisagree.setOnClickListener(this);
    }

    private void init()
    {
        // The dialog is created once, and HelloWebViewClient reuses the same instance for every
        // later navigation.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.ActLoadWebSite_dlg_loading));
        pd.show();

        webView.setWebViewClient(new HelloWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // History, form data and cache, including disk files because of the true flag, are cleared
        // so the page comes fresh from the server each time.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // For example, with tnc_url ending in "terms/", country id 2 and languageCode "en", the
        // request goes to ".../terms/2/en".
        webView.loadUrl(getString(R.string.tnc_url) + Settings.country_id + "/" + languageCode);

        L.d("ActTermsAndconditions", "init", "Url: " + getString(R.string.tnc_url) + Settings.country_id + "/" + languageCode);

        webView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, the page is laid out at its full width and first shown
        // at 50 percent scale.
        webView.setInitialScale(50);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_agree:
                // The caller reads 1 as agreed and -1 as declined. Leaving by the home button sets
                // no result, so the caller gets the default cancelled code.
                setResult(1);
                finish();
                break;

            case R.id.btn_disagree:
                setResult(-1);
                finish();
                break;

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    private class HelloWebViewClient extends WebViewClient {
        public HelloWebViewClient() { }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link is loaded inside this WebView, not handed to another app, with
            // the loading dialog shown until onPageFinished.
            if(pd != null){pd.dismiss();}
            pd.setMessage(getResources().getString(R.string.ActLoadWebSite_dlg_loading));
            pd.show();
            L.d("ActLoadOfferLink", "ShouldOverridaUrlLoading", "Url: "+ url);
            view.loadUrl(url);
            // Returning true tells the WebView the navigation is handled here, since loadUrl was
            // already called above.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if(pd != null)
                pd.dismiss();
        }
    }
}
