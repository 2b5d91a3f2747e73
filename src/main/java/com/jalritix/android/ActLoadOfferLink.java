/*
 * Entry point for deep links and notification taps. It logs an analytics event, takes a location
 * fix if permission is held, then reads the intent's data URI and routes it to another screen.
 * Links with the "vc" scheme are dispatched on their host. Web links on the site's own host are
 * rewritten into category or merchant URIs. Everything else goes to chooseAction, which handles
 * phone, mail and browser links. Only the offer host is asynchronous: it requests offer details
 * using the coordinates held by ApplicationContext, and finishes from the network callbacks, so
 * the activity stays open until a response or error arrives.
 */
package com.jalritix.android;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.map.MyLocationListener;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseWrapper;

public class ActLoadOfferLink extends VCCommandActivity implements  LocationListener {

    /**
     * Used as the offer request's tag. It matches the string passed to cleanListeners in
     * onDestroy.
     */
    private static final String TAG = "ActLoadOfferLink";
    /**
     * Set by the offer branch of readExternalExtras, and later passed as an extra by
     * openSingleOfferScreen and openCompetitionScreen.
     */
    private int offerId;
    private Location currentLocation;
    /**
     * Set only when restored state carries the flag, and written back on save, so the flag
     * survives repeated recreation.
     */
    private boolean mShouldSaveWebState = false;
    public MyLocationListener mLocationListener = null;

    private static final String MERCHANT = "merchant";
    private static final String COMPETITIONS = "competitions";
    private static final String SAVED_OFFERS = "savedoffers";
    private static final String FAVOURITES = "favourites";
    private static final String CATEGORY = "category";
    /**
     * Host value that selects the offer-details branch in readExternalExtras.
     */
    private static final String OFFER = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        L.d("ActLoadOfferLink", "onCreate","onCreate");
        setContentView(R.layout.act_website);

        customizeActionBar(true, true, R.string.app_name_uno);

        // Location is read before the URI is routed, so the offer request can use the freshest
        // last-known coordinates.
        initLocation();

       // Missing extras, or a missing or true "push" extra, count as a regular notification,
       // logged only when a data URI exists. An explicit false logs the geo-notification event
       // instead.
       if (getIntent().getExtras() != null ? getIntent().getExtras().getBoolean("push", true) : true) {
            if (getIntent().getData() != null) {
                mAnalyticsHelper.setCampaign(getIntent().getData().toString());
                mAnalyticsHelper.sendEvent(GA.PUSH_NOTIFICATIONS_ACTIONS, getIntent().getData().toString(), GA.PUSH_NOTIFICATIONS_ACTIONS_OPENED);
            }
        } else if (getIntent().getData() != null) {
            mAnalyticsHelper.setCampaign(getIntent().getData().toString());
            mAnalyticsHelper.sendEvent(GA.PUSH_GEONOTIFICATIONS_ACTIONS, getIntent().getData().toString(), GA.PUSH_GEONOTIFICATIONS_ACTIONS_OPENED);
        }

        readExternalExtras(getIntent().getData());

        applyStatusBarInsets();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop on pause and are started only in initLocation.
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationListener = null;
        App.getRequestQueue().cleanListeners("ActLoadOfferLink");
        BaseUtils.unbindReferences(this, 2);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored state sets the flag only to true; without it the field keeps its false default.
        if (savedInstanceState != null && savedInstanceState.getBoolean("savedWebState", false)) {
            mShouldSaveWebState = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        if (mShouldSaveWebState) {
            outstate.putBoolean("savedWebState", true);
        }
    }

