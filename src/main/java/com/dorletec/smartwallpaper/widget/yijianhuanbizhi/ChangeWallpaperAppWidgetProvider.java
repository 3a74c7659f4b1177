package com.dorletec.smartwallpaper.widget.yijianhuanbizhi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorletec.smartwallpaper.R;

/**
 * The one-tap home screen widget: a tap on its image starts ChangeWallpaperService.
 */
public class ChangeWallpaperAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, ChangeWallpaperService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.yijianhuanbizhi_widget_layout);
		views.setOnClickPendingIntent(R.id.image1, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
