/*
 * Robolectric tests that walk through the app's offer screens the way a user would, checking the
 * screen text, the local database and what the backend at serverUrl answers. Each test starts from
 * launch(), reached through hub(). It then builds one activity at a time with start(), using the
 * intent that the previous screen fired and that nextStarted returns. Results between these
 * separately built activities are handed over by hand with receiveResult. The static lastList
 * records which list offerPage opened, so a test can later deliver the offer page's result back to
 * that list.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.items.Category;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Merchant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Offer lists, the offer page, saving and redeeming, reached from the launcher start against the
 * backend stand-in.
 */
public class OffersTest extends AppTestCase {

    // ------------------------------------------------------------------ lists

    @Test
    public void nearMeListShowsAndSortsOffers() {
        // Opened signed out. The first row of the in-store list is read after each sort change, so
        // each assertion checks which offer that sort puts at the top.
        ActOffersListContainer list = nearMeList(hub(false));
        RecyclerView inStore = list(list);
        assertTrue(firstTexts(inStore).contains("Starlight Leicester Square"));
        // by distance, a merchant with several offers at the branch opens the offer chooser
        item(inStore, "2 offers").performClick();
        // Only the intent is checked. The chooser activity itself is never built.
        assertEquals(ActChooseOffer.class.getName(), nextStarted(list).getComponent().getClassName());

        // Sorting goes through the options menu. Popular is expected to put the pasta offer first,
        // and latest the accessories offer.
        shadowOf(list).clickMenuItem(R.id.menu_sort_popular);
        settle();
        assertTrue(firstTexts(inStore).contains("2 for 1 on all pasta dishes"));

        shadowOf(list).clickMenuItem(R.id.menu_sort_latest);
        settle();
        assertTrue(firstTexts(inStore).contains("10% off accessories"));
    }

    @Test
    public void couponListPagesAndOpensTheBranchCoupons() {
        ActMain hub = hub(false);
        sideMenuItem(hub, Category::isCoupon).performClick();
        ActOffersListSlider coupons = start(ActOffersListSlider.class, nextStarted(hub));
        RecyclerView rv = list(coupons);
        // merchants() counts through the adapter's merchant lookup rather than getItemCount, so
        // the loading footer row is not counted.
        assertEquals(25, merchants(rv));

        // the second page comes when the end of the first is reached
        item(rv, "Leeds - LS1 6HD");
        // The item() call above is made only to scroll down to the Leeds row, and its return value
        // is dropped. waitFor then polls until the two merchants of the second page have been
        // added: 25 + 2 = 27.
        waitFor(() -> merchants(rv) == 27);
        assertEquals(27, merchants(rv));

        item(rv, "FreshBasket Islington").performClick();
        Intent next = nextStarted(coupons);
        assertEquals(ActCoupons.class.getName(), next.getComponent().getClassName());
        // The default of 0 would only come back if the coupon screen were opened without a
        // "Branch_id" extra.
        assertEquals(1082, next.getIntExtra("Branch_id", 0));
    }

    @Test
    public void listShowsFillerWithoutLocationOrOffers() {
        ActMain hub = hub(false);
        // With both coordinates at 0 the list is expected to show the no-location filler inside
        // the pager instead of offers.
        ApplicationContext.getInstance().setCurrentLatitude(0);
        ApplicationContext.getInstance().setCurrentLongitude(0);
        ActOffersListContainer noLocation = nearMeList(hub);
        assertTrue(texts(noLocation.findViewById(R.id.pager)).contains(noLocation.getString(R.string.Filler_title_no_location)));

        // a latitude with "574", the id of Food & Drink, in its digits
        ApplicationContext.getInstance().setCurrentLatitude(51.5745);
        ApplicationContext.getInstance().setCurrentLongitude(-0.1278);
        // The open-category side menu item leads to ActCategories. From there the Travel entry
        // opens a list limited to that category.
        sideMenuItem(hub, Category::isOpenCategory).performClick();
        Intent open = nextStarted(hub);
        assertEquals(ActCategories.class.getName(), open.getComponent().getClassName());
        ActCategories categories = start(ActCategories.class, open);
        item(list(categories, R.id.main_container), "Travel").performClick();
        ActOffersListContainer travel = start(ActOffersListContainer.class, nextStarted(categories));
        // Page 0 of the pager is expected to hold only the no-offers filler, with no Food & Drink
        // offer leaking in. Page 1 is expected to list the travel offer.
        List<String> inStore = texts(page(travel, 0));
        assertTrue(inStore.contains(travel.getString(R.string.Filler_title_no_offers)));
        assertFalse(inStore.contains("25% off your takeaway order"));
        assertTrue(texts(page(travel, 1)).contains("£50 off city breaks"));
    }

