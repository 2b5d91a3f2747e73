package com.jalritix.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jalritix.android.ActLoadOfferLink;
import com.jalritix.android.R;
import com.jalritix.android.general.L;

/**
 * Home-screen widget of featured offers: the stack is filled by StackWidgetService, and a tap on
 * an item opens ActLoadOfferLink with the item's fill-in intent (the offer link).
 */
public class StackWidgetProvider extends AppWidgetProvider {

    private static final String LOGTAG = "StackWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            L.d(LOGTAG, "onUpdate", "Widget: " + appWidgetId);

            // The service intent carries the widget id in its data, so each widget gets its own
            // factory.
            Intent serviceIntent = new Intent(context, StackWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stackwidget);
            views.setRemoteAdapter(R.id.stack_view, serviceIntent);
            views.setEmptyView(R.id.stack_view, R.id.empty_view);

            // Template of the item taps: each item's fill-in intent adds the offer link (data)
            // and its flags, so the template must stay mutable.
            Intent linkIntent = new Intent(context, ActLoadOfferLink.class);
            PendingIntent template = PendingIntent.getActivity(context, appWidgetId, linkIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.stack_view, template);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Asks the factories for fresh offers on every update.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
