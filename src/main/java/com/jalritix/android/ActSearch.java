/*
 * Searches a merchant index on Algolia as the user types and lists the hits in a one-column
 * RecyclerView, showing a filler and country-based hashtag suggestions while no search is active.
 * Text from the action-bar SearchView, a tapped tag or a "query" intent extra goes through
 * search(), which sends an async query. The reply passes a staleness check, reaches
 * algoliaListener, is parsed in parseResultsFromSearch and is posted as a Message to handler,
 * which updates the views. The query field is shared by both ends to skip repeats and drop
 * outdated replies. Tapping a hit that has offers loads the merchant's details and opens
 * ActMerchantOffers.
 */
package com.jalritix.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.greenfrvr.hashtagview.HashtagView;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterSearchResults;
import com.jalritix.android.list.items.SearchHit;
import com.jalritix.android.utils.IStaticHandler;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.StaticHandlerFactory;
import com.jalritix.android.v3.commands.CmdMerchantDetails;
import com.jalritix.android.v3.general.CommunicationConstants;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseMerchantDetails;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSearch extends VCCommandActivity implements AdapterSearchResults.RecyclerViewClickListener, MenuItemCompat.OnActionExpandListener  {

    private static final String TAG = "ActSearch";
    /**
     * Maximum number of hits requested per search; only this first page is ever fetched, since no
     * later page is requested here.
     */
    private static final int OFFERS_PAGE_SIZE = 10;

    private RecyclerView gridView;
    private AdapterSearchResults listAdapterSearchResults;
    private Filler filler;
    private HashtagView tagView;
    private ContentLoadingProgressBar progressBar;
    Client client ;
    private SearchView searchView;
    private MenuItem searchViewItem;
    /**
     * The SearchView's inner text field, found by traverseView. The tag listener writes into it,
     * so it stays null until onCreateOptionsMenu has run.
     */
    private EditText searchViewEditText;
    /**
     * Last query sent by search(). A new text equal to it is not searched again, and a reply whose
     * own query differs from it is discarded as outdated.
     */
    private String query;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        customizeActionBar(true, true, R.string.nav_search);

        // Views must be bound and init() must run before readExtras, because search() uses
        // progressBar and client.
        initViews();
        init();

        readExtras();

        super.applyStatusBarInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same TAG that executeMerchantDetails attaches to its command, tying that
        // request's listeners to this cleanup.
        App.getRequestQueue().cleanListeners(TAG);
        Alerts.clearAlerts(this);

        // Searches started after this point read a null listener, so their replies are not
        // delivered. A request already sent keeps the listener it captured, and newHandler's
        // isFinishing check then skips the view updates.
        algoliaListener = null;

        BaseUtils.unbindReferences(this, R.id.drawer_layout);
        System.gc();
    }

    private void readExtras() {
        Intent intent = getIntent();

        // A non-empty query extra is saved as a recent suggestion under the provider authority,
        // searched at once and shown as the action bar title; a missing or empty extra leaves the
        // idle filler in place.
        String query = intent.getStringExtra("query");
        if (query != null && !query.equals("")) {
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.jalritix.android.MySuggestionProvider",
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(query, null);

            search(query);
            getSupportActionBar().setTitle(query);
        }
    }
    //_________________________________________________________________________________________
    //INIT
    //_________________________________________________________________________________________

    public void initViews(){
        gridView = findViewById(R.id.venues_list);
        filler = findViewById(R.id.ActMain_img_filler);
        tagView = findViewById(R.id.hashtags1);
        progressBar = findViewById(R.id.loadingContent);

        // A single column, so results are laid out as one vertical list.
        GridLayoutManager lLayout = new GridLayoutManager(ActSearch.this, 1);
        gridView.setLayoutManager(lLayout);
    }
    public void init(){

        initHandler();

        // Created once here; search() opens an index on it for each request.
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");

        setFillerSearch();

        List<String> data = null;

        // Suggestion tags follow the current country code. A null code, or one not in the switch,
        // falls back to the GB list; for example "FR" would show tags_gb.
        if(ApplicationContext.getInstance().getCurrentCountryCode() != null) {
            String countryCode = ApplicationContext.getInstance().getCurrentCountryCode();
            switch (countryCode){
                case "GB":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_gb));
                    break;
                case "ZA":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_za));
                    break;
                case "IN":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_in));
                    break;
                case "DE":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_de));
                    break;
                case "NL":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_nl));
                    break;
                case "MT":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_mt));
                    break;
                case "IE":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_ie));
                    break;
                case "BR":
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_br));
                    break;
                default:
                    data = Arrays.asList(getResources().getStringArray(R.array.tags_gb));
                    break;
            }
        }else{
            data = Arrays.asList(getResources().getStringArray(R.array.tags_gb));
        }
        tagView.setData(data);

        // Tapping a tag opens the search field and writes the tag into it. That text change
        // reaches onQueryTextChange, so a tag of two or more characters starts a search without a
        // separate call. Relies on searchViewItem and searchViewEditText having been set in
        // onCreateOptionsMenu.
        tagView.addOnTagClickListener(new HashtagView.TagsClickListener() {
            @Override
            public void onItemClicked(Object item) {
                hideFiller();
                try {
                    // NoSuchMethodError is swallowed so the tag text is still written if the
                    // expand call is unavailable.
                    searchViewItem.expandActionView();
                }catch(NoSuchMethodError e){}
                searchViewEditText.setText(item.toString());
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden because the search runs from the text change, not from a
                // submit.
                imm.hideSoftInputFromWindow(searchViewEditText.getWindowToken(), 0);
            }
        });

    }

    private void initHandler() {
        // The messages that parseResultsFromSearch and algoliaListener post through this handler
        // carry the what codes that newHandler switches on.
        handler = StaticHandlerFactory.create(newHandler);
    }

    //_________________________________________________________________________________________
    //LISTENERS
    //_________________________________________________________________________________________

    private IStaticHandler newHandler = new IStaticHandler() {
        @Override
        public void handleMessage(Message msg) {
            L.d(TAG, "Handler", "New message what: " + msg.what + "  arg1: " + msg.arg1 + "  arg2: " + msg.arg2);
            // Once the activity is finishing, messages are only logged, so no view is touched
            // during teardown.
            if (!isFinishing()) {

                switch (msg.what) {
                    // search results arrived (arg1 == 1) or search failed
                    case CommunicationConstants.COMUNICATIONS_SEARCH:
                        progressBar.setVisibility(View.GONE);
                        if(msg.arg1 == 1){
                            hideFiller();
                            // The cast matches the ArrayList<SearchHit> that
                            // parseResultsFromSearch stores in obj alongside arg1 1; the -1 case
                            // comes from algoliaListener.
                            setListVouchers((ArrayList<SearchHit>) msg.obj);
                        } else{
                            setFillerNoNetwork();
                        }
                        break;
                    // search returned no hits
                    case CommunicationConstants.COMUNICATIONS_SEARCH_NO_RESULTS:
                        progressBar.setVisibility(View.GONE);
                        // An empty list clears the previous hits; grid and filler visibility are
                        // left as they were.
                        setListVouchers(new ArrayList<SearchHit>());
                        break;

                }

            } else {
                L.d(TAG, "Handler", "APP IS CLOSING");
            }
        }
    };

