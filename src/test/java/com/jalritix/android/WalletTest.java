/*
 * Covers the wallet, history, coupon and reward screens by walking from the hub through taps and
 * building each started activity from the intent its predecessor fired. Assertions compare each
 * screen with two other views of the same data. One is the device database read through DBAdapter,
 * where saved offers and queued redemptions are keyed by Settings.token. The other is the server,
 * asked directly through api() with the login cookie. Most checks use waitFor, because the lists
 * fill asynchronously from network replies.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.items.Category;
import com.jalritix.android.list.AdapterOffers;
import com.jalritix.android.list.AdapterSavedOffers;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.v3.items.OfferRedemption;
import com.jalritix.android.views.Filler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Saved offers, history, coupons and rewards, each reached from the start against the backend stand-in. */
public class WalletTest extends AppTestCase {

    // ------------------------------------------------------------------ saved offers

    @Test
    public void walletListsWhatTheServerHoldsDeletesOneAndOpensAnOffer() {
        ActMain hub = hub(true);
        ActMyAccount account = follow(hub, hub.findViewById(R.id.row_myaccount), ActMyAccount.class);
        ActMyWallet wallet = follow(account, account.findViewById(R.id.account_savedOffers), ActMyWallet.class);
        RecyclerView list = wallet.findViewById(R.id.venues_list);
        // Three saved offers are expected once the asynchronous load lands.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // The device database must mirror the loaded wallet. The ids are sorted because storage
        // order is not part of the assertion.
        assertEquals(List.of(5001, 5004, 5030), sorted(localWallet()));

        // The long press selects the first row. The delete action is then taken to be the first
        // ActionMenuItemView that find meets.
        list.getChildAt(0).performLongClick();
        // Read while position 0 still holds the selected offer, before the deletion changes the
        // list.
        int removed = ((AdapterSavedOffers) list.getAdapter()).getItem(0).getFirstId();
        find(wallet.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertFalse(localWallet().contains(removed));
        // The trailing comma stops, for example, id 500 from matching inside 5001.
        assertFalse(api("GET", "/user/wallet?PageNumber=1").contains("\"OfferId\":" + removed + ","));

        list.getChildAt(0).performClick();
        Intent offer = nextStarted(wallet);
        assertEquals(ActSingleOffer.class.getName(), offer.getComponent().getClassName());
        // The offer started must be the one now at position 0, opened with From_wallet set.
        assertEquals(((AdapterSavedOffers) list.getAdapter()).getItem(0).getFirstId(), offer.getIntExtra("Offer_id", 0));
        assertTrue(offer.getBooleanExtra("From_wallet", false));
    }

    @Test
    public void walletShowsItsLocalCopyAndSendsQueuedRedemptionsBeforeSyncing() {
        launch();
        signIn(EMAIL, PASSWORD);
        // Queued on the device before the first wallet load.
        queueRedemption(5030); // expired: the server refuses it
        RecyclerView first = Robolectric.buildActivity(ActMyWallet.class).setup().get().findViewById(R.id.venues_list);
        assertTrue(waitFor(() -> first.getAdapter() != null && first.getAdapter().getItemCount() == 3));
        // A single entry for the signed-in token shows the redemption is still held on the device
        // after the first load.
        assertEquals(List.of(Settings.token), queuedTokens());

        // Removing 5004 on the server directly makes the later sync visible as a drop from three
        // rows to two.
        api("DELETE", "/user/wallet?OfferIds=5004");
        queueRedemption(5002);
        ActMyWallet wallet = Robolectric.buildActivity(ActMyWallet.class).setup().get();
        RecyclerView list = wallet.findViewById(R.id.venues_list);
        settle();
        // Without a sync the screen keeps showing the three offers on the device, although the
        // server now holds two.
        assertEquals(3, list.getAdapter().getItemCount()); // the device's copy, nothing sent
        // Two redemptions are queued now, yet the list still holds one token.
        assertEquals(List.of(Settings.token), queuedTokens());
        shadowOf(wallet).clickMenuItem(R.id.menuSync);
        // Sync must empty the queue and reload from the server. The history then shows the
        // accepted redemption (5002) and not the refused one (5030).
        assertTrue(waitFor(() -> queuedTokens().isEmpty() && list.getAdapter().getItemCount() == 2));
        String history = api("GET", "/user/redemptions?OfferTypes=InStoreMobile&PageNumber=1&PageSize=25");
        assertTrue(history.contains("\"OfferId\":5002,"));
        assertFalse(history.contains("\"OfferId\":5030,"));
    }

    // ------------------------------------------------------------------ history

    @Test
    public void historyFiltersRedemptionsAndOpensTheMerchant() {
        ActMain hub = hub(true);
        ActMyAccount account = follow(hub, hub.findViewById(R.id.row_myaccount), ActMyAccount.class);
        ActMyHistory history = follow(account, account.findViewById(R.id.account_competitions), ActMyHistory.class);
        RecyclerView list = history.findViewById(R.id.venues_list);
        // The default filter shows only the competition entry.
        assertEquals(List.of("Win a year of free cinema"), titles(history, list));

        shadowOf(history).clickMenuItem(R.id.menu_filter_by_instore);
        assertEquals(List.of("2 cinema tickets for £10", "25% off your takeaway order"), titles(history, list));
        shadowOf(history).clickMenuItem(R.id.menu_filter_by_online);
        // No online redemptions: the empty-state filler appears and the list is hidden, which
        // titles reads as an empty list.
        assertTrue(waitFor(() -> history.findViewById(R.id.ActMain_img_filler).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(history).clickMenuItem(R.id.menu_filter_by_all);
        assertEquals(List.of("2 cinema tickets for £10", "25% off your takeaway order"), titles(history, list));

        list.getChildAt(0).performClick();
        Intent merchant = nextStarted(history);
        assertEquals(ActMerchantOffers.class.getName(), merchant.getComponent().getClassName());
        // The merchant travels as a parcelable extra named Merchant.
        assertEquals("Starlight Cinemas", ((Merchant) merchant.getParcelableExtra("Merchant")).merchantName);
    }

    @Test
    public void historyPagesToTheEndAndDropsItsLoadingFooter() {
        launch();
        signIn(EMAIL, PASSWORD);
        // Posts 30 redemptions on distinct days, enough to need more than one page of 25.
        for (int i = 0; i < 30; i++) {
            api("POST", "/user/redemptions", String.format("{\"OfferId\":5002,\"BranchId\":1011,\"RedemptionDateTime\":"
                    + "\"2025-06-%02dT10:00:00\",\"RedemptionLongitude\":-0.13,\"RedemptionLatitude\":51.5}", i + 1));
        }
        ActMyHistory history = Robolectric.buildActivity(ActMyHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.venues_list);
        // The first page is 25 rows plus one loading footer row, hence 26.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25 + 1));
        // Each retry scrolls toward the end to request the next page. Reaching 32 or more means
        // the second page has arrived, possibly with its footer still present.
        assertTrue(waitFor(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() >= 32;
        }));
        settle();
        // One more scroll and settle give the list time to find there is no further page and drop
        // the footer.
        list.scrollBy(0, 5000);
        settle();
        // 30 posted redemptions plus the 2 the account already had make 32 rows.
        assertEquals(32, list.getAdapter().getItemCount()); // every redemption, no footer left
    }

    // ------------------------------------------------------------------ coupons

    @Test
    public void couponCodeIsShownOnlyWhenSignedIn() {
        // Signed out on purpose: the coupon code must be withheld until sign-in.
        ActCoupons coupons = coupons(hub(false));
        ListView list = coupons.findViewById(R.id.ActOffers_lView);
        assertEquals(3, list.getAdapter().getCount());
        View button = coupons.findViewById(R.id.ActOffers_btn_useVoucher);
        String tip = coupons.getString(R.string.tip_redeem_coupons);
        assertTrue(texts(coupons.getWindow().getDecorView()).contains(tip));

        // Navigation item 2 narrows the list to a single coupon.
        coupons.getSupportActionBar().setSelectedNavigationItem(2);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(texts(list).contains("£1 off washing liquid"));

        button.performClick();
        assertEquals(ActSignIn.class.getName(), nextStarted(coupons).getComponent().getClassName());
        // After the sign-in prompt, the redeem tip is no longer on screen.
        assertFalse(texts(coupons.getWindow().getDecorView()).contains(tip));

        // The coupons screen is not rebuilt, so the button's second tap must pick up the new
        // sign-in state by itself.
        signIn(EMAIL, PASSWORD);
        button.performClick();
        Intent open = nextStarted(coupons);
        assertEquals(ActVoucherCoupon.class.getName(), open.getComponent().getClassName());
        String code = open.getStringExtra("Coupon_code");
        // The code handed on must be the one the server issues for the account under GB.
        assertTrue(api("GET", "/user/opencode/GB").contains("\"Code\":\"" + code + "\""));
        ActVoucherCoupon voucher = Robolectric.buildActivity(ActVoucherCoupon.class, open).setup().get();
        TextView shown = voucher.findViewById(R.id.ActVoucherCoupon_txt_code);
        // The screen splits the code after its third character, so ABCDEFG shows as "ABC DEFG".
        assertEquals(code.substring(0, 3) + " " + code.substring(3), shown.getText().toString());
        // Blanking the text proves the sync action refills it rather than leaving the old value.
        shown.setText("");
        shadowOf(voucher).clickMenuItem(R.id.menuSync);
        assertTrue(waitFor(() -> shown.getText().toString().equals(code.substring(0, 3) + " " + code.substring(3))));
    }

    @Test
    public void couponBranchChooserReloadsTheCouponsAndOpensDetails() {
        ActCoupons coupons = coupons(hub(false));
        coupons.findViewById(R.id.Coupon_header).performClick();
        Intent choose = nextStarted(coupons);
        ActMoreBranches branches = Robolectric.buildActivity(ActMoreBranches.class, choose).setup().get();
        RecyclerView list = branches.findViewById(R.id.listView_more_branches);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        String before = ((TextView) coupons.findViewById(R.id.Branch_name)).getText().toString();
        list.getChildAt(1).performClick();
        int chosen = shadowOf(branches).getResultIntent().getIntExtra("Branch_id", 0);
        assertTrue(chosen > 1082 && chosen <= 1089);
        // The two activities were built independently, so the chooser's result is passed to the
        // coupons screen by hand.
        shadowOf(coupons).receiveResult(choose, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        String after = ((TextView) coupons.findViewById(R.id.Branch_name)).getText().toString();
        // The header must now name a different branch of the same chain.
        assertTrue(after.startsWith("FreshBasket ") && !after.equals(before));
        ListView offers = coupons.findViewById(R.id.ActOffers_lView);
        // The coupons reload for the chosen branch.
        assertTrue(waitFor(() -> offers.getAdapter().getCount() == 3));

        OfferInfo first = (OfferInfo) offers.getItemAtPosition(0);
        offers.performItemClick(offers.getChildAt(0), 0, 0);
        Intent details = nextStarted(coupons);
        assertEquals(first.getId(), ((OfferInfo) details.getParcelableExtra("Offer")).getId());
        ActCouponDetails screen = Robolectric.buildActivity(ActCouponDetails.class, details).setup().get();
        // The details screen shows the clicked offer's title followed by " - ".
        assertTrue(texts(screen.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(first.getTitle() + " - ")));
    }

    // ------------------------------------------------------------------ rewards

    @Test
    public void rewardIsClaimedAndItsCodeDrawn() {
        ActMain hub = hub(true);
        // The rewards entry is found by its Category tag rather than its position.
        ActRewardsHub rewards = follow(hub, button(hub, Category::isReward), ActRewardsHub.class);
        assertTrue(waitFor(() -> rewards.findViewById(R.id.reward_button) != null));
        assertTrue(texts(rewards.getWindow().getDecorView()).contains("£10 back on hotel bookings"));

        rewards.findViewById(R.id.reward_button).performClick();
        Intent choose = nextStarted(rewards);
        // The claim screen is given the reward's token.
        assertEquals("rw-verified-1", choose.getStringExtra("rewardToken"));
        ActChooseRewards options = Robolectric.buildActivity(ActChooseRewards.class, choose).setup().get();
        RecyclerView cards = options.findViewById(R.id.venues_list);
        assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3));
        cards.getChildAt(1).performClick();
        Intent confirm = nextStarted(options);
        ActConfirmReward screen = Robolectric.buildActivity(ActConfirmReward.class, confirm).setup().get();
        assertEquals("Bella Pasta Kitchen gift card", ((TextView) screen.findViewById(R.id.card_title)).getText().toString());
        screen.findViewById(R.id.reward_confirm).performClick();
        // The confirmation dialog appears asynchronously. Its positive button claims the reward,
        // and the screen then finishes with result 1.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
        // Results are passed back by hand up the chain, from confirm to options to the rewards
        // hub, each returning 1.
        shadowOf(options).receiveResult(confirm, 1, null);
        assertEquals(1, shadowOf(options).getResultCode());
        shadowOf(rewards).receiveResult(choose, 1, null);
        // Once claimed, the reward disappears from the hub's offer.
        assertTrue(waitFor(() -> !texts(rewards.getWindow().getDecorView()).contains("£10 back on hotel bookings")));

        ((TabLayout) rewards.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 holds the claimed rewards in FragRewards.
        RecyclerView claimed = fragmentView(rewards, FragRewards.class).findViewById(R.id.venues_list);
        assertTrue(waitFor(() -> claimed.getAdapter() != null && claimed.getAdapter().getItemCount() == 2));
        assertTrue(waitFor(() -> texts(fragmentView(rewards, FragOffersList.class)).contains("5% cashback on everything")));
        // The first claimed card must draw a QR code matching the server's code for the reward.
        // The second must draw a CODE_128 with a fixed value.
        String code = drawnCode(rewards, claimed, 0, "QR_CODE");
        assertTrue(api("GET", "/user/rewards/rw-verified-1").contains("\"Code\":\"" + code + "\""));
        assertEquals("STAR7H3K22QX", drawnCode(rewards, claimed, 1, "CODE_128"));
    }

    @Test
    public void rewardsAskForSignInAndReloadOnceSignedIn() {
        ActMain hub = hub(false);
        ActRewardsHub rewards = follow(hub, button(hub, Category::isReward), ActRewardsHub.class);
        String login = rewards.getString(R.string.rewards_you_must_login);
        // Signed out, both fragments show the must-login message.
        assertTrue(texts(fragmentView(rewards, FragActivityStream.class)).contains(login));
        assertTrue(texts(fragmentView(rewards, FragRewards.class)).contains(login));

        rewards.findViewById(R.id.row_login).performClick();
        Intent signIn = nextStarted(rewards);
        assertEquals(ActSignIn.class.getName(), signIn.getComponent().getClassName());
        ActSignIn screen = signIn(EMAIL, PASSWORD);
        // Feeding the sign-in result back must make the hub reload both fragments.
        shadowOf(rewards).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
        assertTrue(waitFor(() -> texts(fragmentView(rewards, FragActivityStream.class)).contains("£10 back on hotel bookings")));
        RecyclerView claimed = fragmentView(rewards, FragRewards.class).findViewById(R.id.venues_list);
        // Exactly one claimed reward is expected, shown once the list turns visible.
        assertTrue(waitFor(() -> claimed.getVisibility() == View.VISIBLE && claimed.getAdapter().getItemCount() == 1));
    }

    // ------------------------------------------------------------------ helpers

    /** The hub as the launcher opens it, signed in first if asked. */
    private static ActMain hub(boolean signedIn) {
        Intent next = launch();
        // Signing in between launch and building the hub lets the hub see a signed-in user from
        // its first setup.
        if (signedIn) {
            signIn(EMAIL, PASSWORD);
        }
        ActMain hub = Robolectric.buildActivity(ActMain.class, next).setup().get();
        settle();
        return hub;
    }

    /** Taps a view of a screen and opens the screen it starts. */
    private static <T extends Activity> T follow(Activity from, View tap, Class<T> type) {
        tap.performClick();
        Intent next = nextStarted(from);
        // Checks the route before building the screen, so a wrong target fails here with both
        // class names.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    /** The side menu's category button of the hub. */
    private static View button(ActMain hub, Predicate<Category> which) {
        // Returns the first child of hub_buttons whose tag is a Category that matches the
        // predicate. When none matches it returns null, and the caller's performClick then throws.
        ViewGroup buttons = hub.findViewById(R.id.hub_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Object tag = buttons.getChildAt(i).getTag();
            if (tag instanceof Category && which.test((Category) tag)) {
                return buttons.getChildAt(i);
            }
        }
        return null;
    }

    /** The coupons of the nearest coupon merchant: side menu, coupon list, first merchant. */
    private static ActCoupons coupons(ActMain hub) {
        ActOffersListSlider list = follow(hub, button(hub, Category::isCoupon), ActOffersListSlider.class);
        RecyclerView merchants = list.findViewById(R.id.venues_list);
        // Waits until at least one merchant row is laid out before tapping the first.
        assertTrue(waitFor(() -> merchants.getChildCount() > 0));
        return follow(list, merchants.getChildAt(0), ActCoupons.class);
    }

    private static View find(View root, Predicate<View> which) {
        // Breadth-first, so the match nearest the root wins.
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (which.test(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /**
     * Returns the view of the first fragment of that type, or null when none is attached.
     */
    private static View fragmentView(ActRewardsHub hub, Class<? extends Fragment> type) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The titles of the history list once its request is answered. */
    private static List<String> titles(ActMyHistory history, RecyclerView list) {
        // Settling first lets the pending request finish. A list that is not VISIBLE counts as
        // empty, because the loop condition stops at once.
        settle();
        List<String> out = new ArrayList<>();
        AdapterOffers adapter = (AdapterOffers) list.getAdapter();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < adapter.getItemCount(); i++) {
            out.add(adapter.getMerchant(i).getFirstTitle());
        }
        return out;
    }

    /** Opens the claimed reward card at a position and reads back the code drawn on its page. */
    private static String drawnCode(ActRewardsHub hub, RecyclerView cards, int position, String type) {
        cards.getChildAt(position).performClick();
        Intent open = nextStarted(hub);
        ActRewardDetails details = Robolectric.buildActivity(ActRewardDetails.class, open).setup().get();
        // The cast assumes the barcode ImageView holds a BitmapDrawable.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.reward_barcode)).getDrawable()).getBitmap();
        // Fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        try {
            // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries
            // each supported barcode format.
            com.google.zxing.Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels))));
            assertEquals(type, read.getBarcodeFormat().toString());
            // The decoded text must match the code printed on the page.
            assertEquals(((TextView) details.findViewById(R.id.card_egift_code)).getText().toString(), read.getText());
            return read.getText();
        } catch (com.google.zxing.NotFoundException e) {
            // NotFoundException means no barcode was found in the image; it is turned into a test
            // failure.
            throw new AssertionError("no code drawn", e);
        }
    }

