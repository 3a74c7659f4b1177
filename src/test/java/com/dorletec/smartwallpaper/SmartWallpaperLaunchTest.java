package com.dorletec.smartwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: the manifest's launch intent opens the splash, which after 1500 ms shows the main
 * screen with its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWallpaperLaunchTest {

	@Test
	public void launchShowsSplashThenMainScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dorletec.smartwallpaper");
		SmartWallpaperSplash splash = Robolectric.buildActivity(SmartWallpaperSplash.class, launch).setup().get();

		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SmartWallpaperActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SmartWallpaperActivity main = Robolectric.buildActivity(SmartWallpaperActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		TextView[] tabs = { (TextView) main.findViewById(R.id.tab_change_text),
				(TextView) main.findViewById(R.id.tab_album_text), (TextView) main.findViewById(R.id.tab_setting_text) };
		System.out.println("On screen: " + main.getClass().getSimpleName());
		for (TextView tab : tabs) {
			System.out.println("Tab: " + tab.getText());
			assertTrue(tab.getText().length() > 0);
		}
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
