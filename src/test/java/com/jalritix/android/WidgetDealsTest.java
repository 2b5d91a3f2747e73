/*
 * Drives three user paths through real activities and services under Robolectric: the home-screen
 * stack widget, the deals list reached from the hub's drawer, and the purchase summary of one
 * deal. Each test starts by calling the inherited launch(). The widget test creates the widget
 * through the shadow AppWidgetManager and binds its row factory. It then fills the factory off the
 * main thread and inspects the first row. The other two tests click through views and check the
 * intent that was started next. withText does the depth-first text lookup that the deals test
 * relies on.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.widget.StackWidgetProvider;
import com.jalritix.android.widget.StackWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget of featured offers, the deals list and a deal's purchase. */
public class WidgetDealsTest extends AppTestCase {

    @Test
    public void theWidgetListsFeaturedOffers() throws InterruptedException {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        // the home screen adds the widget: its provider lays it out, empty until the stack fills
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StackWidgetProvider.class, R.layout.stackwidget);
        // getViewFor gives the provider's RemoteViews as applied views, so the empty view's text
        // can be read before any row exists.
        View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(app.getString(R.string.widget_empty), ((TextView) shown.findViewById(R.id.empty_view)).getText().toString());

        // and binds the stack's service for its rows
        Intent bind = new Intent(app, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // create() runs the service's onCreate. Passing the same intent, with the widget id, to
        // onGetViewFactory yields the factory that a widget host would use.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(StackWidgetService.class, bind).create().get()
                .onGetViewFactory(bind);
        // The factory gets onCreate before onDataSetChanged, the order a host calls them in.
        rows.onCreate();
        // off the main thread, as the host does, which reads the rows as soon as it returns
        Thread host = new Thread(rows::onDataSetChanged);
        host.start();
        while (host.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            host.join(20);
        }
        // The count is only read after the thread has ended, matching a host that reads the rows
        // as soon as onDataSetChanged returns.
        assertTrue(rows.getCount() > 0);

        // apply inflates the RemoteViews into real views, with a throwaway FrameLayout as their
        // parent.
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("2 for 1 on all pasta dishes", ((TextView) row.findViewById(R.id.ActMain_tOfferTitle)).getText().toString());
        ImageView image = row.findViewById(R.id.WidgetItem_image);
        // The cast fails unless the row's image was set as a bitmap.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given string
     * exactly, or null if there is none. contentEquals compares the characters, so styled text
     * still matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theDealsListShowsTheFeed() {
        ActMain hub = Robolectric.buildActivity(ActMain.class, launch()).setup().get();
        settle();
        View row = withText(hub.findViewById(R.id.drawer_layout), "Deals");
        // Climbs from the label to its nearest ancestor with a click listener, since the label
        // itself may not take clicks. A missing label leaves row null, and this line then throws.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ActDealsSideMenu deals = Robolectric.buildActivity(ActDealsSideMenu.class, nextStarted(hub)).setup().get();
        settle();

        assertNotNull(withText(deals.getWindow().getDecorView(), "Local"));
        assertNotNull(withText(deals.getWindow().getDecorView(), "Travel"));
        RecyclerView local = deals.findViewById(R.id.venue_list);
        assertTrue(texts(local.getChildAt(0)).contains("Afternoon tea for two"));
        local.getChildAt(0).performClick();
        // Clicking the first deal should start a VIEW intent with the custom-tabs session extra,
        // pointed at that deal's page.
        Intent tab = shadowOf(deals).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(Uri.parse("https://deals.jalritix.example/d-101"), tab.getData());
    }

    @Test
    public void aDealIsChargedInItsOwnCurrency() {
        launch();
        // as the deal page opens its purchase summary, for a deal priced in euros
        Intent summary = new Intent(RuntimeEnvironment.getApplication(), ActDealSummary.class)
                .putExtra("Title", "Afternoon tea for two").putExtra("OfferID", 101).putExtra("Price", 12.5).putExtra("Currency", "\u20ac");
        ActDealSummary deal = Robolectric.buildActivity(ActDealSummary.class, summary).setup().get();
        ((EditText) deal.findViewById(R.id.ActDealSummary_edit_quantity)).setText("2");
        deal.findViewById(R.id.ActDealSummary_btn_buy).performClick();

        Intent checkout = shadowOf(deal).getNextStartedActivity();
        // Expected amount is 12.5 × 2 = 25.0, within 0.001. A missing extra falls back to 0 and
        // fails.
        assertEquals(25.0, checkout.getDoubleExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", 0), 0.001);
        // The currency symbol passed in must reach checkout as the code "EUR".
        assertEquals("EUR", checkout.getStringExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE"));
    }
}
