package com.dorletec.smartwallpaper;

import static com.dorletec.smartwallpaper.TestSupport.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.smartwallpaper.album.ExamineFolderActivity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The settings page, the side menu with its shares, feedback and update, back to exit and the
 * tab indicator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WallpaperWithDrawable.class)
public class SettingsMenuTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void settingsTapsMoveTheMarkSaveAndCutTheWallpaperToTheScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("album_fragment_first_start", false).commit();
		SmartWallpaperActivity main = TestSupport.startMain();
		View page = openSettings(main);
		assertMarks(page, R.id.setting_multiscreen_sign, R.id.setting_singlescreen_sign);
		assertMarks(page, R.id.setting_order_sign, R.id.setting_random_sign);
		page.findViewById(R.id.setting_singlescreen_rel).performClick();
		page.findViewById(R.id.setting_random_rel).performClick();
		assertMarks(page, R.id.setting_singlescreen_sign, R.id.setting_multiscreen_sign);
		assertMarks(page, R.id.setting_random_sign, R.id.setting_order_sign);

		page = openSettings(TestSupport.startMain());
		assertMarks(page, R.id.setting_singlescreen_sign, R.id.setting_multiscreen_sign);
		assertMarks(page, R.id.setting_random_sign, R.id.setting_order_sign);

		File folder = TestSupport.album("7", true, "0.png");
		Intent change = new Intent(app, SmartWallpaperService.class).setAction("set_wallpaper")
				.putExtra("key_set_wallpaper_type", "value_smart_wallpaper");
		Robolectric.buildService(SmartWallpaperService.class, change).create().startCommand(0, 1);
		TestSupport.waitFor(() -> wallpaper() != null && !SetWallpaperTask.isSetting);
		assertEquals(320, wallpaper().getWidth());
		assertEquals(470, wallpaper().getHeight());

		ShadowWallpaperManager.reset();
		Intent examine = new Intent(app, ExamineFolderActivity.class).putExtra("title", "7")
				.putExtra("folderpath", folder.toString());
		ExamineFolderActivity activity = Robolectric.buildActivity(ExamineFolderActivity.class, examine).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.activity_examine_gridview);
		grid.performItemClick(null, 0, 0);
		activity.findViewById(R.id.examine_detail_commit_button).performClick();
		TestSupport.waitFor(() -> app.getString(R.string.handler_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(320, wallpaper().getWidth());
		assertEquals(470, wallpaper().getHeight());

		page.findViewById(R.id.setting_multiscreen_rel).performClick();
		page.findViewById(R.id.setting_order_rel).performClick();
		assertMarks(page, R.id.setting_multiscreen_sign, R.id.setting_singlescreen_sign);
		assertMarks(page, R.id.setting_order_sign, R.id.setting_random_sign);
		assertTrue(prefs(SettingFragment.class).getBoolean(SettingFragment.SETTING_IS_MULTISCREEN, false));
		assertFalse(prefs(SettingFragment.class).getBoolean(SettingFragment.SETTING_IS_RANDOM, true));
	}

	@Test
	public void sideMenuOpensShowsVersionSharesThroughChooserAndAnswersFeedbackAndUpdate() throws Exception {
		SmartWallpaperActivity main = TestSupport.startMain();
		View menu = (View) main.findViewById(R.id.slide_share_wallpaper_mark).getParent();
		View arrow = main.findViewById(R.id.smart_title_expand_img);
		arrow.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		arrow.performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals("1.0", ((TextView) main.findViewById(R.id.current_version)).getText().toString());

		assertChooser(main, R.id.slide_share_software_mark, R.string.share_software_content);
		assertChooser(main, R.id.slide_share_wallpaper_mark, R.string.share_wallpaper_content);

		main.findViewById(R.id.slide_feedback_mark).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Feedback service stand-in"));
		main.findViewById(R.id.slide_update_mark).performClick();
		assertEquals(app.getString(R.string.slider_update_no_new_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chineseSharesGoToTheSocialPanelWithIconOrWallpaper() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			SmartWallpaperActivity main = TestSupport.startMain();
			Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
			List<Bitmap> images = shareInChina(main, R.id.slide_share_software_mark, R.string.share_software_content,
					SocailShareUtil.getIntance(main).getController());
			assertTrue(icon.sameAs(images.get(0)));

			Bitmap current = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
			WallpaperManager.getInstance(app).setBitmap(current);
			images = shareInChina(main, R.id.slide_share_wallpaper_mark, R.string.share_wallpaper_content,
					SocailShareWallpaperUtil.getIntance(main).getController());
			assertEquals(1, images.size());
			assertTrue(current.sameAs(images.get(0)));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void backTwiceClosesTheMainScreen() {
		SmartWallpaperActivity main = TestSupport.startMain();
		pressBack(main);
		assertEquals(app.getString(R.string.return_app_one), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backCountStartsAgainAfterATapOrAPageResuming() throws Exception {
		SmartWallpaperActivity main = TestSupport.startMain();
		openSettings(main);
		pressBack(main);
		main.findViewById(R.id.tab_setting_text).performClick();
		pressBack(main);
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		for (int i = 0; i < 3; i++) {
			Fragment page = main.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			page.onResume();
			pressBack(main);
			assertFalse(main.isFinishing());
		}
		assertEquals(5, ShadowToast.shownToastCount());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateToastShowsOncePerRequest() throws Exception {
		SmartWallpaperActivity main = TestSupport.startMain();
		main.findViewById(R.id.slide_update_mark).performClick();
		UmengUpdateAgent.update(main);
		assertEquals(1, ShadowToast.shownToastCount());
		main.findViewById(R.id.slide_update_mark).performClick();
		assertEquals(2, ShadowToast.shownToastCount());

		Field request = SmartWallpaperActivity.class.getDeclaredField("forceUpdate");
		request.setAccessible(true);
		request.setBoolean(main, true);
		UmengUpdateListener listener = (UmengUpdateListener) field(null, UmengUpdateAgent.class, "listener");
		listener.onUpdateReturned(3, null);
		listener.onUpdateReturned(3, null);
		listener.onUpdateReturned(1, null);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.slider_update_time_out), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabIndicatorIsOneTabWideAndSlidesBetweenTabOffsets() {
		SmartWallpaperActivity main = TestSupport.startMain();
		assertEquals(106, main.findViewById(R.id.tab_line).getLayoutParams().width);
		assertSlide(main, R.id.tab_album_text, 0, 106);
		assertSlide(main, R.id.tab_setting_text, 106, 212);
		assertSlide(main, R.id.tab_change_text, 212, 0);
		assertSlide(main, R.id.tab_setting_text, 0, 212);
		assertSlide(main, R.id.tab_album_text, 212, 106);
		assertSlide(main, R.id.tab_change_text, 106, 0);
	}

	private View openSettings(SmartWallpaperActivity main) {
		main.findViewById(R.id.tab_setting_text).performClick();
		ShadowLooper.idleMainLooper();
		return (View) main.findViewById(R.id.setting_multiscreen_rel).getParent();
	}

	private void assertMarks(View page, int selectedId, int unselectedId) {
		assertEquals(R.drawable.setting_type_selected, drawableOf(page, selectedId));
		assertEquals(R.drawable.setting_type_unselected, drawableOf(page, unselectedId));
	}

	private int drawableOf(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private SharedPreferences prefs(Class<?> owner) {
		return app.getSharedPreferences(owner.getName(), Context.MODE_PRIVATE);
	}

	private void assertChooser(SmartWallpaperActivity main, int itemId, int textId) {
		main.findViewById(itemId).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(textId), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private List<Bitmap> shareInChina(SmartWallpaperActivity main, int itemId, int textId, UMSocialService controller)
			throws Exception {
		List<?> media = (List<?>) field(controller, UMSocialService.class, "media");
		media.clear();
		UMSsoHandler.getPlatforms().clear();
		main.findViewById(itemId).performClick();
		AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		assertEquals(app.getString(textId), shadowOf(panel).getTitle().toString());
		HashSet<String> shown = new HashSet<String>();
		for (CharSequence item : shadowOf(panel).getItems()) {
			shown.add(item.toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE")), shown);
		panel.dismiss();
		List<Bitmap> images = new ArrayList<Bitmap>();
		for (Object item : media) {
			if (item instanceof UMImage) {
				images.add((Bitmap) field(item, UMImage.class, "bitmap"));
			}
		}
		return images;
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private void pressBack(SmartWallpaperActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void assertSlide(SmartWallpaperActivity main, int tabId, float from, float to) {
		main.findViewById(tabId).performClick();
		Animation slide = main.findViewById(R.id.tab_line).getAnimation();
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		assertEquals(from, translationAt(slide, 0), 0.01f);
		assertEquals(to, translationAt(slide, 300), 0.01f);
	}

	private float translationAt(Animation animation, long time) {
		Transformation transformation = new Transformation();
		animation.getTransformation(time, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}
}
