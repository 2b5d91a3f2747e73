/*
 * Robolectric tests that start the app as the launcher does and check the hub's list of rows, what
 * its taps and side-menu rows start, the categories screen, and the rules by which Categories
 * builds its lists. Most tests go through hub(), which sets up ActMain from the intent launch()
 * returns and waits for its rows. They then find rows by position or by text and follow taps with
 * tap(), which returns the intent the screen started so screen() can build the next activity from
 * it. Remote Config values go in as system properties set before launch and cleared after each
 * test. categories() instead writes Settings fields directly and rebuilds the Categories instance.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.items.Categories;
import com.jalritix.android.items.Category;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Advert;
import com.jalritix.android.v3.items.Merchant;

import org.jbox2d.dynamics.Body;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The hub (ActMain), its side menu and the categories screen, from the launcher start against the
 * backend stand-in. A tall screen keeps most hub rows laid out.
 */
@Config(qualifiers = "w360dp-h3000dp")
public class HubTest extends AppTestCase {

    /**
     * Banners value that turns on all four placeholder kinds; the tests that use it expect a share
     * row, a favourites row, a competitions row and a deals row to appear.
     */
    private static final String ALL_PLACEHOLDERS = "{\"Share\":true,\"Fav\":true,\"Deals\":true,\"Comp\":true}";

    /** The Remote Config values a test set stay with that test. */
    @After
    public void clearRemoteConfig() {
        // JUnit runs this after every test, passed or failed, so a test that never calls
        // remoteConfig starts with neither property set; both are cleared because remoteConfig
        // always sets both.
        System.clearProperty("firebase.remoteconfig.banners");
        System.clearProperty("firebase.remoteconfig.hub_adverts");
    }

    // ---------------------------------------------------------------- the hub list

    @Test
    public void hubShowsTheStandInsOffers() {
        // hub() has already waited for loading, so the first rows are bound: row 0 holds featured
        // offers, row 1 is near me and row 2 is a banner.
        RecyclerView rv = hubList(hub().get());

        assertTrue(texts(row(rv, 0)).contains("2 for 1 on all pasta dishes"));
        List<String> nearMe = texts(row(rv, 1));
        assertTrue(nearMe.contains("Near me") && nearMe.contains("2 cinema tickets for £10"));
        assertTrue(texts(row(rv, 2)).contains("Getaway deals"));
        // Category rows further down are found by title through row(rv, text), which scrolls, so
        // their positions need not be known.
        assertTrue(texts(row(rv, "Food & Drink")).contains("25% off your takeaway order"));
        assertTrue(texts(row(rv, "Technology")).contains("£20 off laptops over £500"));
        // with no placeholder turned on by Remote Config the placeholder slots are left out:
        // featured, near me, one banner and the seven categories
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void remoteConfigAddsPlaceholdersAndAdverts() {
        // Placeholders and hub adverts are both switched on before hub() starts the app, so the
        // launch sees these values.
        remoteConfig(ALL_PLACEHOLDERS, true);
        RecyclerView rv = hubList(hub().get());

        // adverts take the first placeholder slots, the one after Food & Drink first
        assertEquals(List.of("Bella Pasta Kitchen"), texts(row(rv, 4)));
        // Each text must appear in some row: the two adverts besides the first, then the four
        // placeholders; the text is the assertion message when a row is missing.
        for (String shown : new String[]{"Starlight Cinemas", "https://www.jalritix.example/rewards", "Share the app",
                "Your favourites", "Enter our competitions for a chance to win.", "See the deals"}) {
            assertNotNull(shown, row(rv, shown));
        }
        // three live adverts (the expired one is not shown) and the four placeholders fill the 7 slots
        assertNotNull(row(rv, "Technology"));
        // Worked count: the 10 rows of the plain hub plus 7 slots (3 adverts and 4 placeholders)
        // give 17.
        assertEquals(17, rv.getAdapter().getItemCount());
    }

    @Test
    public void dealsRowCoinsFallWithGravity() {
        // A gravity sensor is registered before the hub starts, and only the Deals placeholder is
        // on with adverts off, so the deals row can be found by its button text.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        remoteConfig("{\"Deals\":true}", false);
        RecyclerView rv = hubList(hub().get());
        View deals = row(rv, "See the deals");
        View coinView = deals.findViewById(R.id.coin);
        // Drawing into an offscreen bitmap of the row's size runs the row's draw pass without a
        // display; the checks below expect each draw to move the coin bodies forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(deals.getWidth(), deals.getHeight(), Bitmap.Config.ARGB_8888));

        // The body for a coin view is kept as a view tag under R.id.physics_layout_body_tag;
        // reading it before any draw checks that one already exists once the row is shown.
        Body coin = (Body) coinView.getTag(R.id.physics_layout_body_tag);
        assertNotNull("a coin falls as soon as the row is shown", coin);
        // The starting y is kept so that after 20 draws the coin's position must have a larger y.
        float y = coin.getPosition().y;
        for (int i = 0; i < 20; i++) {
            deals.draw(canvas);
        }
        assertTrue(coin.getPosition().y > y);
        // The horizontal velocity is sampled before the tilt, so the next check measures only the
        // change that the gravity event causes.
        float vx = coin.getLinearVelocity().x;

        // tilting the phone to the left (gravity along -x of the sensor) rolls the coins right
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(new float[]{-5f, 8f, 0f}).build());
        // Ten more draws let the new gravity act; the x velocity must then exceed the sampled vx
        // by more than 0.5.
        for (int i = 0; i < 10; i++) {
            deals.draw(canvas);
        }
        assertTrue(coin.getLinearVelocity().x - vx > 0.5f);

        // Advancing the main looper by two seconds runs the tasks posted with a delay; the coin
        // view's tag must then hold a different body from the one read above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("new coins keep coming", coin, coinView.getTag(R.id.physics_layout_body_tag));
    }

