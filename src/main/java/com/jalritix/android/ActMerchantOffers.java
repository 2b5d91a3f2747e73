/*
 * Shows one merchant's page: a collapsing banner with the average rating, a favourite toggle in
 * the menu, and a two-tab pager of offer fragments. Data arrives either as a view intent whose
 * "id" query parameter triggers a merchant details request, or as parcelable extras; both paths
 * end in customizeActionBar, initBanner and initTabs, which need merchant set. A colour taken from
 * the merchant logo with Palette then recolours the toolbar scrim, status bar, tabs and rating
 * strip. Rating and favourite actions need a login cookie and msisdn_user false, otherwise the
 * sign-in screen opens. The first tab switches between a branch chooser and that branch's offers
 * through displayFragmentChooseOffers and displayFragmentChooseBranch.
 */
package com.jalritix.android;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalritix.android.volley.NetworkImageView;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.items.SearchHit;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdAddFavouriteVenue;
import com.jalritix.android.v3.commands.CmdMerchantDetails;
import com.jalritix.android.v3.commands.CmdRemoveFavouriteVenue;
import com.jalritix.android.v3.commands.CmdUserMerchantVotes;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseAddFavouriteVenue;
import com.jalritix.android.v3.responses.ResponseMerchantDetails;
import com.jalritix.android.v3.responses.ResponseRemoveFavouriteVenue;
import com.jalritix.android.v3.responses.ResponseUserMerchantVotes;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.SelectiveViewPager;

