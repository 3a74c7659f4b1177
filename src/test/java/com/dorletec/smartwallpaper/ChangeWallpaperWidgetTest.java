package com.dorletec.smartwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.dorletec.smartwallpaper.widget.yijianhuanbizhi.ChangeWallpaperAppWidgetProvider;
import com.dorletec.smartwallpaper.widget.yijianhuanbizhi.ChangeWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The one-tap home screen widget: its tap starts ChangeWallpaperService, which cycles the loading
 * frames until SmartWallpaperService's change ends or is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChangeWallpaperWidgetTest.ShadowProviderUpdate.class)
public class ChangeWallpaperWidgetTest {

	/**
	 * Robolectric drops updates sent to a provider; a home screen gives them to its widgets.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowProviderUpdate extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void tapCyclesLoadingFramesUntilTheChangeEndsOrIsCancelled() throws Exception {
		ComponentName provider = new ComponentName(app, ChangeWallpaperAppWidgetProvider.class);
		assertEquals(R.xml.yijianhuanbizhi_appwidget_info, app.getPackageManager()
				.getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData.getInt("android.appwidget.provider"));
		widgets.bindAppWidgetId(1, provider);
		widgets.bindAppWidgetId(2, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1, 2 }));
		ShadowLooper.idleMainLooper();
		assertNotNull(widgets.getViewFor(1).findViewById(R.id.image1));
		image(2).performClick();
		Intent tap = shadowOf(app).getNextStartedService();
		assertEquals(ChangeWallpaperService.class.getName(), tap.getComponent().getClassName());

		TestSupport.album("0", true, "0.png");
		ServiceController<ChangeWallpaperService> widgetService = Robolectric
				.buildService(ChangeWallpaperService.class, tap).create().startCommand(0, 1);
		int[] loading = { R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
				R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7, R.drawable.loading_8 };
		ShadowLooper.idleMainLooper();
		for (int i = 1; i <= 8; i++) {
			assertEquals(loading[i % 8], frame());
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		runRequestedChange();
		TestSupport.waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null
				&& !SetWallpaperTask.isSetting);
		assertStopped();

		SmartUtils.delete(new File(SmartUtils.IMAGE_SAVE_PATH));
		widgetService.startCommand(0, 2);
		ShadowLooper.idleMainLooper();
		int restarted = frame();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertNotEquals(restarted, frame());
		runRequestedChange();
		TestSupport.waitFor(() -> app.getString(R.string.handler_cancel).equals(ShadowToast.getTextOfLatestToast()));
		assertStopped();
	}

	private ImageView image(int widgetId) {
		return (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.image1);
	}

	private int frame() {
		int frame = shadowOf(image(1).getDrawable()).getCreatedFromResId();
		assertEquals(frame, shadowOf(image(2).getDrawable()).getCreatedFromResId());
		return frame;
	}

	private void runRequestedChange() throws Exception {
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent change = shadowOf(app).getNextStartedService();
		assertEquals(SmartWallpaperService.class.getName(), change.getComponent().getClassName());
		assertEquals("set_wallpaper", change.getAction());
		assertEquals("value_smart_wallpaper", change.getStringExtra("key_set_wallpaper_type"));
		Robolectric.buildService(SmartWallpaperService.class, change).create().startCommand(0, 1);
	}

	private void assertStopped() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		int last = frame();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(last, frame());
	}
}