    @Test
    public void firstRunDialogsAndTheNearMeRowWithoutLocationPermission() {
        // Both location permissions are denied before anything starts, so the near-me row has no
        // location to use.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A MAIN/LAUNCHER intent aimed at ActSplash reproduces a cold start from the home screen
        // instead of going through launch().
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), ActSplash.class.getName());
        ActSplash splash = Robolectric.buildActivity(ActSplash.class, launcher).setup().get();
        // The splash's first dialog is answered with its deny button, and the hub is then built
        // from the intent the splash started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_deny).performClick();
        ActMain hub = Robolectric.buildActivity(ActMain.class, nextStarted(splash)).setup().get();

        // the notifications policy: Continue asks for notifications, Accept records the data sharing
        Dialog policy = ShadowDialog.getLatestDialog();
        // The same dialog is pressed twice: the first press of dialog_button sets
        // Settings.subscribed and leaves the dialog showing the privacy text, and the second
        // closes it and sets data_sharing and tc_popup.
        policy.findViewById(R.id.dialog_button).performClick();
        assertTrue(Settings.subscribed);
        assertTrue(texts(policy.getWindow().getDecorView()).contains("Your privacy"));
        policy.findViewById(R.id.dialog_button).performClick();
        assertFalse(policy.isShowing());
        assertTrue(Settings.data_sharing && Settings.tc_popup);

        // Waiting after the dialogs lets the hub rows load.
        settle();
        View nearMe = row(hubList(hub), 1);
        // Row 1 is still the near-me row, but it shows hub_no_location_permission instead of
        // offers, while row 0 loads as usual.
        assertTrue(texts(nearMe).contains(hub.getString(R.string.hub_no_location_permission)));
        assertTrue("featured offers still load", texts(row(hubList(hub), 0)).contains("2 for 1 on all pasta dishes"));
        // The row's refresh button asks again, and the first permission in the request must be
        // fine location.
        nearMe.findViewById(R.id.hub_row_refresh).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ---------------------------------------------------------------- taps on the hub

    @Test
    public void hubOffersAndAdvertsOpenTheirPages() {
        // Adverts are on but no placeholder is, so advert rows exist and placeholder rows do not.
        remoteConfig("{}", true);
        ActMain hub = hub().get();
        RecyclerView rv = hubList(hub);

        // first() takes the first card of row 0's inner list; its intent must carry offer 5001 at
        // branch 1011, offer type InStoreMobile and a Merchant parcelable with merchantId 101.
        Intent offer = tap(hub, first(row(rv, 0)));
        assertEquals(ActSingleOffer.class.getName(), offer.getComponent().getClassName());
        assertEquals(5001, offer.getIntExtra("Offer_id", 0));
        assertEquals(1011, offer.getIntExtra("Branch_id", 0));
        assertEquals("InStoreMobile", offer.getStringExtra("Offer_type"));
        assertEquals(101, ((Merchant) offer.getParcelableExtra("Merchant")).merchantId);
        // screen() builds the offer page from that intent and waits, and the page must show the
        // same offer text.
        assertTrue(texts(screen(offer)).contains("2 for 1 on all pasta dishes"));

        // an advert for a merchant opens the merchant page, one with only a link opens the link
        Intent merchant = tap(hub, row(rv, "Starlight Cinemas"));
        // An advert tied to a merchant starts ActMerchantOffers for merchant 105, while the advert
        // that has only a link gives an intent whose data string is that link.
        assertEquals(ActMerchantOffers.class.getName(), merchant.getComponent().getClassName());
        assertEquals(105, ((Merchant) merchant.getParcelableExtra("Merchant")).merchantId);
        Intent link = tap(hub, row(rv, "https://www.jalritix.example/rewards"));
        assertEquals("https://www.jalritix.example/rewards", link.getDataString());
    }

    @Test
    public void hubPlaceholdersAndMenuOpenTheirScreens() {
        // Placeholders are on and adverts off, so each placeholder row is reached by its own text.
        remoteConfig(ALL_PLACEHOLDERS, false);
        ActMain hub = hub().get();
        RecyclerView rv = hubList(hub);

        // The competitions placeholder's button starts ActOffersList with offer type Competition
        // and the competitions flag set, and that list shows a competition.
        Intent competitions = tap(hub, row(rv, "Enter our competitions for a chance to win.").findViewById(R.id.hub_row_button));
        assertEquals(ActOffersList.class.getName(), competitions.getComponent().getClassName());
        assertEquals("Competition", competitions.getStringExtra("Offer_type"));
        assertTrue(competitions.getBooleanExtra("competitions", false));
        assertTrue(texts(screen(competitions)).contains("Win a year of free cinema"));

        // The deals row's button is R.id.button, not hub_row_button, and the deals screen gets
        // Theme_Styled_Dealcloud as an int extra.
        Intent deals = tap(hub, row(rv, "See the deals").findViewById(R.id.button));
        assertEquals(ActDeals.class.getName(), deals.getComponent().getClassName());
        assertEquals(R.style.Theme_Styled_Dealcloud, deals.getIntExtra("theme", 0));

        // Sharing starts no activity, so tap() cannot be used: the click is followed by settle()
        // and the share dialog fragment is looked up by its tag.
        row(rv, "Share the app").findViewById(R.id.hub_row_button).performClick();
        settle();
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("share_dialog"));

        // Near me's see-all opens the offers list container under the name Near me, and
        // Settings.sort_by must then be 240.
        Intent nearMe = tap(hub, row(rv, 1).findViewById(R.id.hub_row_see_all));
        assertEquals(ActOffersListContainer.class.getName(), nearMe.getComponent().getClassName());
        assertEquals("Near me", nearMe.getStringExtra("Category_name"));
        assertEquals(240, Settings.sort_by);

        // The near-me row's location button, the floating action button and the inbox menu item
        // each start their screen; the menu item is clicked through the activity shadow, so
        // nextStarted is read directly.
        assertEquals(ActLocationNoMap.class.getName(),
                tap(hub, row(rv, 1).findViewById(R.id.hub_row_location)).getComponent().getClassName());
        assertEquals(ActSearch.class.getName(), tap(hub, hub.findViewById(R.id.fab)).getComponent().getClassName());
        shadowOf(hub).clickMenuItem(R.id.menuInbox);
        assertEquals(ActNotificationsInbox.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    /** A category's "see all" and a banner open the offers list of that category only. */
    @Test
    public void categoryRowAndBannerOpenTheirLists() {
        // No remoteConfig call, so there are no placeholders or advert slots and row 2 is the
        // banner.
        ActMain hub = hub().get();
        RecyclerView rv = hubList(hub);

        // The banner intent has is_banner set, and the list it opens holds a travel offer and not
        // the pasta offer, so only that banner's category is listed.
        Intent banner = tap(hub, row(rv, 2));
        assertEquals(ActOffersListContainer.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getBooleanExtra("is_banner", false));
        List<String> travel = texts(screen(banner));
        assertTrue(travel.toString(), travel.contains("£50 off city breaks"));
        assertFalse(travel.contains("2 for 1 on all pasta dishes"));

        // Food & Drink's see-all passes the category name and an image URL that must end in
        // /media/category-574.png.
        Intent seeAll = tap(hub, row(rv, "Food & Drink").findViewById(R.id.hub_row_see_all));
        assertEquals("Food & Drink", seeAll.getStringExtra("Category_name"));
        assertTrue(seeAll.getStringExtra("bannerImageUrl").endsWith("/media/category-574.png"));
        // The food list keeps the pasta offer shown on the hub and leaves out the laptop offer
        // from Technology.
        List<String> food = texts(screen(seeAll));
        assertTrue(food.contains("2 for 1 on all pasta dishes"));
        assertFalse(food.contains("£20 off laptops over £500"));
    }

    // ---------------------------------------------------------------- categories screen

    @Test
    public void categoriesScreenOpensACategoryList() {
        // The All categories side-menu row starts ActCategories.
        ActMain hub = hub().get();
        Intent categories = tap(hub, sideButton(hub, "All categories"));
        assertEquals(ActCategories.class.getName(), categories.getComponent().getClassName());

        ActCategories screen = Robolectric.buildActivity(ActCategories.class, categories).setup().get();
        RecyclerView grid = screen.findViewById(R.id.listView_more_offers);
        // The grid must list the seven categories in this order, so grid.getChildAt(2) is the
        // third, Fashion, which the list intent must name.
        assertEquals(List.of("Food & Drink", "Takeaways", "Fashion", "Health & Beauty", "Entertainment", "Travel",
                "Technology"), texts(grid));
        Intent list = tap(screen, grid.getChildAt(2));
        assertEquals(ActOffersListContainer.class.getName(), list.getComponent().getClassName());
        assertEquals("Fashion", list.getStringExtra("Category_name"));
        List<String> fashion = texts(screen(list));
        assertTrue(fashion.contains("Exclusive 20% off full-price items"));
        assertFalse(fashion.contains("2 for 1 on all pasta dishes"));
    }

    // ---------------------------------------------------------------- side menu

    @Test
    public void sideMenuRowsOpenTheirScreens() {
        // The controller is kept so that first.get() is the same hub throughout, and its intent is
        // saved so fresh hubs can be built later once a category row has finished one.
        ActivityController<ActMain> first = hub();
        Intent start = first.get().getIntent();
        // The sign-in, settings and location rows each start their screen from the same hub.
        assertEquals(ActSignIn.class.getName(), tap(first.get(), first.get().findViewById(R.id.row_login)).getComponent().getClassName());
        assertEquals(ActSettings.class.getName(),
                tap(first.get(), first.get().findViewById(R.id.row_settings_selector)).getComponent().getClassName());
        // the test device has no usable Play services: the location screen without a map
        assertEquals(ActLocationNoMap.class.getName(),
                tap(first.get(), first.get().findViewById(R.id.row_location_container)).getComponent().getClassName());

        // a category row replaces the hub with its screen
        ActMain hub = Robolectric.buildActivity(ActMain.class, start).setup().get();
        // Rewards starts ActRewardsHub with offer type OnlineReward and finishes this hub, so the
        // Deals case below uses a new one.
        Intent rewards = tap(hub, sideButton(hub, "Rewards"));
        assertEquals(ActRewardsHub.class.getName(), rewards.getComponent().getClassName());
        assertEquals("OnlineReward", rewards.getStringExtra("Offer_type"));
        assertTrue(hub.isFinishing());

        hub = Robolectric.buildActivity(ActMain.class, start).setup().get();
        Intent deals = tap(hub, sideButton(hub, "Deals"));
        assertEquals(ActDealsSideMenu.class.getName(), deals.getComponent().getClassName());

        // Home, from another side-menu screen, goes back to the hub
        ActDealsSideMenu dealsScreen = Robolectric.buildActivity(ActDealsSideMenu.class, deals).setup().get();
        // Home in the deals side-menu screen starts ActMain and finishes that screen.
        Intent home = tap(dealsScreen, dealsScreen.findViewById(R.id.row_home));
        assertEquals(ActMain.class.getName(), home.getComponent().getClassName());
        assertTrue(dealsScreen.isFinishing());
    }

    @Test
    public void loggedInRowsDifferFromLoggedOut() {
        // When signed out, the login row is visible, the account row is gone and the account label
        // reads menu_login.
        ActMain out = hub().get();
        assertEquals(View.VISIBLE, out.findViewById(R.id.row_login).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.row_myaccount).getVisibility());
        assertEquals(out.getString(R.string.menu_login), ((TextView) out.findViewById(R.id.row_account)).getText().toString());

        // After signIn a new ActMain is built from a plain intent; it must hide the login row,
        // show the account row and the account's name, and the account row must open ActMyAccount.
        signIn(EMAIL, PASSWORD);
        ActMain in = Robolectric.buildActivity(ActMain.class, new Intent(app(), ActMain.class)).setup().get();
        assertEquals(View.GONE, in.findViewById(R.id.row_login).getVisibility());
        assertEquals(View.VISIBLE, in.findViewById(R.id.row_myaccount).getVisibility());
        assertEquals("Jane Tester", ((TextView) in.findViewById(R.id.header_myaccount_name)).getText().toString());
        assertEquals(ActMyAccount.class.getName(), tap(in, in.findViewById(R.id.row_myaccount)).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- the category list's rules

    @Test
    public void categoriesFollowCountryNetworkAndRemoteConfig() throws Exception {
        // the side-menu rows for coupons and rewards are kept to the United Kingdom
        assertTrue(names(categories(1, "{}", false).getButtons()).containsAll(List.of("Coupons", "Rewards")));
        // Country 1 keeps the Coupons and Rewards rows; country 104 keeps Deals but drops both of
        // them.
        List<String> ireland = names(categories(104, "{}", false).getButtons());
        assertTrue(ireland.contains("Deals") && !ireland.contains("Coupons") && !ireland.contains("Rewards"));

        // the deals and competitions placeholders have their own lists of countries
        String both = "{\"Deals\":true,\"Comp\":true}";
        // With both placeholders on, country 104 keeps only the deals placeholder and country 133
        // only the competitions one.
        assertEquals(List.of(Category.DEALS), holderTypes(categories(104, both, false)));
        assertEquals(List.of(Category.COMPETITIONS), holderTypes(categories(133, both, false)));

        // at most three adverts, in the first slots; slots left without a type are dropped
        DBAdapter db = DBAdapter.getInstance(app());
        // Old GB adverts are removed and four unexpired adverts with ids 1 to 4 and a link each
        // are written; the database is opened before the writes and closed after them.
        db.open();
        db.removeAdverts("GB");
        for (int i = 1; i <= 4; i++) {
            Advert advert = new Advert();
            advert.id = i;
            advert.destination = "https://www.jalritix.example/" + i;
            advert.expiryDate = "2030-12-31T23:59:59";
            db.insertAdvert("GB", advert);
        }
        db.close();
        // Country 1 with Share and adverts on gives three advert slots for adverts 1, 2 and 3,
        // with the fourth unused, then the share placeholder; index 1 of the full list holds the
        // first advert, id 1.
        Categories hub = categories(1, "{\"Share\":true}", true);
        assertEquals(List.of(Category.ADVERT, Category.ADVERT, Category.ADVERT, Category.SHARE_APP), holderTypes(hub));
        assertEquals(1, hub.getCategoriesWithPlaceHolders().get(1).getAdvert().id);

        // networks: a listed network, an excluded one; a list of countries outweighs the excluded ones
        assertTrue(entry("\"Networks\":[\"23415\"]").isValid(1, "23415", 0));
        assertFalse(entry("\"Networks\":[\"23415\"]").isValid(1, "NO_SIM", 0));
        assertFalse(entry("\"ExcludeNetworks\":[\"23415\"]").isValid(1, "23415", 0));
        assertTrue(entry("\"Countries\":[\"104\"],\"ExcludeCountries\":[\"104\"]").isValid(104, "NO_SIM", 0));
        assertFalse("a country the app does not serve", entry("\"CategoryID\":1").isValid(32, "NO_SIM", 0));
    }

    // ---------------------------------------------------------------- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Values the Remote Config stand-in hands to the splash. */
    private static void remoteConfig(String banners, boolean hubAdverts) {
        // Both keys are always set, with the banners value as a JSON object of placeholder flags
        // and hub_adverts as the text true or false; clearRemoteConfig removes both.
        System.setProperty("firebase.remoteconfig.banners", banners);
        System.setProperty("firebase.remoteconfig.hub_adverts", String.valueOf(hubAdverts));
    }

    /** Starts the app from the launcher into the hub, with its rows loaded. */
    private static ActivityController<ActMain> hub() {
        // setup() runs create, start and resume on ActMain before settle() lets the rows load.
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class, launch()).setup();
        settle();
        return controller;
    }

    private static RecyclerView hubList(ActMain hub) {
        return hub.findViewById(R.id.hub_recyclerView);
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw a NullPointerException here; the tall screen in this class's @Config keeps
        // the positions these tests use laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The hub row that shows this text, scrolled to; null if there is none. */
    private static View row(RecyclerView rv, String text) {
        // Every adapter position is tried in order, and the first row whose texts include an exact
        // match is returned.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            // scrollToPosition only requests a layout, so measure and layout are forced here at
            // the list's current size to bind the holder at i before it is looked up.
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * getChildAt(0) is the first attached child of the row's inner list, which is its first item
     * while that list is unscrolled.
     */
    private static View first(View row) {
        return ((RecyclerView) row.findViewById(R.id.hub_row_list)).getChildAt(0);
    }

    private static View sideButton(Activity screen, String name) {
        // Only direct children of hub_buttons are checked, each by every text under it; a missing
        // row fails the test with its name.
        ViewGroup buttons = screen.findViewById(R.id.hub_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (texts(buttons.getChildAt(i)).contains(name)) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no side-menu row " + name);
    }

    private static Intent tap(Activity screen, View view) {
        // The click must start an activity, and the intent is returned so the caller can check its
        // extras or open it.
        view.performClick();
        Intent next = nextStarted(screen);
        assertNotNull(next);
        return next;
    }

    /** Opens the screen an intent names and returns its window once its content has loaded. */
    @SuppressWarnings("unchecked")
    private static View screen(Intent intent) {
        try {
            // The activity class is looked up by the intent's component name, so any screen the
            // app starts can be built; a missing class becomes a test failure.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // settle() runs after setup so content loaded in the background is in the window
            // before its texts are read.
            settle();
            return activity.getWindow().getDecorView();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Categories categories(int countryId, String banners, boolean adverts) {
        // The Settings fields are written first, then killInstance and getInstance are called
        // last, so the returned Categories is built under these values; the country code comes
        // from ApplicationContext for the given id.
        Settings.use_location = true;
        Settings.country_id = countryId;
        Settings.country_code = ApplicationContext.getInstance().getCountryCodeFromId(countryId);
        Settings.banners_json = banners;
        Settings.isHubAdverts = adverts;
        Categories.killInstance();
        return Categories.getInstance(app());
    }

    private static List<String> names(List<Category> categories) {
        // Names are kept in list order so containsAll and contains checks see every row.
        List<String> names = new ArrayList<>();
        for (Category c : categories) {
            names.add(c.getName());
        }
        return names;
    }

    private static List<Integer> holderTypes(Categories categories) {
        // Non-placeholder entries are skipped, leaving the holder types in list order, for example
        // three ADVERT followed by SHARE_APP.
        List<Integer> types = new ArrayList<>();
        for (Category c : categories.getCategoriesWithPlaceHolders()) {
            if (c.isPlaceHolder()) {
                types.add(c.getHolderType());
            }
        }
        return types;
    }

    private static Category entry(String json) throws Exception {
        // Each entry's JSON is wrapped with Active set to true, so the cases differ only in the
        // fields they pass; the package name and 2 are passed as given.
        return new Category(app(), new JSONObject("{\"Active\":true," + json + "}"), app().getPackageName(), 2);
    }
}