    private static List<Integer> localWallet() {
        // Reads the saved offers stored for the current Settings.token and closes the adapter
        // after each read.
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
        List<Integer> ids = new ArrayList<>();
        for (Merchant m : db.favLoadAll(Settings.token)) {
            ids.add(m.getFirstId());
        }
        db.close();
        return ids;
    }

    private static List<Integer> sorted(List<Integer> ids) {
        // Sorts in place by natural order (a null comparator) and returns the same list.
        ids.sort(null);
        return ids;
    }

    /** A redemption kept on the device, as the offer page keeps one made offline. */
    private static void queueRedemption(int offerId) {
        OfferRedemption redemption = new OfferRedemption();
        redemption.setOfferId(offerId);
        redemption.setRedemptionDate("2025-06-01T10:00:00");
        redemption.setLatitude(51.5);
        redemption.setLongitude(-0.13);
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
        // Stored under Settings.token, which is how queuedTokens later reports it.
        db.insertRedeemd(redemption, Settings.token);
        db.close();
    }

    private static List<String> queuedTokens() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
        List<String> tokens = db.getAllTokens();
        db.close();
        return tokens;
    }

    /** Asks the backend stand-in directly, as the signed-in user. */
    private static String api(String method, String path, String... body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            c.setRequestMethod(method);
            // Sends the app's API key and the current login cookie, so each call acts as the
            // signed-in user.
            c.setRequestProperty("X-ApiKey", RuntimeEnvironment.getApplication().getString(R.string.api_key));
            c.setRequestProperty("Cookie", Settings.login_cookie);
            // The varargs body is optional. Only its first element is sent, as JSON.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body[0].getBytes(StandardCharsets.UTF_8));
            }
            // For status 400 and above the error stream is read, so the test gets the server's
            // reply instead of an IOException.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // I/O failures become assertion errors, so the test methods need not declare
            // IOException.
            throw new AssertionError(e);
        }
    }
}