    @Test
    public void competitionListOpensTheCompetitionAndEntersIt() {
        // the hub shows its competitions row when the remote config says so, from the next start
        System.setProperty("firebase.remoteconfig.banners", "{\"Comp\": true}");
        ActMain hub;
        try {
            // launch() runs once while the property is set, so that the second start inside
            // hub(true) shows the row. The finally block clears the property even if a start
            // fails, keeping it out of later tests.
            launch();
            hub = hub(true);
        } finally {
            System.clearProperty("firebase.remoteconfig.banners");
        }
        // hubList finds the hub's own list, which is the first RecyclerView that is not
        // venues_list. Only the row's button is clicked, not the whole row.
        item(hubList(hub), hub.getString(R.string.hub_competitions_button))
                .findViewById(R.id.hub_row_button).performClick();
        ActOffersList competitions = start(ActOffersList.class, nextStarted(hub));
        RecyclerView rv = list(competitions);

        // already entered by the test account: the page says so and offers no entry
        item(rv, "Win a year of free cinema").performClick();
        ActCompetitionPage entered = start(ActCompetitionPage.class, nextStarted(competitions));
        // Offer 5016's page is expected to say the account has already entered, with the enter
        // button disabled.
        assertFalse(entered.findViewById(R.id.Competition_btn_enter).isEnabled());

        item(rv, "Win a weekend in Edinburgh").performClick();
        ActCompetitionPage page = start(ActCompetitionPage.class, nextStarted(competitions));
        Button enter = page.findViewById(R.id.Competition_btn_enter);
        assertTrue(enter.isEnabled());
        assertTrue(texts(page.findViewById(R.id.Competition_header)).contains(page.getString(R.string.ActCompetition_txt_timeLeft)));
        enter.performClick();
        settle();
        assertFalse(enter.isEnabled());
        // After entering, the page sets result code 1 and the button turns off. The backend's
        // competition redemptions must now include offer 5016.
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(server("/user/redemptions?OfferTypes=Competition&PageNumber=1&PageSize=25").contains("\"OfferId\":5016"));
    }

    // ------------------------------------------------------------------ the offer page

    @Test
    public void offerPageShowsTheOfferAndSwitchesToAnotherOfTheMerchant() {
        // offerPage signs in and sorts the near-me list by popularity before tapping the title, so
        // the page opens from the same route every time.
        ActSingleOffer page = offerPage("2 for 1 on all pasta dishes");
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.contains("2 for 1 on all pasta dishes"));
        assertTrue(shown.contains("1 use left"));
        // The address is matched against the joined string of all texts, because it may sit inside
        // a longer text view.
        assertTrue(shown.toString().contains("12 Dean Street"));
        assertTrue(shown.contains("Fresh pasta and wood-fired pizza, made in front of you."));

        // the in-store tutorial comes until the user ticks "do not show again"
        MaterialDialog tutorial = (MaterialDialog) dialog(page, "tutorial");
        // Ticking the checkbox before the positive button is what stops the tutorial. A fresh page
        // built from the same intent must not have a fragment tagged "tutorial".
        tutorial.getCustomView().findViewById(R.id.dialog_checkbox).performClick();
        tutorial.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(start(ActSingleOffer.class, page.getIntent()).getSupportFragmentManager().findFragmentByTag("tutorial"));

