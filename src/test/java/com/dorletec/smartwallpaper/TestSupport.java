package com.dorletec.smartwallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dorletec.smartwallpaper.album.AlbumFolderListAdapter;
import com.dorletec.smartwallpaper.album.AlbumFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Shared test setup. Robolectric keeps the app's static fields between tests, so each test starts
 * from a mounted, empty album folder and fresh singletons.
 */
public class TestSupport {

	public static void reset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SmartUtils.delete(new File(SmartUtils.IMAGE_SAVE_PATH));
		setStatic(SmartDBHelper.class, "dbHelper", null);
		setStatic(SocailShareUtil.class, "fInstance", null);
		setStatic(SocailShareWallpaperUtil.class, "fInstance", null);
		SetWallpaperTask.isSetting = false;
		SmartWallpaperActivity.back = 0;
		AlbumFragment.MAX_FOLDER_ID = 0;
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static SmartWallpaperActivity startMain() {
		SmartWallpaperActivity main = Robolectric.buildActivity(SmartWallpaperActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** An album folder with 40x30 images (other names get text), selected or not. */
	public static File album(String name, boolean selected, String... files) throws Exception {
		File folder = new File(SmartUtils.IMAGE_SAVE_PATH, name);
		folder.mkdirs();
		for (String file : files) {
			FileOutputStream out = new FileOutputStream(new File(folder, file));
			if (file.endsWith("g")) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(
						file.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				out.write(1);
			}
			out.close();
		}
		RuntimeEnvironment.getApplication().getSharedPreferences(AlbumFolderListAdapter.class.getName(), Context.MODE_PRIVATE).edit()
				.putBoolean(folder.toString(), selected).commit();
		return folder;
	}

	/** The bitmap last set as the system wallpaper. */
	public static Bitmap wallpaper() {
		return Shadows.shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	/**
	 * Runs the main looper until the condition holds, for work that other threads post back.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		if (!condition.call()) {
			throw new AssertionError("condition not reached");
		}
	}

	/**
	 * Robolectric's WallpaperManager keeps the bitmap it is given but answers null to getDrawable.
	 * On a device the wallpaper is stored when set and read back by getDrawable, which is how the
	 * page shows it; this does the same with a copy (the app recycles its bitmap once set).
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperWithDrawable extends ShadowWallpaperManager {
		@Implementation
		@Override
		protected int setBitmap(Bitmap image, Rect visibleCropHint, boolean allowBackup, int which) {
			return super.setBitmap(image.copy(Bitmap.Config.ARGB_8888, false), visibleCropHint, allowBackup, which);
		}

		@Implementation
		protected Drawable getDrawable() {
			Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
			return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
		}

		@Resetter
		public static void reset() {
			ShadowWallpaperManager.reset();
		}
	}
}
