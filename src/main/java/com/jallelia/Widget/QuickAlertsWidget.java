/*
 * Widget provider that, on each update, gives every placed instance the same layout, whose root
 * opens WidgetActivity when tapped.
 */
package com.jallelia.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jallelia.R;

/** Home-screen widget whose tap opens the quick alerts of WidgetActivity. */
public class QuickAlertsWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One PendingIntent serves all instances. FLAG_IMMUTABLE is required on recent Android
        // versions, and FLAG_UPDATE_CURRENT refreshes a matching pending intent that already
        // exists.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, WidgetActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quick_alerts);
            views.setOnClickPendingIntent(R.id.widget_root, open);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