import java.lang.reflect.Field;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ActMerchantOffers extends VCCommandActivity
{
    /**
     * Used as the log tag and as the request tag for each of the four commands this screen sends.
     */
    private static final String TAG = "ActMerchantOffers";

    private SelectiveViewPager mViewPager;

    /**
     * Created in initTabs; displayFragmentChooseOffers and displayFragmentChooseBranch call
     * notifyDataSetChanged on it, so they need initTabs to have run first.
     */
    private MyCollectionPagerAdapter mMyCollectionPagerAdapter;
    /**
     * Cleared on the first onResume and kept across recreation under the "FirstTime" key.
     */
    private boolean firstTime = true;
    /**
     * While false, each onResume runs initResume.
     */
    private boolean fromActivity = false;
    /**
     * Recorded in onPause and saved under the "Orientation" key.
     */
    private int currentOrientation = 0;

    /**
     * Set from the "Merchant" extra or from a details response; the banner, tabs, favourite toggle
     * and rating all read it, and most of them dereference it without a null check.
     */
    private Merchant merchant;
    /**
     * Null until onCreateOptionsMenu inflates the menu, which is why setFavouriteIcon checks it.
     */
    private MenuItem mFavourite;
    /**
     * Read only in initTabs, to decide whether the pager opens on the online tab.
     */
    private SearchHit searchHit;

    private TabLayout tabLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private NetworkImageView banner;
    private ImageView gradient;
    private LinearLayout ratingBarLayout;
    private MaterialRatingBar ratingBar;
    private TextView ratingText;
    /**
     * Branch picked in the first tab; handed to that tab's FragChooseOffer and cleared by
     * displayFragmentChooseBranch.
     */
    private Branch branch;
    /**
     * RGB of the palette swatch picked from the logo, reused for the scrim, toolbar, tabs and
     * rating strip.
     */
    private int brandColor;
    /**
     * For merchants listed in Settings.merchants_branch, true puts FragChooseBranch in tab 0 and
     * false puts the chosen branch's offers there.
     */
    private boolean branchSelector = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        L.d(TAG, "onCreate", "onCreate");
        setContentView(R.layout.act_merchant_offersr);

        // Views are looked up before listeners attach and before the intent is handled, because
        // both steps use these fields.
        initViews();
        initListeners();

        // The launching intent goes through the same handler as later intents, so a first launch
        // and a relaunch share one path.
        onNewIntent(getIntent());

        super.applyStatusBarInsets(findViewById(R.id.collapsing_toolbar));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The first resume clears firstTime through initResume.
        if (!fromActivity)
        {
            initResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Settings are written out on every pause.
        savePrefs();
        currentOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Alerts.clearAlerts(this);
        // Unbinds the views under ActMain_root, then asks for a collection and logs the heap
        // before the superclass teardown.
        BaseUtils.unbindReferences(this, R.id.ActMain_root);
        System.gc();
        BaseUtils.logHeap(this.getClass());
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onRestoreInstanceState.
        savedInstanceState.putBoolean("FirstTime", firstTime);
        savedInstanceState.putInt("Orientation", currentOrientation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Values are read only when a saved state exists; otherwise the field defaults stay.
        if (savedInstanceState != null)
        {
            firstTime = savedInstanceState.getBoolean("FirstTime");
            currentOrientation = savedInstanceState.getInt("Orientation");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stored first so that getExtras reads this intent rather than the one that started the
        // activity.
        setIntent(intent);
        String action = intent.getAction();
        Uri data = intent.getData();
        // Link path: for a view URI with a query such as id=42, the screen is filled from
        // executeMerchantDetails(42) after the response arrives.
        if (Intent.ACTION_VIEW.equals(action) && data != null)
        {
            L.d(TAG, "onNewIntent", "Data is not null and action is view " + data);
            String merchantId = data.getQueryParameter("id");
            // The id must be a decimal integer; Integer.parseInt throws NumberFormatException for
            // a missing or non-numeric value, and nothing here catches it.
            executeMerchantDetails(Integer.parseInt(merchantId));
        }
        else
        {
            getExtras();

            // This path needs the "Merchant" extra, because merchant.merchantName is read at once.
            customizeActionBar(true, true, merchant.merchantName);

            initBanner();
            initTabs();
        }
    }

    private void getExtras()
    {
        // Reads getIntent(), which onNewIntent sets to the new intent first.
        Intent intent = getIntent();
        // Keys "Merchant" and "searchHint" must match what the starting activity puts in the
        // intent.
        merchant = intent.getParcelableExtra("Merchant");
        searchHit = intent.getParcelableExtra("searchHint");
    }

    private void initViews()
    {
        // Kept as SelectiveViewPager because initTabs calls its setPaging.
        mViewPager = (SelectiveViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        banner = (NetworkImageView) findViewById(R.id.banner);
        gradient = findViewById(R.id.title_gradient);
        ratingBarLayout = findViewById(R.id.ratingBarLayout);
        ratingBar = findViewById(R.id.ratingBar);
        ratingText = findViewById(R.id.ratingText);
    }

    private void initListeners()
    {
        // The shared listener is attached only to the rating strip; tapping it starts the voting
        // flow.
        ratingBarLayout.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ratingBarLayout:
                    // Same login rule as the favourite menu item: a cookie must exist and
                    // msisdn_user must be false.
                    if (Settings.login_cookie != null && !Settings.msisdn_user)
                    {
                        getUserMerchantVotes();
                    }
                    else
                    {
                        openSignInScreen();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Fills the header from merchant: title, banner or no banner, and the read-only rating bar.
     */
    private void initBanner()
    {
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.toolbarTitle);
        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setTitle(merchant.merchantName);

        // With a banner URL the image loads through the shared image loader and the gradient
        // overlay is shown; without one, the toolbar refresh is switched off and both views are
        // removed from layout.
        if (merchant.getMerchantBannerUrl() != null)
        {
            String url = Utils.getImagePath(null, merchant.getMerchantBannerUrl(), null, this, Constants.BANNER);
            banner.setImageUrl(url, App.getImageLoader());
            gradient.setVisibility(View.VISIBLE);

        }
        else
        {
            setRefreshToolbarEnable(collapsingToolbarLayout, false);
            banner.setVisibility(View.GONE);
            gradient.setVisibility(View.GONE);
        }

        //SET THE AVERAGE DATA
        ratingBar.setRating(merchant.averageVote);
        // An average of 0 shows the "be the first" text; otherwise averageVote and totalVotes fill
        // the rated string, e.g. 4.5 and 12.
        if (merchant.averageVote == 0)
        {
            ratingText.setText(getString(R.string.ActMerchantOffersRatedBeFirst));
        }
        else
        {
            ratingText.setText(getString(R.string.ActMerchantOffersRated, merchant.averageVote, merchant.totalVotes));
        }

        // The bar only displays the average; a new vote goes through the dialog opened from the
        // strip's click.
        ratingBar.setIsIndicator(true);
    }

    /**
     * Writes the private boolean mRefreshToolbar of the given CollapsingToolbarLayout through
     * reflection; if the library has no such field, the stack trace is printed and the layout is
     * left unchanged.
     */
    public static void setRefreshToolbarEnable(final CollapsingToolbarLayout ctl, boolean enable)
    {
        Field field;
        try
        {
            field = CollapsingToolbarLayout.class.getDeclaredField("mRefreshToolbar");
            field.setAccessible(true);
            field.setBoolean(ctl, enable);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    private void initTabs()
    {
        // Branding runs first but finishes asynchronously, so the colours can be applied after the
        // tabs are already shown.
        setBrandingColor();

        // Any IllegalStateException in this block is dropped without logging, leaving the pager as
        // far as it got.
        try
        {
            // Two pages: position 0 is in-store and position 1 is online.
            mMyCollectionPagerAdapter = new MyCollectionPagerAdapter(getSupportFragmentManager(), 2);
            // A limit of 2 keeps both pages attached, so switching tabs does not rebuild them.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setPaging(true);
            mViewPager.setAdapter(mMyCollectionPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Each tab change expands the app bar again, so the banner is shown.
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
                    appBarLayout.setExpanded(true);
                }
            });
            // A search hit with zero or fewer in-store offers, e.g. getTotalInStoreOffers() of 0,
            // opens on the online tab; without a search hit the pager stays on tab 0.
            if (searchHit != null && searchHit.getTotalInStoreOffers() <= 0)
            {
                mViewPager.setCurrentItem(1);
            }

            // Done after setAdapter so that the tabs take their titles from getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
        }
        catch (IllegalStateException e)
        {
        }
    }

    public void savePrefs()
    {
        try
        {
            // Settings are initialised with the application context before saving; any exception
            // only prints its stack trace.
            Settings.init(getApplicationContext());

            Settings.saveSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initResume()
    {
        firstTime = false;
    }

    private void setFavouriteIcon()
    {
        // Does nothing until both the menu and the merchant exist; onPrepareOptionsMenu calls it
        // again once they do.
        if (merchant != null && mFavourite != null)
        {
            if (merchant.userFavourite)
            {
                mFavourite.setIcon(R.drawable.tabbarliked);
            }
            else
            {
                mFavourite.setIcon(R.drawable.tabbardisliked);
            }
        }
    }

    /**
     * Updates the model and then the icon; with a null merchant only the icon step runs, and it
     * then does nothing.
     */
    public void setMerchantFavStatus(boolean status)
    {
        if (merchant != null)
        {
            merchant.setVenueAsFavourite(status);
        }

        setFavouriteIcon();
    }

    private void setBrandingColor()
    {
        // Loads the logo and derives the colour from it; if loading fails, the error callback does
        // nothing and the default colours stay.
        String url = Utils.getImagePath(null, merchant.merchantLogo, null, this, Constants.LOGO);
        App.getImageLoader().get(url, new ImageLoader.ImageListener()
        {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response != null && response.getBitmap() != null)
                {
                    Palette.from(response.getBitmap()).generate(new Palette.PaletteAsyncListener()
                    {
                        @Override
                        public void onGenerated(Palette palette)
                        {
                            // Swatch preference is dark vibrant, then vibrant, then muted; if none
                            // exists, or mToolbar is null, no colour changes.
                            Palette.Swatch textSwatch = palette.getDarkVibrantSwatch();
                            if (textSwatch == null)
                            {
                                textSwatch = palette.getVibrantSwatch();
                            }
                            if (textSwatch == null)
                            {
                                textSwatch = palette.getMutedSwatch();
                            }
                            if (textSwatch != null && mToolbar != null)
                            {
                                brandColor = textSwatch.getRgb();

                                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                                collapsingToolbarLayout.setContentScrimColor(brandColor);

                                // The toolbar is painted only when there is no banner image.
                                if (merchant.getMerchantBannerUrl() == null)
                                {
                                    mToolbar.setBackgroundColor(brandColor);
                                }

                                // The mask drops the alpha and formats six hex digits, e.g.
                                // 0xFF3366CC becomes "#3366CC", which Utils.getDarkerColor turns
                                // into the status bar colour.
                                getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", (0xFFFFFF & brandColor))));
                                tabLayout.setBackgroundColor(brandColor);
                                ratingBarLayout.setBackgroundColor(brandColor);
                            }
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        L.d("ActMerchantOffer", "onCreateOptionsMenu", "ONCREATE!!!!!!!!!!!!!");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_merchant, menu);
        // Kept so the icon can be switched after favourite requests and in setFavouriteIcon.
        mFavourite = menu.findItem(R.id.menuLike);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Reapplies the favourite icon each time the menu is prepared, in case the merchant
        // arrived after the menu was built.
        setFavouriteIcon();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is ignored; every path of this method returns true.
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            case R.id.menuLike:
            {
                if (merchant != null)
                {
                    // Sign-in is required unless a cookie exists and msisdn_user is false.
                    if (Settings.login_cookie == null || Settings.msisdn_user)
                    {
                        openSignInScreen();
                    }
                    else
                    {
                        // The request sent depends on the current model flag: a favourite is
                        // removed, anything else is added.
                        if (merchant.userFavourite)
                        {
                            executeRemoveFavouriteVenue(merchant.merchantId);
                        }
                        else
                        {
                            executeAddFavouriteVenue(merchant.merchantId);
                        }
                    }
                }
                return true;
            }
            default:
        }
        return true;
    }

    private void executeMerchantDetails(final int merchantId)
    {
        message = getString(R.string.ActSingleOffer_dlg_downloadingResults);
        showProgressDialog();
        // Each command here takes server type, login cookie, current latitude and longitude, and
        // the device UUID; this one also takes the merchant id.
        CmdMerchantDetails merchantDetails = new CmdMerchantDetails(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), merchantId, ApplicationContext.getInstance().getUUID());
        merchantDetails.setListeners(new Response.Listener<ResponseWrapper<ResponseMerchantDetails>>()
                                     {
                                         @Override
                                         public void onResponse(ResponseWrapper<ResponseMerchantDetails> resp)
                                         {
                                             // Callbacks that arrive after the activity begins
                                             // finishing leave the UI alone.
                                             if (!ActMerchantOffers.this.isFinishing())
                                             {
                                                 ActMerchantOffers.this.dismissProgressDialog();
                                                 // A details response that could not be parsed leaves merchant null;
                                                 // the screen then keeps what it shows.
                                                 if (resp.getResponse().merchant == null)
                                                 {
                                                     Alerts.displayError(ActMerchantOffers.this, R.string.ActSingleOffer_toast_generalError);
                                                     return;
                                                 }
                                                 // Runs the same three setup steps as the extras path
                                                 // in onNewIntent.
                                                 merchant = resp.getResponse().merchant;
                                                 customizeActionBar(true, true, merchant.merchantName);
                                                 initBanner();
                                                 initTabs();
                                             }
                                         }
                                     },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                        if (!ActMerchantOffers.this.isFinishing())
                        {
                            ActMerchantOffers.this.dismissProgressDialog();
                            // The error is analysed with its endpoint label before the general
                            // error alert is shown.
                            ErrorHandler.analyzeError(mAnalyticsHelper, ActMerchantOffers.this, error, "GET - /merchants/{MerchantIdentifier}", null, null, 0);
                            Alerts.displayError(ActMerchantOffers.this, R.string.ActSingleOffer_toast_generalError);
                        }
                    }
                });
        merchantDetails.setTag(TAG);
        merchantDetails.execute();
    }

    private void executeRemoveFavouriteVenue(final int merchantId)
    {
        CmdRemoveFavouriteVenue removeFavouriteVenue = new CmdRemoveFavouriteVenue(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), merchantId, ApplicationContext.getInstance().getUUID());
        removeFavouriteVenue.setListeners(new Response.Listener<ResponseWrapper<ResponseRemoveFavouriteVenue>>()
        {
            @Override
            public void onResponse(ResponseWrapper<ResponseRemoveFavouriteVenue> resp)
            {
                if (!ActMerchantOffers.this.isFinishing())
                {
                    // The icon is set directly from this callback, so it needs the menu to have
                    // been created.
                    L.d(TAG, "CmdRemoveFavouriteVenue", "Merchant added");
                    merchant.setVenueAsFavourite(false);
                    mFavourite.setIcon(R.drawable.tabbardisliked);
                    // Clears the whole Volley request cache so later requests fetch favourites
                    // afresh, and result code 1 reports the change to the caller.
                    App.getRequestQueue().getCache().clear();
                    setResult(1, null);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (!ActMerchantOffers.this.isFinishing())
                {
                    String response = ErrorHandler.analyzeError(mAnalyticsHelper, ActMerchantOffers.this, error, "DELETE - /user/favourites?MerchantIds=", null, null, 0);
                    // A "NoConnectionError" result shows no further alert; any other error shows
                    // the general error.
                    if (!response.equals("NoConnectionError"))
                    {
                        Alerts.displayError(ActMerchantOffers.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        });
        removeFavouriteVenue.setTag(TAG);
        // Favourite changes are kept out of the cache.
        removeFavouriteVenue.setShouldCache(false);
        removeFavouriteVenue.execute();
    }

    private void executeAddFavouriteVenue(final int merchantId)
    {
        // The analytics event is sent before the request, whatever its outcome.
        mAnalyticsHelper.sendEvent(GA.FAVOURITES_ACTIONS, merchant.merchantName, GA.FAVOURITES_MERCHANT_PAGE);
        CmdAddFavouriteVenue addFavouriteVenue = new CmdAddFavouriteVenue(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), merchantId, ApplicationContext.getInstance().getUUID());
        addFavouriteVenue.setListeners(new Response.Listener<ResponseWrapper<ResponseAddFavouriteVenue>>()
        {
            @Override
            public void onResponse(ResponseWrapper<ResponseAddFavouriteVenue> resp)
            {
                if (!ActMerchantOffers.this.isFinishing())
                {
                    L.d(TAG, "CmdAddFavouriteVenue", "Merchant added");
                    merchant.setVenueAsFavourite(true);
                    mFavourite.setIcon(R.drawable.tabbarliked);
                    App.getRequestQueue().getCache().clear();
                    setResult(1, null);
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (!ActMerchantOffers.this.isFinishing())
                {
                    String response = ErrorHandler.analyzeError(mAnalyticsHelper, ActMerchantOffers.this, error, "PUT -  /user/favourites", null, null, 0);
                    if (!response.equals("NoConnectionError"))
                    {
                        Alerts.displayError(ActMerchantOffers.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        });
        addFavouriteVenue.setTag(TAG);
        addFavouriteVenue.setShouldCache(false);
        addFavouriteVenue.execute();
    }

    private void getUserMerchantVotes()
    {
        // This request carries no merchant id; the response is checked for this merchant through
        // isMerchantVoted.
        CmdUserMerchantVotes cmdUserMerchantVotes = new CmdUserMerchantVotes(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                ApplicationContext.getInstance().getUUID());
        cmdUserMerchantVotes.setListeners(new Response.Listener<ResponseWrapper<ResponseUserMerchantVotes>>()
        {
            @Override
            public void onResponse(ResponseWrapper<ResponseUserMerchantVotes> resp)
            {
                if (!ActMerchantOffers.this.isFinishing())
                {
                    ResponseUserMerchantVotes userMerchantVotes = resp.getResponse();

                    L.d("ActSingleOffer", "getUserMerchantVotes", "Merchant voted " + userMerchantVotes.isMerchantVoted(merchant.merchantId));

                    // A merchant already voted on gets a toast; otherwise the rating dialog opens
                    // with the merchant's id, brand name and logo.
                    if (userMerchantVotes.isMerchantVoted(merchant.merchantId))
                    {
                        Toast.makeText(ActMerchantOffers.this, "Thank you but you have already voted", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Utils.showRateMerchantDialog(ActMerchantOffers.this, merchant.merchantId, merchant.merchantBrandName, merchant.merchantLogo);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            // Errors here are ignored, so a failed check leaves the tap with no visible effect.
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        cmdUserMerchantVotes.setTag(TAG);
        cmdUserMerchantVotes.execute();
    }

    private void openSignInScreen()
    {
        // Opens sign-in with request code 30 and a slide-in animation.
        startActivityForResult(new Intent(this, ActSignIn.class), 30, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    /**
     * Builds a fresh fragment for each pager position, with its arguments set from the activity's
     * merchant, branch and branchSelector state.
     */
    public class MyCollectionPagerAdapter extends FragmentStatePagerAdapter
    {
        private int size;

        public MyCollectionPagerAdapter(FragmentManager fm, int size)
        {
            super(fm);
            this.size = size;
        }

        @Override
        public int getCount()
        {
            return size;
        }

        @Override
        public Fragment getItem(int i)
        {
            // Each call builds a new fragment and argument bundle; nothing is reused from earlier
            // calls.
            L.d(TAG, "getItem", "NEW FRAGMENT FOR POSITION: " + i);
            Bundle params = new Bundle();
            Fragment fragment;
            switch (i)
            {
                case 0:
                    // Branch merchants show either the branch chooser or the chosen branch's
                    // in-store offers with displayHint true; other merchants show all in-store
                    // offers with displayHint false.
                    if (isMerchantBranch())
                    {
                        if (branchSelector)
                        {
                            fragment = new FragChooseBranch();

                            params.putParcelable("Merchant", merchant);
                            fragment.setArguments(params);
                        }
                        else
                        {
                            fragment = new FragChooseOffer();

                            params.putParcelable("Merchant", merchant);
                            params.putString("Offer_type", "InStoreMobile");
                            params.putBoolean("displayHint", true);
                            params.putParcelable("Branch", branch);
                            fragment.setArguments(params);
                        }
                    }
                    else
                    {
                        fragment = new FragChooseOffer();

                        params.putParcelable("Merchant", merchant);
                        params.putString("Offer_type", "InStoreMobile");
                        params.putBoolean("displayHint", false);
                        fragment.setArguments(params);
                    }
                    break;
                case 1:
                    fragment = new FragChooseOffer();

                    params.putParcelable("Merchant", merchant);
                    // Offer types go to the fragment as one comma-separated string.
                    params.putString("Offer_type", "OnlineCode,OnlineDeal,OnlineSale,OnlineReward");
                    fragment.setArguments(params);
                    break;
                default:
                    fragment = new FragChooseOffer();

                    params.putParcelable("Merchant", merchant);
                    params.putString("Offer_type", "InStoreMobile,OnlineCode,OnlineDeal,OnlineSale,OnlineReward,Competition");
                    fragment.setArguments(params);
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Position 0 is titled in-store; every other position is titled online.
            if (position == 0)
            {
                return getResources().getString(R.string.filter_instore);
            }
            else
            {
                return getResources().getString(R.string.filter_online);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which is how
            // tab 0 switches between branch chooser and offers.
            return POSITION_NONE;
        }
    }

    public void displayFragmentChooseOffers(Branch branch)
    {
        // The flag and branch must be set before notifying, because getItem reads them while
        // rebuilding.
        branchSelector = false;
        this.branch = branch;
        mMyCollectionPagerAdapter.notifyDataSetChanged();
    }

    public void displayFragmentChooseBranch()
    {
        // Returning to the chooser also clears the branch, so a later FragChooseOffer never
        // receives a stale one.
        branchSelector = true;
        branch = null;
        mMyCollectionPagerAdapter.notifyDataSetChanged();
    }

    private boolean isMerchantBranch()
    {
        // Settings.merchants_branch is a comma-separated id list: with "12,40" and merchantId 40
        // the result is true; a null setting gives false.
        if (Settings.merchants_branch != null)
        {
            String[] merchantIds = Settings.merchants_branch.split(",");
            if (merchantIds != null)
            {
                for (int i = 0; i < merchantIds.length; i++)
                {
                    // Compared as exact strings without trimming, so an entry written " 40" does
                    // not match 40.
                    if (merchantIds[i].equals("" + merchant.merchantId))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
