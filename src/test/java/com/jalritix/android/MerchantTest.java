/*
 * Robolectric tests that drive the merchant page, choose-offer, the map, search, location picking
 * and link routing from the app's start. They read results back from the server at serverUrl or
 * from Settings and ApplicationContext. A GoogleApiAvailability shadow answers from a static flag
 * that is reset to installed before each test, and the Geocoder is marked absent. Screens are
 * reached either through link(), which sends a VIEW intent through ActLoadOfferLink, or by acting
 * in the hub and building the started screen with open(). Background work is awaited with waitFor
 * or settle, and views are found by visible text or by type with the two find overloads.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.items.Categories;
import com.jalritix.android.list.AdapterNearMeOffers;
import com.jalritix.android.list.items.MapVenueItem;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Merchant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The merchant page, choose-offer, the near-me map, search, location and deep links, each from
 * the program's start against the backend stand-in. The device has Google Play services (unless a
 * test says otherwise) but, as here, no map engine and no Geocoder.
 */
@Config(shadows = MerchantTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class MerchantTest extends AppTestCase {

    /** The host's part: whether Google Play services are installed on the device. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Static, so the shadow instance Robolectric creates reads whatever value the test set.
         */
        static boolean installed;

        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // SUCCESS when installed, otherwise SERVICE_MISSING, which the no-Play-services
            // location test uses to reach the Play services prompt and the no-map screen.
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    @Before
    public void setUpPlayServicesAndGeocoder() {
        // Reset before every test because the flag is static and a test may have turned it off.
        PlayServices.installed = true;
        // Android's Geocoder has no backend on this device: the app asks the geocoding web service
        ShadowGeocoder.setIsPresent(false);
    }

    // ------------------------------------------------------------------ merchant page

    @Test
    public void merchantPageShowsOffersAndTogglesFavourite() throws Exception {
        // launch() runs for its effect and its intent is not used; the merchant page is reached
        // through the link route for merchant 105.
        launch();
        ActMerchantOffers page = open(ActMerchantOffers.class, link("vc://merchant?id=105"));
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Starlight Cinemas", "In store", "Online", "2 cinema tickets for £10")));

        // signed out: sign in first
        page.findViewById(R.id.menuLike).performClick();
        // Signed out, the like button starts ActSignIn instead of changing the favourite.
        assertEquals(ActSignIn.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        signIn(EMAIL, PASSWORD);
        // Each signed-in press flips the favourite. waitFor polls until the toolbar icon changes,
        // then the server's list is checked with commas on both sides so 105 cannot match inside a
        // longer id such as 1050.
        page.findViewById(R.id.menuLike).performClick();
        assertTrue(waitFor(() -> likeIcon(page) == R.drawable.tabbarliked));
        assertTrue(favourites().contains(",105,"));
        page.findViewById(R.id.menuLike).performClick();
        assertTrue(waitFor(() -> likeIcon(page) == R.drawable.tabbardisliked));
        assertFalse(favourites().contains(",105,"));
    }

    @Test
    public void voteIsSentOnce() throws Exception {
        launch();
        signIn(EMAIL, PASSWORD);
        ActMerchantOffers page = open(ActMerchantOffers.class, link("vc://merchant?id=105"));
        // The rating dialog is awaited until its rating bar exists, then five stars are set and
        // the positive button sends the vote.
        page.findViewById(R.id.ratingBarLayout).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rate_merchant_rating) != null));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rate_merchant_rating)).setRating(5);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The server's TotalVotes for merchant 105 is polled until it reads 9.
        assertTrue(waitFor(() -> api("/merchants/105").optJSONArray("Details").optJSONObject(0).optInt("TotalVotes") == 9));

        // A second press must show the already-voted toast and open no new dialog, since the
        // latest dialog is still the first; the count stays at 9, so one vote was sent.
        page.findViewById(R.id.ratingBarLayout).performClick();
        assertTrue(waitFor(() -> "Thank you but you have already voted".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(9, api("/merchants/105").getJSONArray("Details").getJSONObject(0).getInt("TotalVotes"));
    }

    @Test
    public void branchMerchantListsBranchesThenTheirOffers() throws Exception {
        // The merchants_branch property is set only while launch() runs and is cleared in finally
        // even if launch fails, so later tests do not see it; with 101 listed, merchant 101's page
        // shows branches.
        System.setProperty("firebase.remoteconfig.merchants_branch", "7,101");
        try {
            launch();
        } finally {
            System.clearProperty("firebase.remoteconfig.merchants_branch");
        }
        ActMerchantOffers page = open(ActMerchantOffers.class, link("vc://merchant?id=101"));
        View branches = page.findViewById(R.id.listView_more_branches);
        assertTrue(texts(branches).contains("Bella Pasta Kitchen Soho"));

        // Choosing a branch swaps the list for that branch's offers, with chooseOfferHint showing
        // the branch address.
        click(branches, "Bella Pasta Kitchen Soho");
        assertTrue(waitFor(() -> page.findViewById(R.id.chooseOfferHint) != null
                && texts(page.findViewById(R.id.listView_more_offers)).contains("2 for 1 on all pasta dishes")));
        assertEquals("12 Dean Street, London W1D 3RP", ((TextView) page.findViewById(R.id.chooseOfferHint)).getText().toString());

        // Tapping the hint brings back the branch list, which holds other branches as well.
        page.findViewById(R.id.chooseOfferHint).performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.listView_more_branches) != null
                && texts(page.findViewById(R.id.listView_more_branches)).contains("Bella Pasta Kitchen Bristol")));
    }

    // ------------------------------------------------------------------ choose offer

    @Test
    public void chooseOfferListsTheBranchOffersAndOpensOne() throws Exception {
        // The near-me list is found by its adapter type rather than by id.
        ActMain hub = hub();
        RecyclerView nearMe = find(hub.getWindow().getDecorView(), RecyclerView.class, AdapterNearMeOffers.class);
        AdapterNearMeOffers adapter = (AdapterNearMeOffers) nearMe.getAdapter();
        // The first merchant with at least two offers is used, because a merchant with one offer
        // opens that offer directly, as the map test shows.
        int position = 0;
        while (adapter.getItem(position).getTotalOffers() < 2) {
            position++;
        }
        Merchant merchant = adapter.getItem(position);
        nearMe.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = nextStarted(hub);
        assertEquals(ActChooseOffer.class.getName(), intent.getComponent().getClassName());

        ActChooseOffer screen = open(ActChooseOffer.class, intent);
        RecyclerView offers = screen.findViewById(R.id.listView_more_offers);
        // The offers fill in the background, so the adapter is awaited before position 0 is
        // tapped; the opened offer must belong to the tapped merchant.
        assertTrue(waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() >= 2));
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent offer = nextStarted(screen);
        assertEquals(ActSingleOffer.class.getName(), offer.getComponent().getClassName());
        assertEquals(merchant.merchantId, ((Merchant) offer.getParcelableExtra("Merchant")).merchantId);

        // another branch chosen on an offer page comes back with its result
        click(offers, "Free dessert with any main course");
        // A named offer is opened, and its branch-change button starts ActMoreBranches.
        offer = nextStarted(screen);
        ActSingleOffer page = open(ActSingleOffer.class, offer);
        page.findViewById(R.id.Branch_txt_change).performClick();
        Intent branches = nextStarted(page);
        ActMoreBranches chooser = open(ActMoreBranches.class, branches);
        // Picking a branch in the chooser sets the chooser's result.
        click(chooser.getWindow().getDecorView(), "Bella Pasta Kitchen Manchester");
        // Robolectric does not pass results between activities built separately, so each result is
        // handed back by hand: chooser to offer page, then offer page to choose-offer.
        shadowOf(page).receiveResult(branches, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(screen).receiveResult(offer, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // After both results the list holds only that offer, and choose-offer stays open.
        assertTrue(waitFor(() -> offers.getAdapter().getItemCount() == 1
                && texts(offers).contains("Free dessert with any main course")));
        assertFalse(screen.isFinishing());
    }

    // ------------------------------------------------------------------ map

    @Test
    public void mapGetsTheNearestOffersAndOpensATappedItem() throws Exception {
        // onClusterItemClick is called directly because the device has no map engine; the item
        // names branch 1051 at its position.
        ActMap map = openMap();
        // Starlight Cinemas, Leicester Square: one offer there, so the tap opens it directly
        map.onClusterItemClick(new MapVenueItem(new LatLng(51.5103, -0.1300), 1051, null));
        // With one offer at that branch, the tap starts ActSingleOffer for offer 5009 there.
        Intent offer = nextStarted(map);
        assertEquals(ActSingleOffer.class.getName(), offer.getComponent().getClassName());
        assertEquals(5009, offer.getIntExtra("Offer_id", 0));
        assertEquals(1051, offer.getIntExtra("Branch_id", 0));
    }

    @Test
    public void mapOffersToSearchAgainOnlyAfterAFarPan() throws Exception {
        ActMap map = openMap();
        // A camera move to a point near the start must not offer a refresh, while a move at the
        // same zoom to the Manchester coordinates must.
        map.onCameraChange(new CameraPosition(new LatLng(51.5120, -0.1278), 14, 0, 0));
        settle();
        // find() gives null unless a visible TextView has exactly the ActMap_refresh text.
        assertNull(find(map.getWindow().getDecorView(), map.getString(R.string.ActMap_refresh)));

        map.onCameraChange(new CameraPosition(new LatLng(53.4808, -2.2426), 14, 0, 0));
        settle();
        assertNotNull(find(map.getWindow().getDecorView(), map.getString(R.string.ActMap_refresh)));
        // Refresh searches around the new centre, after which branch 1052 there opens with its
        // branch id.
        click(map.getWindow().getDecorView(), "Refresh");
        settle();
        // Manchester's branch of Starlight Cinemas is now the nearest one
        map.onClusterItemClick(new MapVenueItem(new LatLng(53.4850, -2.2400), 1052, null));
        assertEquals(1052, nextStarted(map).getIntExtra("Branch_id", 0));
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchFindsAMerchantOfTheStandInAndOpensIt() throws Exception {
        ActSearch search = openSearch();
        View tags = search.findViewById(R.id.hashtags1);
        // The tag strip must show exactly the tags_gb array, in order.
        assertEquals(Arrays.asList(search.getResources().getStringArray(R.array.tags_gb)), texts(tags));

        // A tag tap runs a search, and its results arrive in the background, so they are awaited.
        click(tags, "Pizza");
        RecyclerView results = search.findViewById(R.id.venues_list);
        assertTrue(waitFor(() -> texts(results).contains("Bella Pasta Kitchen")));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = nextStarted(search);
        assertEquals(ActMerchantOffers.class.getName(), page.getComponent().getClassName());
        assertEquals(101, ((Merchant) page.getParcelableExtra("Merchant")).merchantId);
    }

    @Test
    public void searchHitWithoutInStoreOffersOpensTheOnlineTab() throws Exception {
        ActSearch search = openSearch();
        // setQuery with submit false still leads to results, as the wait shows.
        searchView(search).setQuery("wanderly", false);
        RecyclerView results = search.findViewById(R.id.venues_list);
        assertTrue(waitFor(() -> texts(results).contains("Wanderly Travel")));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        ActMerchantOffers page = open(ActMerchantOffers.class, nextStarted(search));
        // This merchant's page opens on pager page 1 rather than 0, and the online offer then
        // appears.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(waitFor(() -> texts(page.getWindow().getDecorView()).contains("£50 off city breaks")));
    }

    @Test
    public void searchWithoutHitsClearsThePreviousResults() throws Exception {
        ActSearch search = openSearch();
        RecyclerView results = search.findViewById(R.id.venues_list);
        // A query with hits is followed by one without; the adapter must drop to 0 items and the
        // earlier result must be gone.
        searchView(search).setQuery("pizza", false);
        assertTrue(waitFor(() -> texts(results).contains("Bella Pasta Kitchen")));
        searchView(search).setQuery("xylophone", false);
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 0));
        assertFalse(texts(results).contains("Bella Pasta Kitchen"));
    }

    @Test
    public void searchedQueryBecomesARecentSuggestion() throws Exception {
        launch();
        // what Android's search sends when a query is submitted in the search box
        Intent submitted = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pizza")
                .setClassName(RuntimeEnvironment.getApplication(), ActSearch.class.getName());
        // An ACTION_SEARCH intent carrying SearchManager.QUERY is given straight to ActSearch,
        // which must show the results.
        ActSearch search = open(ActSearch.class, submitted);
        assertTrue(waitFor(() -> texts(search.findViewById(R.id.venues_list)).contains("Bella Pasta Kitchen")));

        // what the search box's suggestion list asks the provider for "pi"
        Uri uri = Uri.parse("content://com.jalritix.android.MySuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The suggestion provider is queried as the search box would, with the prefix pi as the
        // selection argument; the poll passes once the first row's SUGGEST_COLUMN_TEXT_1 is pizza.
        // try-with-resources closes the cursor on every poll, and a null cursor counts as not yet.
        assertTrue(waitFor(() -> {
            try (Cursor c = search.getContentResolver().query(uri, null, " ?", new String[]{"pi"}, null)) {
                return c != null && c.moveToFirst()
                        && "pizza".equals(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }));
    }

    // ------------------------------------------------------------------ location

    @Test
    public void foundLocationIsSaved() throws Exception {
        ActMain hub = hub();
        // With Play services installed, changeLocation starts ActLocation.
        hub.changeLocation();
        Intent intent = nextStarted(hub);
        assertEquals(ActLocation.class.getName(), intent.getComponent().getClassName());
        // The place search is submitted below through the platform SearchView that is the first
        // child of the search box, then the first result is chosen and menuAccept saves it.
        ActLocation screen = open(ActLocation.class, intent);

        ((android.widget.SearchView) ((ViewGroup) screen.findViewById(R.id.ActLocation_searchbox)).getChildAt(0))
                .setQuery("Dublin", true);
        ListView list = screen.findViewById(R.id.ActLocationNoMap_list);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.menuAccept).performClick();
        assertTrue(waitFor(screen::isFinishing));

        // The screen must return result code 2. use_location is then off, the country is Ireland,
        // and both Settings and ApplicationContext hold Dublin's coordinates within 0.001, with
        // country id 104 and code IE.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertFalse(Settings.use_location);
        assertEquals("Ireland", Settings.country);
        assertEquals(53.3498, Settings.postcode_lat, 0.001);
        assertEquals(-6.2603, Settings.postcode_long, 0.001);
        ApplicationContext context = ApplicationContext.getInstance();
        assertEquals(53.3498, context.getCurrentLatitude(), 0.001);
        assertEquals(104, context.getCurrentCountryId());
        assertEquals("IE", context.getCurrentCountryCode());
    }

    @Test
    public void withoutPlayServicesTheListScreenFindsAPlaceAndAsksToSaveIt() throws Exception {
        // Play services are reported missing for this test only; the dialog cancelled next is the
        // Play services prompt, after which the hub starts ActLocationNoMap.
        PlayServices.installed = false;
        ActMain hub = hub();
        hub.changeLocation();
        ShadowDialog.getLatestDialog().cancel(); // the "get Google Play services" question
        Intent intent = nextStarted(hub);
        assertEquals(ActLocationNoMap.class.getName(), intent.getComponent().getClassName());
        ActLocationNoMap screen = open(ActLocationNoMap.class, intent);

        ((android.widget.SearchView) ((ViewGroup) screen.findViewById(R.id.ActLocation_searchbox)).getChildAt(0))
                .setQuery("bristol", true);
        ListView list = screen.findViewById(R.id.ActLocationNoMap_list);
        // The bristol search gives exactly two results, and the second is chosen.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Going back with an unsaved choice shows a question dialog, and its positive button saves
        // and closes the screen.
        screen.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((MaterialDialog) ask).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitFor(screen::isFinishing));

        assertEquals(2, shadowOf(screen).getResultCode());
        assertFalse(Settings.use_location);
        // The saved postcode starts with the chosen place's label, and latitude 51.456 and country
        // code GB are stored.
        assertTrue(Settings.location_postcode, Settings.location_postcode.startsWith("Clifton, Bristol BS8 4DP"));
        assertEquals(51.4560, ApplicationContext.getInstance().getCurrentLatitude(), 0.001);
        assertEquals("GB", ApplicationContext.getInstance().getCurrentCountryCode());
    }

    // ------------------------------------------------------------------ links

    @Test
    public void eachLinkKindOpensItsScreen() throws Exception {
        launch();
        // Each pair is a link and the simple class name its route must start, prefixed with the
        // package name; the link is the assertion message.
        String[][] links = {
                {"vc://merchant?id=105", ".ActMerchantOffers"},
                {"vc://favourites", ".ActFavourites"},
                {"vc://savedoffers", ".ActMyWallet"},
                {"vc://category?id=574", ".ActOffersListContainer"},
                {"vc://competitions", ".ActOffersList"},
                {"vc://1?offerID=5001", ".ActSingleOffer"},
                {"vc://1?offerID=5015", ".ActCompetitionPage"},
                {"https://www.dealsite.example/offers?vc_alm=105", ".ActMerchantOffers"},
                {"https://www.dealsite.example/offers?vc_alc=574", ".ActOffersListContainer"},
                {"https://www.dealsite.example/", ".ActSplash"},
        };
        for (String[] l : links) {
            Intent opened = link(l[0]);
            assertEquals(l[0], RuntimeEnvironment.getApplication().getPackageName() + l[1], opened.getComponent().getClassName());
        }
        // The dealsite form passes the merchant as vc_alm, yet the routed intent carries it under
        // id, as the vc form does.
        assertEquals("105", link("vc://merchant?id=105").getData().getQueryParameter("id"));
        assertEquals("105", link("https://www.dealsite.example/offers?vc_alm=105").getData().getQueryParameter("id"));
        // A tel link becomes ACTION_DIAL and an outside web link becomes ACTION_VIEW.
        assertEquals(Intent.ACTION_DIAL, link("tel:02079460051").getAction());
        assertEquals(Intent.ACTION_VIEW, link("http://www.starlightcinemas.example/").getAction());
    }

    // ------------------------------------------------------------------ helpers

    /** Started as Android starts it: the link's VIEW intent resolves to ActLoadOfferLink. */
    private static Intent link(String link) {
        // The manifest is asked which activity handles the VIEW intent, and for vc and dealsite
        // links it must be ActLoadOfferLink.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (link.startsWith("vc:") || link.contains("dealsite")) {
            assertEquals(link, ActLoadOfferLink.class.getName(), target.activityInfo.name);
        }
        // The class is then set explicitly, so every link goes through the router; the router must
        // finish after starting its next screen.
        view.setClassName(RuntimeEnvironment.getApplication(), ActLoadOfferLink.class.getName());
        ActLoadOfferLink router = Robolectric.buildActivity(ActLoadOfferLink.class, view).setup().get();
        Intent next = nextStarted(router);
        assertTrue(router.isFinishing());
        return next;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() then settle(), so the returned screen has finished its background loads.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static ActMain hub() {
        // The hub is opened from the launch() intent and settled once more after open().
        ActMain hub = open(ActMain.class, launch());
        settle();
        return hub;
    }

    private static ActMap openMap() {
        ActMain hub = hub();
        // mapClick is called directly and must start ActMap, which is then opened and settled
        // again.
        hub.mapClick();
        Intent intent = nextStarted(hub);
        assertEquals(ActMap.class.getName(), intent.getComponent().getClassName());
        ActMap map = open(ActMap.class, intent);
        settle();
        return map;
    }

    private static ActSearch openSearch() {
        ActMain hub = hub();
        // The floating action button starts ActSearch, which is opened and returned.
        hub.findViewById(R.id.fab).performClick();
        return open(ActSearch.class, nextStarted(hub));
    }

    private static SearchView searchView(ActSearch search) {
        // The AndroidX SearchView, the first in the window, unlike the platform SearchView on the
        // location screens.
        return find(search.getWindow().getDecorView(), SearchView.class, null);
    }

    private static int likeIcon(ActMerchantOffers page) {
        // The icon's source resource id is read through its shadow so it can be compared with
        // tabbarliked and tabbardisliked.
        return shadowOf(page.mToolbar.getMenu().findItem(R.id.menuLike).getIcon()).getCreatedFromResId();
    }

    /** The signed-in user's favourite merchant ids, as the stand-in holds them: ",105,101,". */
    private static String favourites() throws Exception {
        // Only the first page of 25 favourites is read; each MerchantId is added after a comma, so
        // one favourite 105 gives ,105,.
        JSONArray list = api("/user/favourites?PageNumber=1&PageSize=25").getJSONArray("Merchants");
        StringBuilder ids = new StringBuilder(",");
        for (int i = 0; i < list.length(); i++) {
            ids.append(list.getJSONObject(i).getInt("MerchantId")).append(',');
        }
        return ids.toString();
    }

    /** A GET from the stand-in, with the app's session. */
    private static JSONObject api(String path) {
        try {
            // Requests carry X-ApiKey test and, when signed in, Settings.login_cookie, so the
            // server answers for the same user as the app.
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            c.setRequestProperty("X-ApiKey", "test");
            if (Settings.login_cookie != null) {
                c.setRequestProperty("Cookie", Settings.login_cookie);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The body is read whole and parsed as one JSON object; any failure, an error
                // status from getInputStream included, fails the test.
                in.transferTo(body);
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void click(View root, String text) {
        // From the view whose text matches, parents are climbed until one has a click listener, so
        // a label inside a clickable row clicks the row; settle() then lets the click's work
        // finish.
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertNotNull(text, v);
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree; text is compared exactly after
        // trimming.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // The search is depth-first in child order and returns the first match.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The first view of the type (with an adapter of the given type, for lists). */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View v, Class<V> type, Class<?> adapter) {
        // When adapter is given the view is cast to RecyclerView, so adapter is only passed with
        // RecyclerView.class; unlike the text search, this one does not check visibility.
        if (type.isInstance(v) && (adapter == null || adapter.isInstance(((RecyclerView) v).getAdapter()))) {
            return (V) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = find(((ViewGroup) v).getChildAt(i), type, adapter);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
