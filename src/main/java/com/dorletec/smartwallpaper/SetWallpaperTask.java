/*
 * Picks one image from the folders the user has selected and sets it as the wallpaper, reporting
 * progress through the callback. run drives the work: getImages collects the .png and .jpg files
 * in each subfolder of the image save path that is flagged true in the preferences named after
 * AlbumFolderListAdapter. The list overload of setWallpaper then chooses an index, either the
 * image after the last saved path or a random one. The single-path overload decodes and applies
 * that image, and the chosen path is stored under "currentWallpaper" for the next run. The screen
 * size is read once, in the constructor.
 */
package com.dorletec.smartwallpaper;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.dorletec.smartwallpaper.album.AlbumFolderListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SetWallpaperTask implements Runnable {

	Context context;
	/**
	 * Called in a fixed order: startGetImages first, then either setCancel alone, or startSet
	 * followed by endSet.
	 */
	SmartWallpaperCallback callback;

	/**
	 * Shared by every instance: it is true from the start of run until either of its two branches
	 * ends.
	 */
	public static boolean isSetting = false;
	/**
	 * Broadcast only after a wallpaper was applied.
	 */
	public static final String ACTION_SETWALLPAPER = "com.dorletec.smartwallpaper.SetWallpaperTask.setWallpaper";

	/**
	 * Screen size in pixels, fixed at construction. It is only used in single-screen mode, to crop
	 * the image.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * The NewApi warning is silenced for getRealSize, which the SDK check below keeps off older
	 * devices.
	 */
	@SuppressLint("NewApi")
	public SetWallpaperTask(Context context, SmartWallpaperCallback callback) {
		super();
		this.context = context;
		this.callback = callback;

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		// getRealSize exists from API 17 and is not reduced by system decorations; older devices
		// use getWidth/getHeight instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point size = new Point();
			display.getRealSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	public interface SmartWallpaperCallback {
		public void startGetImages();

		public void setCancel();

		public void startSet();

		public void endSet();
	}

	@Override
	public void run() {
		isSetting = true;
		callback.startGetImages();
		ArrayList<String> imagePathList = getImages();
		// An empty list means no folder is selected or no selected folder holds an image. The task
		// cancels and startSet is never called.
		if (imagePathList.size() == 0) {
			callback.setCancel();
			isSetting = false;
		} else {
			callback.startSet();
			// False when the image can't be decoded or the wallpaper manager throws.
			Boolean isSet = setWallpaper(context, imagePathList);
			callback.endSet();
			// endSet has already fired on both outcomes, so listeners are told the work ended even
			// if nothing changed.
			if (isSet) {
				Intent intent = new Intent();
				intent.setAction(ACTION_SETWALLPAPER);
				context.sendBroadcast(intent);
			}
			isSetting = false;
		}
	}

	private ArrayList<String> getImages() {
		ArrayList<String> imagePathList = new ArrayList<String>();
		imagePathList.clear();
		File dirFile = new File(SmartUtils.IMAGE_SAVE_PATH);
		if (dirFile.exists()) {
			File[] diresFiles = dirFile.listFiles();
			// listFiles gives null for a folder that can't be read: no image is found there.
			if (diresFiles == null) {
				return imagePathList;
			}
			for (File folderFile : diresFiles) {
				String folderPath = folderFile.toString();

				// Folder flags are keyed by the folder's full path and default to false, so a
				// folder that was never toggled is skipped.
				SharedPreferences selectPrePreferences = context
						.getSharedPreferences(
								AlbumFolderListAdapter.class.getName(),
								Context.MODE_PRIVATE);

				// The isDirectory check skips plain files in the root, even if a flag with their
				// path exists.
				if (selectPrePreferences.getBoolean(folderPath, false)
						&& folderFile.isDirectory()) {
					File[] folderFiles = folderFile.listFiles();
					if (folderFiles == null) {
						continue;
					}
					for (File imageFile : folderFiles) {
						String imagePath = imageFile.toString();
						// The match is case-sensitive, so "a.JPG" is not collected. List order
						// follows listFiles, which the File API does not promise to sort.
						if (imagePath.endsWith(".png")
								|| imagePath.endsWith(".jpg")) {
							imagePathList.add(imagePath);
						}
					}
				}
			}
		}
		return imagePathList;
	}

	/**
	 * 设置壁纸，设置失败时返回false
	 * 
	 * @param context
	 *            上下文
	 * @param imgPath
	 *            图片路径
	 */
	private Boolean setWallpaper(Context context, String imgPath) {
		Bitmap bit = null;
		SharedPreferences perfance = context.getSharedPreferences(
				SettingFragment.class.getName(), Context.MODE_PRIVATE);
		// Defaults to multi-screen, the same default the settings screen shows.
		boolean isMultiScreen = perfance.getBoolean(
				SettingFragment.SETTING_IS_MULTISCREEN, true);
		WallpaperManager wallPaperManger = WallpaperManager.getInstance(context);
		try {
			if (isMultiScreen) {
				bit = BitmapFactory.decodeFile(imgPath);
			} else {
				Bitmap source = BitmapFactory.decodeFile(imgPath);
				// extractThumbnail scales and centre-crops the image to exactly the screen size.
				// For example, a 4000x3000 photo on a 1080x1920 screen becomes a 1080x1920 slice
				// from its middle.
				bit = ThumbnailUtils.extractThumbnail(source, screenWidth,
						screenHeight);

				// Asks for a wallpaper area of exactly one screen to match the cropped bitmap.
				// Multi-screen mode leaves the desired dimensions as they are.
				wallPaperManger.suggestDesiredDimensions(screenWidth, screenHeight);

			}
			// A file that can't be decoded gives no bitmap, and the wallpaper is kept.
			if (bit == null) {
				return false;
			}

			wallPaperManger.setBitmap(bit);
		} catch (IOException e) {
			// The isRecycled check lets the finally block run after this without recycling twice.
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
			e.printStackTrace();
			return false;
		} finally {
			// The decoded bitmap is only needed for setBitmap, so it is freed on every exit.
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
		}
		return true;
	}

	/**
	 * 更换壁纸，设置失败时返回false
	 * 
	 * @param context
	 * @param imagePathList
	 */
	private Boolean setWallpaper(Context context, ArrayList<String> imagePathList) {
		SharedPreferences settingPreference = context.getSharedPreferences(
				SettingFragment.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences currentPreferences = context
				.getSharedPreferences(SetWallpaperTask.class.getName(),
						Context.MODE_PRIVATE);
		boolean isRandom = settingPreference.getBoolean(
				SettingFragment.SETTING_IS_RANDOM, false);
		// The "null" text default matches no real path. With nothing saved, index stays 0 and
		// rotation starts at the first image.
		String currentWallapaper = currentPreferences.getString(
				"currentWallpaper", "null");
		int index = 0;
		if (!isRandom) {
			// Worked example with list [a, b, c]: saved b gives index 2 (c). Saved c gives 3,
			// which wraps to 0 (a). A saved path no longer in the list also gives 0.
			for (int idx = 0; idx < imagePathList.size(); idx++) {
				String path = imagePathList.get(idx);
				if (currentWallapaper.equals(path)) {
					index = idx + 1;
					break;
				}
			}
			if (index > imagePathList.size() - 1) {
				index = 0;
			}
		} else {
			Random rd = new Random();
			// nextInt gives 0 to size-1. The list is non-empty here because run checks it, and the
			// same image can be picked twice in a row.
			index = rd.nextInt(imagePathList.size());
		}
		Boolean isSet = setWallpaper(context, imagePathList.get(index));
		// The path is saved even when setting failed, so the next sequential run moves past a file
		// that can't be decoded.
		saveCurrentWallpaperPath(imagePathList.get(index));
		return isSet;
	}

	private void saveCurrentWallpaperPath(String imagePath) {
		String perferenceName = SetWallpaperTask.class.getName();
		SharedPreferences preferences = context.getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("currentWallpaper", imagePath);
		// commit writes synchronously, so the path is stored before the next run reads it.
		editor.commit();
	}
}
