package com.dorletec.smartwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: the manifest's launch intent opens the splash, which after 1500 ms shows the main
 * screen with its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWallpaperLaunchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void launchShowsSplashThenMainScreen() {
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

	@Test
	public void tabsOpenTheChangeAlbumAndSettingsPages() throws Exception {
		final SmartWallpaperActivity main = TestSupport.startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		int[][] pages = { { R.id.tab_change_text, R.id.smart_changer, R.id.shake_changer, R.id.unlock_changer, R.id.shedule_lv },
				{ R.id.tab_album_text, R.id.album_select_listview, R.id.album_add_button },
				{ R.id.tab_setting_text, R.id.setting_multiscreen_rel, R.id.setting_singlescreen_rel,
						R.id.setting_order_rel, R.id.setting_random_rel } };
		for (int i = 2; i >= 0; i--) {
			main.findViewById(pages[i][0]).performClick();
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			assertEquals(i, pager.getCurrentItem());
			for (int j = 1; j < pages[i].length; j++) {
				assertTrue(main.findViewById(pages[i][j]).isShown());
			}
		}
		main.findViewById(R.id.tab_album_text).performClick();
		TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView albums = (ListView) main.findViewById(R.id.album_select_listview);
				return albums.getAdapter().getCount() == 2;
			}
		});
	}
}