//_________________________________________________________________________________________

    private void parseResultsFromSearch(JSONObject response){
        L.d(TAG, "parseResultsFromSearch", "This is what I get from server");

        ArrayList<SearchHit> items = new ArrayList<>();

        // A JSONException from any field ends parsing with no message sent, so hits parsed so far
        // are dropped and the views keep their current state.
        try {
            // nbHits is the total match count, while hits holds at most OFFERS_PAGE_SIZE entries.
            // For example, nbHits 25 yields 10 SearchHit items, the first page only.
            int nbHits = 0;
            if(response.has("nbHits")){
                nbHits = response.getInt("nbHits");
            }

            // A response without "nbHits" counts as zero hits and takes the no-results branch, which
            // hides the progress bar and empties the previous list.
            if(nbHits > 0){
                JSONArray jsonArray = response.getJSONArray("hits");
                for (int i = 0; i < jsonArray.length(); i++) {
                    SearchHit searchHit = new SearchHit(jsonArray.getJSONObject(i));
                    items.add(searchHit);
                }

                if(handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = CommunicationConstants.COMUNICATIONS_SEARCH;
                    msg.arg1 = 1;
                    msg.obj = items;
                    handler.sendMessage(msg);
                }

            }else{
                // Unlike the results path, this branch does not check handler for null before using
                // it.
                Message msg = handler.obtainMessage();
                msg.what = CommunicationConstants.COMUNICATIONS_SEARCH_NO_RESULTS;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {

        }
    }

    private void setListVouchers(ArrayList<SearchHit> items) {
        // A null list is ignored. The first list creates the adapter and attaches it to the grid;
        // later lists reuse that adapter by resetting it and replacing its items.
        if (items != null) {
            if (listAdapterSearchResults == null) {
                listAdapterSearchResults = new AdapterSearchResults(this, items, this, getString(R.string.ActMain_txt_offers));
                gridView.setAdapter(listAdapterSearchResults);
                gridView.setFocusable(false);
            } else {
                listAdapterSearchResults.resetAdapter();
                listAdapterSearchResults.setItems(items);
                gridView.invalidate();
            }
        }
    }

    //_________________________________________________________________________________________

    private void search(final String query){
        // Only a query different from the last one sent starts a request. A repeated identical
        // text, such as the same tag tapped twice, returns without touching the views.
        if(!query.equals(this.query)) {
            // Show the Progress
            progressBar.setVisibility(View.VISIBLE);

            this.query = query;

            Index index ;
            // server_type 1 selects the production index name; any other value uses the staging
            // index.
            if(Settings.server_type == 1) {
                index = client.initIndex("Merchants");
            }else{
                index = client.initIndex("Merchants_Staging");
            }

            // Both facet filters are top-level array entries, which Algolia combines with AND. For
            // South Africa, for example, only hits with status 1 and countryCode ZA match.
            List<String> filtersAsArray = new ArrayList<>();
            filtersAsArray.add("status:1");
            filtersAsArray.add("countryCode:"+getCountryFilter());

            // The listener is read once here, so the request uses whatever algoliaListener holds
            // at send time.
            final CompletionHandler listener = algoliaListener;
            index.searchAsync(new Query(query)
                    .setHitsPerPage(OFFERS_PAGE_SIZE)
                    .setFacetFilters(new JSONArray(filtersAsArray)), new CompletionHandler() {
                @Override
                public void requestCompleted(JSONObject response, AlgoliaException error) {
                    // Stale-reply filter: if "piz" and then "pizz" are sent, the "piz" reply
                    // arrives while this.query is "pizz". That reply is dropped, so only results
                    // for the latest text are shown.
                    if (listener != null && query.equals(ActSearch.this.query)) {
                        listener.requestCompleted(response, error);
                    }
                }
            });
        }
    }

    CompletionHandler algoliaListener = new CompletionHandler() {
        @Override
        public void requestCompleted(JSONObject response, AlgoliaException error) {
            if(error != null){

                // A search error shows the no-network filler in place of any listed results.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = CommunicationConstants.COMUNICATIONS_SEARCH;
                    msg.arg1 = -1;
                    handler.sendMessage(msg);
                }

            }else {
                // Successful replies are parsed here, and parsing posts its own message to
                // handler.
                parseResultsFromSearch(response);
            }

        }
    };

    // Maps the current country id to its country code, GB by default
    private String getCountryFilter(){
        String country = "GB";
        // Uses the country id, while init() picks suggestion tags from the country code.
        switch( ApplicationContext.getInstance().getCurrentCountryId()){
            case Constants.SOUTH_AFRICA:
                country = "ZA";
                break;
            case Constants.IRELAND:
                country = "IE";
                break;
            case Constants.INDIA:
                country = "IN";
                break;
            case Constants.GERMANY:
                country = "DE";
                break;
            case Constants.NETHERLANDS:
                country = "NL";
                break;
            case Constants.MALTA:
                country = "MT";
                break;
            case Constants.BRAZIL:
                country = "BR";
                break;
        }
        return country;
    }

    private void executeMerchantDetails(SearchHit searchHit){
        // message is set before showProgressDialog is called, so the downloading text is already
        // in place when the inherited dialog code runs.
        message = getString(R.string.ActSingleOffer_dlg_downloadingResults);
        showProgressDialog();

        // The request carries the server type, login cookie, current coordinates, the hit's venue
        // id and the device UUID.
        CmdMerchantDetails cmd = new CmdMerchantDetails(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), searchHit.getVenueId(), ApplicationContext.getInstance().getUUID());
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseMerchantDetails>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseMerchantDetails> response) {
                // Both callbacks check isFinishing first, so a reply arriving after the screen
                // closes neither dismisses a dialog nor opens a new screen.
                if (!isFinishing()) {
                    dismissProgressDialog();

                    Merchant merchant = response.getResponse().merchant;
                    // A details response that could not be parsed leaves merchant null.
                    if (merchant != null) {
                        openOffersList(merchant, searchHit);
                    } else {
                        Alerts.displayError(ActSearch.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // The error report names the endpoint and includes the merchant id and the
                    // current search text.
                    ErrorHandler.analyzeError(mAnalyticsHelper, ActSearch.this, error, "GET - merchants/{MerchantIdentifier}", "M=" + searchHit.getVenueId(), "Search=" + query , 0);
                    Alerts.displayError(ActSearch.this, R.string.ActSingleOffer_toast_generalError);
                }
            }
        });
        // Tagging with TAG links this command to the cleanListeners(TAG) call in onDestroy.
        cmd.setTag(TAG);
        cmd.execute();
    }

    private void openOffersList(Merchant merchant, SearchHit hit){
        Intent question = new Intent(ActSearch.this, ActMerchantOffers.class);
        // The target screen receives both the loaded Merchant and the tapped SearchHit as extras.
        question.putExtra("Merchant", merchant);
        question.putExtra("searchHint",hit);
        startActivityForResult(question, 541);
    }

    //_________________________________________________________________________________________
    //FILLER
    //_________________________________________________________________________________________

    private void setFillerNoNetwork(){
        filler.setup(5);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    /**
     * Idle state: filler and suggestion tags are shown and the result grid is hidden. Called at
     * start and whenever the search text is cleared.
     */
    private void setFillerSearch(){
        filler.setup(11);
        gridView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the grid and hides both the filler and the tags; used when a tag is tapped or hits
     * arrive.
     */
    private void hideFiller(){
        gridView.setVisibility(View.VISIBLE);
        filler.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);
    }

    //_________________________________________________________________________________________
    //MENU
    //_________________________________________________________________________________________


    // SearchView on ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_search_searchview, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchViewItem = menu.findItem(R.id.menuSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        // Links the SearchView to this activity's searchable configuration, which the default
        // submit action uses.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the text field shown instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(R.drawable.bg_line_bottom_thin);
        }
        // Must run before the hint is set, because traverseView is what finds searchViewEditText.
        traverseView(searchView);
        if(searchViewEditText!=null)searchViewEditText.setHint(getString(R.string.search_hint));

        try {
            // Opens the field as soon as the menu is built. The expand listener is registered
            // afterwards, so this first expansion does not pass through onMenuItemActionExpand.
            searchViewItem.expandActionView();
        }catch(NoSuchMethodError e){}

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                L.d(TAG, "onQueryTextSubmit", query);
                // Returning false leaves the submit to SearchView's default handling; results
                // already come from onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                L.d(TAG, "onQueryTextChange", newText);

                // Searches start at two characters: "p" does nothing and keeps the current list,
                // "pi" searches, and clearing the field returns to the filler and tags.
                if (newText != null && newText.length() > 1) {
                    search(newText);
                } else if (newText == null || newText.length() == 0){
                    setFillerSearch();
                }
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchViewItem, this);

        return true;
    }

    private void traverseView(View view) {
        // Recursion enters only SearchView and LinearLayout children; other containers are not
        // searched.
        if(view instanceof SearchView) {

            SearchView searchLayout = (SearchView) view;
            for (int i = 0; i < searchLayout.getChildCount(); i++) {
                View innerView = searchLayout.getChildAt(i);
                traverseView(innerView);
            }

        }else if(view instanceof LinearLayout){

            LinearLayout innerView = (LinearLayout)view;
            for(int i=0;i<innerView.getChildCount();i++){
                View myView = innerView.getChildAt(i);
                traverseView(myView);
            }

        }else if(view instanceof EditText){

            // EditText is tested before TextView because EditText is a TextView subclass. In the
            // reverse order the field would be colored but never stored in searchViewEditText.
            EditText editText = (EditText)view;
            editText.setTextColor(Color.WHITE);
            editText.setHintTextColor(Color.WHITE);
            // If several EditTexts are found, the last one visited is kept.
            searchViewEditText = editText;

        }else if(view instanceof TextView){

            TextView textView = (TextView)view;
            textView.setTextColor(Color.WHITE);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard, finishes and plays the slide-out transition. Every item returns
        // true, so all selections count as handled here.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
                return true;
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search field closes the whole screen, with the same keyboard hiding and
        // transition as Home; returning false tells the menu item not to collapse.
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        finish();
        overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
        return false;
    }

    //_________________________________________________________________________________________
    //HELPERS
    //_________________________________________________________________________________________

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.d(TAG, "OnActivityResult", "Come back from RequestCode = " + requestCode + " ResultCode = " + resultCode);

        // Request code 10 has two outcomes. RESULT_OK shows an error whose string id comes from
        // the "message" extra, falling back to the offer-not-available text. Result 1 forwards the
        // same data to this screen's caller and closes it.
        switch (requestCode) {
            case 10:

                if (resultCode == RESULT_OK) {
                    L.d(TAG, "OnActivityResult", "Offer unavailable");
                    if (data != null)
                        Alerts.displayError(ActSearch.this, data.getIntExtra("message", R.string.ActSingleOffer_toast_offerNotAvailable));
                    else Alerts.displayError(ActSearch.this, R.string.ActSingleOffer_toast_offerNotAvailable);
                } else if (resultCode == 1) {
                    setResult(1, data);
                    finish();
                }

                break;
        }
    }

    @Override
    public void searchResultClicked(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION (-1), are ignored. A hit with no
        // offers shows a message instead of loading merchant details.
        if (position >= 0) {
            SearchHit searchHit = listAdapterSearchResults.getItem(position);
            if (searchHit.getTotalOffers() > 0) {
                executeMerchantDetails(searchHit);
            } else {
                Alerts.displayError(this, getString(R.string.Filler_message_no_offers));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same slide-out transition as Home and collapse.
        overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
    }
}