    private void initLocation() {
        // Without fine-location permission, mLocationListener stays null and the offer request
        // uses the coordinates ApplicationContext already holds.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationListener = new MyLocationListener(getApplicationContext());
            mLocationListener.startListening(this);

            // currentLocation is still null on the first call, so the best last-known fix is taken
            // as is and copied into ApplicationContext.
            currentLocation = mLocationListener.getBestLastKnowLocation(currentLocation);
            if (currentLocation != null) {
                ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
                ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
            }
        }
    }

    private void readExternalExtras(Uri data) {
        // The scheme and host comparisons are exact and case-sensitive. Unknown hosts under "vc"
        // match no case and do not finish the activity.
        if (data != null && data.getScheme().equals("vc")) {
            L.d("ActLoadOfferLink", "readExternalExtras", "Data URI: " + data.toString());
            String host = data.getHost();
            switch (host != null ? host : "") {
                case MERCHANT:
                    openMerchantScreen(data);
                    break;
                case FAVOURITES:
                    openFavourites();
                    break;
                case SAVED_OFFERS:
                    openSavedOffers();
                    break;
                case CATEGORY:
                    openCategoryScreen(data);
                    break;
                case COMPETITIONS:
                    openCompetitions();
                    break;
                case OFFER:
                    String offerIdString = data.getQueryParameter("offerID");
                    // The request is sent only when the offerID parameter is present. A
                    // non-numeric value such as "abc" becomes offerId 0, and the request is still
                    // sent with 0.
                    if (offerIdString != null) {

                        try {
                            offerId = Integer.parseInt(offerIdString);
                        } catch (NumberFormatException e) {
                            offerId = 0;
                        }

                        L.d("ActLoadOfferLink", "openOffer", "OfferId = " + offerId);

                        CmdOfferDetails cmdOfferDetails = new CmdOfferDetails(Settings.server_type,
                                Settings.login_cookie,
                                ApplicationContext.getInstance().getCurrentLatitude(),
                                ApplicationContext.getInstance().getCurrentLongitude(),
                                offerId,
                                null,
                                ApplicationContext.getInstance().getUUID());
                        cmdOfferDetails.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {
                            @Override
                            public void onResponse(ResponseWrapper<ResponseOfferDetails> responseMerchant) {
                                // Skips all work if the activity is already finishing, for example
                                // when the user pressed home before the response arrived.
                                if (!isFinishing()) {
                                    dismissProgressDialog();

                                    Merchant mr = responseMerchant.getResponse().merchant;

                                    // A merchant whose first offer is a competition opens the
                                    // competition page, otherwise the single-offer page. With no
                                    // merchant in the response, the activity just finishes without
                                    // navigating.
                                    if (mr != null) {
                                        if (mr.isFirstCompetition()) {
                                            openCompetitionScreen(mr);
                                        } else {
                                            openSingleOfferScreen(mr);

                                        }
                                    }
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isFinishing()) {
                                    dismissProgressDialog();
                                    // Any network or parse error shows a generic error message and
                                    // closes this screen.
                                    Alerts.displayError(ActLoadOfferLink.this, R.string.ActSingleOffer_toast_generalError);
                                    finish();
                                }
                            }
                        });
                        cmdOfferDetails.setTag(TAG);
                        cmdOfferDetails.execute();
                    }

                    break;
            }
        } else if (data != null && (data.getScheme().equals("http") || data.getScheme().equals("https")) && data.getHost().equals("www.dealsite.example")) {
            L.d("ActLoadOfferLink", "App indexing option", "Data: " + data.toString());
            // The category parameter is checked first, so a link that has both parameters opens
            // the category. Each value is rewritten into an id query URI for the target screen. A
            // link with neither parameter falls back to the splash screen.
            String categoryId = data.getQueryParameter("vc_alc");
            if (categoryId != null) {
                Uri categoryUri = Uri.parse("http://wwww.dealsite.example/category?id=" + categoryId);

                openCategoryScreen(categoryUri);
                return;
            }

            String merchantId = data.getQueryParameter("vc_alm");
            if (merchantId != null) {
                Uri merchantUri = Uri.parse("http://wwww.dealsite.example/merchant?id=" + merchantId);

                openMerchantScreen(merchantUri);
            } else {
                openSplash();
            }
        } else if (data != null) {
            L.d("ActLoadOfferLink", "Before choose action", "Data: " + data.toString());
            chooseAction(data.toString());
        } else {
            finish();
        }
    }

    private void chooseAction(String action) {
        // Prefixes are matched case-insensitively, but the mailto branch splits the original
        // string, so only the address part keeps its case.
        if (action.toLowerCase().startsWith("tel:")) {
            BaseUtils.openToCallUri(this, action);
            finish();
        } else if (action.toLowerCase().startsWith("mailto")) {
            String[] emails = action.split(":", 2);
            if (emails.length < 2) {
                finish();
                return;
            }
            Uri uri = new Uri.Builder().encodedQuery(emails[1].substring(emails[1].indexOf("?") + 1)).build();
            if (emails[1].contains("?")) {
                BaseUtils.sendEmail(
                        this,
                        uri.getQueryParameter("subject"),
                        uri.getQueryParameter("body"),
                        emails[1].substring(0, emails[1].indexOf("?")),
                        getString(R.string.ActLoadWebsite_txt_share),
                        ApplicationContext.getInstance().getCurrentCountryId());

            } else {
                BaseUtils.sendEmail(
                        this,
                        "",
                        "",
                        emails[1],
                        getString(R.string.ActLoadWebsite_txt_share),
                        ApplicationContext.getInstance().getCurrentCountryId());
            }
            finish();
        } else if (action.toLowerCase().startsWith("http:") || action.toLowerCase().startsWith("https:") || action.toLowerCase().startsWith("www.")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));

            try {
                startActivityForResult(browserIntent, 140);
            } catch (ActivityNotFoundException exception) {
            }
            finish();
        } else {
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Unlike the other open methods, this and openCompetitionScreen do not finish; the offer
     * callback finishes after calling them.
     */
    private void openSingleOfferScreen(Merchant merchant) {
        Intent singleOfferScreen = new Intent();
        singleOfferScreen.setClass(ActLoadOfferLink.this, ActSingleOffer.class);
        singleOfferScreen.putExtra("Merchant", merchant);
        singleOfferScreen.putExtra("Offer_id", offerId);
        // The offer-type extra is a comma-separated list for online offers, or a single in-store
        // type otherwise, chosen by the merchant's first offer.
        if (merchant.isFirstOnlineCode()) {
            singleOfferScreen.putExtra("Offer_type", "OnlineCode,OnlineDeal,OnlineSale,OnlineReward");
        } else {
            singleOfferScreen.putExtra("Offer_type", "InStoreMobile");
        }
        startActivity(singleOfferScreen);
    }

    private void openCompetitionScreen(Merchant merchant) {
        Intent singleOfferScreen = new Intent();
        singleOfferScreen.setClass(ActLoadOfferLink.this, ActCompetitionPage.class);
        // The competition page gets its theme through an extra rather than a fixed value.
        singleOfferScreen.putExtra("theme", R.style.Theme_Styled_Competitions);
        singleOfferScreen.putExtra("Merchant", merchant);
        singleOfferScreen.putExtra("Offer_id", offerId);
        startActivity(singleOfferScreen);
    }

    private void openSplash() {
        Intent splash = new Intent();
        splash.setClass(ActLoadOfferLink.this, ActSplash.class);
        startActivity(splash);
        finish();
    }

    private void openMerchantScreen(Uri uri) {
        Intent intent = new Intent(ActLoadOfferLink.this, ActMerchantOffers.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    private void openCategoryScreen(Uri uri) {
        Intent intent = new Intent(ActLoadOfferLink.this, ActOffersListContainer.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    private void openFavourites() {
        Intent intent = new Intent(ActLoadOfferLink.this, ActFavourites.class);
        intent.putExtra("Category_name", getString(R.string.crs_str_favourites));
        startActivity(intent);
        finish();
    }

    private void openCompetitions() {
        // These shared Settings values are overwritten before launch, so the offers list reads
        // them as its sort and category, and they stay changed afterwards.
        Settings.sort_by = 229;
        Settings.category = 0;
        Intent intent = new Intent(ActLoadOfferLink.this, ActOffersList.class);
        intent.putExtra("Category_name", getString(R.string.crs_str_competiton));
        intent.putExtra("Offer_type", "Competition");
        intent.putExtra("allowedSort", 6);
        intent.putExtra("coupons", false);
        intent.putExtra("competitions", true);
        startActivity(intent);
        finish();
    }

    private void openSavedOffers() {
        Intent intent = new Intent(ActLoadOfferLink.this, ActMyWallet.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A new fix replaces the stored one only if BaseUtils.isBetterLocation prefers it, and
        // ApplicationContext is updated in step.
        if (BaseUtils.isBetterLocation(location, currentLocation)) {
            currentLocation = location;
            ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
            ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
        }
    }

    /**
     * The LocationListener interface requires this callback and the two below; they are
     * deliberately empty.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