        page.findViewById(R.id.Branch_txt_changeOffer).performClick();
        Intent more = nextStarted(page);
        ActMoreOffers chooser = start(ActMoreOffers.class, more);
        item(list(chooser, R.id.main_container), "Free dessert with any main course").performClick();
        settle();
        // The chooser reports the picked offer with result code 1. Its result intent is passed to
        // the page as though the page had received it.
        assertEquals(1, shadowOf(chooser).getResultCode());
        shadowOf(page).receiveResult(more, 1, shadowOf(chooser).getResultIntent());
        settle();
        assertTrue(texts(page.getWindow().getDecorView()).contains("Free dessert with any main course"));

        page.findViewById(R.id.Branch_txt_change).performClick();
        Intent branches = nextStarted(page);
        ActMoreBranches chooser2 = start(ActMoreBranches.class, branches);
        // The branch chooser's list sits under android.R.id.content, so it is found by type rather
        // than by id.
        item(list(chooser2, android.R.id.content), "Bella Pasta Kitchen Manchester").performClick();
        shadowOf(page).receiveResult(branches, shadowOf(chooser2).getResultCode(), shadowOf(chooser2).getResultIntent());
        settle();
        // Choosing the Manchester branch must change the branch block to that branch's address.
        assertTrue(texts(page.findViewById(R.id.Branch_container)).toString().contains("5 King Street"));

        page.findViewById(R.id.Similar_txt_offer).performClick();
        ActSimilarOffers similar = start(ActSimilarOffers.class, nextStarted(page));
        assertTrue(texts(similar.getWindow().getDecorView()).contains("25% off your takeaway order"));
    }

    @Test
    public void saveAddsTheOfferToTheWalletAndRemoveTakesItOut() {
        // The same footer button saves and removes. Each state is checked in the local wallet
        // table, on the backend and in the button label.
        ActSingleOffer page = offerPage("2 cinema tickets for £10");
        Button save = page.findViewById(R.id.Footer_btn_download);
        save.performClick();
        settle();
        assertTrue(walletOffers().contains(5009));
        assertTrue(server("/user/wallet?PageNumber=1").contains("\"OfferId\":5009"));
        assertEquals(page.getString(R.string.ActSingleOffer_btn_remove), save.getText().toString());
        // Saving sets result code 2 on the page.
        assertEquals(2, shadowOf(page).getResultCode());

        save.performClick();
        settle();
        assertFalse(walletOffers().contains(5009));
        assertFalse(server("/user/wallet?PageNumber=1").contains("\"OfferId\":5009"));
        assertEquals(page.getString(R.string.ActSingleOffer_btn_save), save.getText().toString());
    }

    @Test
    public void reportAndShareRun() {
        // an app that takes shared text
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.activityInfo.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        ActSingleOffer page = offerPage("2 cinema tickets for £10");
        // lastList was set by offerPage on the line above, so it is the list this page came from.
        ActOffersListContainer list = lastList;
        shadowOf(page).clickMenuItem(R.id.menuSocialShare);
        settle();
        TableLayout apps = (TableLayout) ((MaterialDialog) dialog(page, "share_dialog")).getCustomView();
        ((TableRow) apps.getChildAt(0)).getChildAt(0).performClick();
        // The share intent must be aimed at the registered component and carry the offer's web
        // link in EXTRA_TEXT.
        Intent shared = shadowOf(page).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", shared.getComponent().getClassName());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.starlightcinemas.example/offers/2for10"));

        shadowOf(page).clickMenuItem(R.id.menuReport);
        settle();
        // report() picks the first reason and submits it. The page then finishes with RESULT_OK
        // and puts the toast's string resource id under "message".
        report(page);
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(R.string.ActSingleOffer_toast_reportSubmitted, shadowOf(page).getResultIntent().getIntExtra("message", 0));
        // the list behind tells the user and reloads
        shadowOf(list).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
        settle();
        assertTrue(texts(list.getWindow().getDecorView()).contains(list.getString(R.string.ActSingleOffer_toast_reportSubmitted)));
    }

    // ------------------------------------------------------------------ redeeming

    @Test
    public void redeemShowsTheVoucherThenThePostRedemptionPage() {
        ActSingleOffer page = offerPage("Exclusive 20% off full-price items");
        page.findViewById(R.id.Footer_btn_useVoucher).performClick();
        ActVoucher voucher = start(ActVoucher.class, nextStarted(page));
        List<String> shown = texts(voucher.getWindow().getDecorView());
        assertTrue(shown.contains("THREAD20"));
        assertTrue(shown.contains("300 Oxford Street, London W1C 1DX"));
        // Starting the voucher sets result code 1 on the offer page.
        assertEquals(1, shadowOf(page).getResultCode());

        shadowOf(voucher).clickMenuItem(R.id.menuTerms);
        ActTerms terms = start(ActTerms.class, nextStarted(voucher));
        assertTrue(texts(terms.getWindow().getDecorView()).toString().contains("Not valid on gift cards"));

        // the merchant is not a favourite yet: the page offers to add it
        voucher.findViewById(R.id.b_ActVoucher_Finish).performClick();
        // Finish on the voucher switches it to the post-redemption view and sets result code 1
        // there as well.
        settle();
        assertEquals(1, shadowOf(voucher).getResultCode());
        View favourite = voucher.findViewById(R.id.PostRedemption_header_favourite);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.findViewById(R.id.act_post_redemption_favourite).performClick();
        settle();
        // Tapping favourite must add merchant 103 to the backend's favourites.
        assertTrue(server("/user/favourites?PageNumber=1&PageSize=25").contains("\"MerchantId\":103"));

        // On the post-redemption view the footer ids are reused. The download button opens the
        // report dialog, and after the report the use-voucher button finishes the activity.
        voucher.findViewById(R.id.Footer_btn_download).performClick();
        settle();
        report(voucher);
        assertTrue(texts(voucher.getWindow().getDecorView()).contains(voucher.getString(R.string.ActSingleOffer_toast_reportSubmitted)));
        voucher.findViewById(R.id.Footer_btn_useVoucher).performClick();
        assertTrue(voucher.isFinishing());
    }

    @Test
    public void redeemPastTheLimitShowsTheLimitError() {
        // the app has been used enough for the rating question
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putInt("uses", 3).putLong("first_use", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        // "2 for 1" allows one use: it is open on two pages and the first one takes it
        ActSingleOffer first = offerPage("2 for 1 on all pasta dishes");
        // The second page is built from the first page's intent before the redemption, so it still
        // offers "use now". The rating prefs above set 3 uses and a first use 4 × 24 × 3600 × 1000
        // = 345,600,000 ms ago, which is expected to bring up the rate-us header after Finish.
        ActSingleOffer second = start(ActSingleOffer.class, first.getIntent());
        first.findViewById(R.id.Footer_btn_useVoucher).performClick();
        ActVoucher voucher = start(ActVoucher.class, nextStarted(first));
        voucher.findViewById(R.id.b_ActVoucher_Finish).performClick();
        settle();
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.PostRedemption_header_rate_us).getVisibility());

        second.findViewById(R.id.Footer_btn_useVoucher).performClick();
        settle();
        // No voucher is started for the second page. The limit message is shown on that page
        // instead.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(texts(second.getWindow().getDecorView()).contains(second.getString(R.string.ActSingleOffer_toast_redemptionLimitReached)));
    }

    @Test
    public void offlineRedemptionIsKeptAndSentWhenBackOnline() {
        ActSingleOffer page = offerPage("Exclusive 20% off full-price items");
        redeemOffline(page);
        // the voucher shows the offer's own code, the redemption waits in the database
        assertEquals(ActVoucher.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // While offline, the voucher still opens. The redemption is kept as one pending row, and
        // the backend has none for offer 5005.
        assertEquals(1, pendingRedemptions());
        assertEquals(0, redemptionsOf(5005));

        // the hub sends it when the connection comes back
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast is expected to send the pending row. Afterwards the table is
        // empty and the backend counts one redemption.
        settle();
        assertEquals(0, pendingRedemptions());
        assertEquals(1, redemptionsOf(5005));

        // the splash screen sends what is left at the next start
        redeemOffline(page);
        // A second offline redemption leaves one pending row again. launch() is expected to send
        // it, bringing the backend count to 2.
        assertEquals(1, pendingRedemptions());
        launch();
        settle();
        assertEquals(0, pendingRedemptions());
        assertEquals(2, redemptionsOf(5005));
    }

    @Test
    public void onlineRedeemShowsTheCodeAndOpensTheShop() {
        ActMain hub = hub(true);
        // Picks the side menu category whose in-store offer type starts with "OnlineCode".
        sideMenuItem(hub, c -> c.getInStoreOfferType().startsWith("OnlineCode")).performClick();
        ActOffersListSlider online = start(ActOffersListSlider.class, nextStarted(hub));
        item(list(online), "15% off online orders").performClick();
        ActSingleOffer page = start(ActSingleOffer.class, nextStarted(online));
        // Online offers show the online tutorial fragment under the same "tutorial" tag as
        // in-store ones.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("tutorial") instanceof com.jalritix.android.dialogs.OnlineTutorialDialogFragment);
        Button getCode = page.findViewById(R.id.Footer_btn_useVoucher);
        assertEquals(page.getString(R.string.ActSingleOffer_btn_getCode), getCode.getText().toString());

        getCode.performClick();
        settle();
        MaterialDialog code = (MaterialDialog) dialog(page, "redeem_online");
        assertTrue(texts(code.getCustomView()).contains("WOK15"));
        // The positive button both copies the code to the clipboard and starts an ACTION_VIEW
        // intent for the merchant's order page.
        code.getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WOK15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.dragonwok.example/order", shop.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** The hub after the launcher start, signed in to the test account when asked. */
    private static ActMain hub(boolean signedIn) {
        // Signing in happens before the hub is built, so the hub is created already in the
        // signed-in state.
        Intent next = launch();
        if (signedIn) {
            signIn(EMAIL, PASSWORD);
        }
        return start(ActMain.class, next);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        // settle() then runs before any view is read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** "See all" of the hub's near-me row. */
    private static ActOffersListContainer nearMeList(ActMain hub) {
        // findViewById returns the first see-all button in the hub, which these tests take to be
        // the near-me row's.
        hub.findViewById(R.id.hub_row_see_all).performClick();
        return start(ActOffersListContainer.class, nextStarted(hub));
    }

    /** The list that the last offer page was opened from. */
    private static ActOffersListContainer lastList;

    /** An offer page as a signed-in user reaches it: near-me list by popularity, then a tap. */
    private static ActSingleOffer offerPage(String title) {
        // Signs in, opens the near-me list, sorts by popularity, taps the first row whose texts
        // contain the title, and builds the offer page from the resulting intent.
        ActOffersListContainer list = lastList = nearMeList(hub(true));
        shadowOf(list).clickMenuItem(R.id.menu_sort_popular);
        settle();
        item(list(list), title).performClick();
        return start(ActSingleOffer.class, nextStarted(list));
    }

    private static RecyclerView list(Activity activity) {
        // Used for the offer lists, which all keep their rows in venues_list.
        return activity.findViewById(R.id.venues_list);
    }

    private static RecyclerView list(Activity activity, int container) {
        // Returns the first RecyclerView under the container in breadth-first order, or null when
        // there is none.
        return find(activity.findViewById(container), v -> v instanceof RecyclerView);
    }

    private static RecyclerView hubList(ActMain hub) {
        // Skips venues_list, so the hub's own row list is returned even if a venues list lies
        // nearer the root.
        return find(hub.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.getId() != R.id.venues_list);
    }

    private static View page(ActOffersListContainer container, int position) {
        ViewPager pager = container.findViewById(R.id.pager);
        // Selecting the page and settling lets the pager lay it out before the child at that index
        // is read.
        pager.setCurrentItem(position);
        settle();
        return pager.getChildAt(position);
    }

    private static View sideMenuItem(ActMain hub, Predicate<Category> which) {
        // Side menu entries carry their Category as the view tag. The predicate picks among them,
        // and the first match in breadth-first order wins.
        return find(hub.getWindow().getDecorView(), v -> v.getTag() instanceof Category && which.test((Category) v.getTag()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Predicate<View> which) {
        // Breadth-first search, so the match nearest the root is returned. Null means nothing
        // matched. The unchecked cast means a wrong type only fails at the caller.
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (which.test(v)) {
                return (T) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Scrolls the list to the first item that shows the text. */
    private static View item(RecyclerView rv, String text) {
        // Each position is scrolled into view and the main looper idled so the row gets laid out.
        // A holder can still be null if it was not bound. The text is matched as a substring of
        // the row's joined texts, so "2 offers" matches a row that reads "2 offers nearby".
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            if (holder != null && texts(holder.itemView).toString().contains(text)) {
                return holder.itemView;
            }
        }
        // Reaching the end without a match fails the test with the text that was looked for.
        throw new AssertionError("no item shows " + text);
    }

    private static List<String> firstTexts(RecyclerView rv) {
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the list is not empty. With no row at position 0 the holder is null and this
        // throws.
        return texts(rv.findViewHolderForAdapterPosition(0).itemView);
    }

    /** The merchants in the list (the loading footer is no merchant). */
    private static int merchants(RecyclerView rv) {
        com.jalritix.android.list.AdapterOffers adapter = (com.jalritix.android.list.AdapterOffers) rv.getAdapter();
        int n = 0;
        try {
            // Counting stops at the first null merchant or at an out-of-range index, whichever the
            // adapter gives past its end. For a 25-merchant page with a footer row this returns
            // 25.
            while (adapter.getMerchant(n) != null) {
                n++;
            }
        } catch (IndexOutOfBoundsException end) {
            // past the last merchant
        }
        return n;
    }

    /** Reports the offer as closed in the report dialog on screen. */
    private static void report(FragmentActivity activity) {
        MaterialDialog report = (MaterialDialog) dialog(activity, "report_feedback");
        ((RadioButton) report.findViewById(R.id.radio1)).setChecked(true);
        // radio1 is the reason chosen. The positive button submits it, and settle lets the
        // submission finish before the caller checks its effect.
        report.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private static android.app.Dialog dialog(FragmentActivity activity, String tag) {
        // Fails with a NullPointerException if no fragment with the tag is showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static List<Integer> walletOffers() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        List<Integer> ids = new java.util.ArrayList<>();
        // The wallet is read through favLoadAll for the current token, taking each merchant's
        // first id as the saved offer's id.
        for (Merchant m : db.favLoadAll(Settings.token)) {
            ids.add(m.getFirstId());
        }
        // The database is opened and closed around each read, so no handle stays open between
        // steps.
        db.close();
        return ids;
    }

    private static int pendingRedemptions() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // Counts the redemptions still waiting in the local table for the current token.
        int n = db.getAllOffersToReedem(Settings.token).size();
        db.close();
        return n;
    }

    /** Taps "use now" while the backend can't be reached. */
    private static void redeemOffline(ActSingleOffer page) {
        String url = System.getProperty("api.base.url");
        // Port 0 asks the system for a free port. The socket is closed when this try block ends,
        // so nothing listens on the port the app is pointed at.
        try (ServerSocket closed = new ServerSocket(0)) {
            // the stand-in's host on a port where nothing listens
            System.setProperty("api.base.url", url.replaceFirst(":\\d+", ":" + closed.getLocalPort()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try {
            page.findViewById(R.id.Footer_btn_useVoucher).performClick();
            settle();
        } finally {
            // The finally block restores the real base URL even if the click throws, so later
            // requests reach the backend again.
            System.setProperty("api.base.url", url);
        }
    }

    private static int redemptionsOf(int offerId) {
        // The trailing comma stops offer 5005 from also matching 50050. Split with limit -1 keeps
        // trailing empty pieces, so two matches give three pieces and a count of 2.
        return server("/user/redemptions?PageNumber=1&PageSize=25").split("\"OfferId\":" + offerId + ",", -1).length - 1;
    }

    /** What the stand-in answers the signed-in user for a GET. */
    private static String server(String path) {
        try {
            // Each call sends the API key and the signed-in cookie, so the backend answers for the
            // current user.
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            c.setRequestProperty("X-ApiKey", RuntimeEnvironment.getApplication().getString(R.string.api_key));
            c.setRequestProperty("Cookie", Settings.login_cookie);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // HttpURLConnection throws on error status codes when the body is read. That, along
            // with any other failure, ends the test here.
            throw new AssertionError(e);
        }
    }
}
