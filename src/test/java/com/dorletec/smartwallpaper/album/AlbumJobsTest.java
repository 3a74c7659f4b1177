/*
 * Robolectric tests that drive the album page of the main activity by clicks, and check the
 * folders under SmartUtils.IMAGE_SAVE_PATH, the preferences the album list and tag row write, and
 * the picker and examine activities the page starts. setUp calls TestSupport.reset before each
 * test. Most tests then call openAlbumPage, which fills the fields controller, main and list that
 * the helpers read. startPicker stores the started intent in requested and the picker's controller
 * in picker, so saveFolders and the recreate calls work only after it has run. Source images are
 * real PNG or JPEG files made by writeImage, and saved copies are compared byte for byte with a
 * JPEG re-encode at an expected quality.
 */
package com.dorletec.smartwallpaper.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SmartUtils;
import com.dorletec.smartwallpaper.SmartWallpaperActivity;
import com.dorletec.smartwallpaper.TestSupport;
import com.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The album page's jobs, each driven from AlbumFragment on the main screen and the activities it
 * opens, then the rules they rest on. Images on the "device" are files written under external
 * storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

	/**
	 * Folder "0" under the save path. The tests treat it as the Scenery album: after a first start
	 * its files match the scenerys string array, and it is the first target album.
	 */
	private static final String SCENERY = SmartUtils.IMAGE_SAVE_PATH + "0";

	/**
	 * Kept so a test can take the main activity through pause, stop and destroy itself.
	 */
	private ActivityController<SmartWallpaperActivity> controller;
	private SmartWallpaperActivity main;
	/**
	 * The album list. Its adapter items are FolderData, which count and row read.
	 */
	private ListView list;
	/**
	 * The intent the last startPicker call captured. saveFolders hands it back with the result so
	 * the main screen can match the result to its request.
	 */
	private Intent requested;
	/**
	 * Controller of the last picker started, so a test can recreate it the way a screen turn does.
	 */
	private ActivityController<ShowImagesActivity> picker;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void firstStartMakesDefaultAlbumsAndMarkToggles() throws Exception {
		// Three Scenery and three Beauty images means the default albums have been written and
		// scanned.
		openAlbumPage(3);
		String[] scenery = app().getResources().getStringArray(R.array.scenerys);
		assertFiles(SCENERY, scenery);
		assertFiles(SmartUtils.IMAGE_SAVE_PATH + "1", app().getResources().getStringArray(R.array.beautys));
		// The first default scenery file equals the raw drawable byte for byte, so it is copied
		// and not re-encoded.
		assertArrayEquals(readRaw(R.drawable.default_scenery_01), read(new File(SCENERY, scenery[0])));
		assertEquals(SCENERY, targetAlbum());
		assertEquals(R.drawable.folder_selected, resId(row("Beauty"), R.id.folder_select_iv));
		View row = row("Scenery");
		assertEquals(R.drawable.folder_selected, resId(row, R.id.folder_select_iv));
		ImageView first = (ImageView) row.findViewById(R.id.folder_show_iv);
		// The row's thumbnail arrives later, so this polls until the drawable is taller than it is
		// wide.
		TestSupport.waitFor(() -> first.getDrawable().getIntrinsicHeight() > first.getDrawable().getIntrinsicWidth());

		row.findViewById(R.id.folder_select_rel).performClick();
		assertEquals(R.drawable.folder_unselected, resId(row, R.id.folder_select_iv));
		// The default of true makes this pass only when false was actually stored under the
		// folder's path.
		assertFalse(prefs(AlbumFolderListAdapter.class).getBoolean(SCENERY, true));
		row.findViewById(R.id.folder_select_rel).performClick();
		// The opposite default, false, makes this pass only when true was written back.
		assertTrue(prefs(AlbumFolderListAdapter.class).getBoolean(SCENERY, false));
	}

	@Test
	public void createAlbumAddsNumberedFolderButNotForEmptyName() throws Exception {
		openAlbumPage(3);
		// An empty name must make no folder. Folder "2" exists and "3" does not, so only "Trips"
		// took a number.
		createAlbum("");
		createAlbum("Trips");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		idle();
		// Captions read "name( count )" with spaces inside the brackets.
		assertEquals("Trips( 0 )", text(row("Trips")));
		assertTrue(new File(SmartUtils.IMAGE_SAVE_PATH + "2").isDirectory());
		assertFalse(new File(SmartUtils.IMAGE_SAVE_PATH + "3").exists());
		// An album with no images polls until its row shows the ic_empty drawable.
		TestSupport.waitFor(() -> resId(row("Trips"), R.id.folder_show_iv) == R.drawable.ic_empty);

		// The main screen is left while an album is being made: no refresh reaches the page.
		click(R.id.album_add_button);
		click(R.id.add_create_album_rel);
		((EditText) main.findViewById(R.id.create_album_edittext)).setText("Later");
		main.findViewById(R.id.create_album_commit_rel).performClick();
		// The pause lets the commit's work begin before the activity is torn down. Folder "3" must
		// still appear after the teardown.
		Thread.sleep(300);
		controller.pause().stop().destroy();
		idle();
		assertTrue(new File(SmartUtils.IMAGE_SAVE_PATH + "3").isDirectory());
	}

	@Test
	public void selectShowsTagsAndTapMakesTarget() throws Exception {
		openAlbumPage(3);
		for (String name : new String[] { "C", "D", "E", "F" }) {
			// Four more albums make six rows in all, enough to make the tag row wider than the
			// screen.
			createAlbum(name);
		}
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
		click(R.id.album_add_button);
		click(R.id.add_select_rel);
		ViewGroup tags = (ViewGroup) main.findViewById(R.id.add_select_linear);
		assertEquals(View.VISIBLE, tags.getVisibility());
		// One tag per album, in the list's order.
		assertEquals(6, tags.getChildCount());
		// Scenery is marked because it is the target album a first start leaves.
		assertEquals(R.drawable.album_add_item_selected_bg, tagBackground(tags, "Scenery"));
		assertEquals(R.drawable.album_add_item_unselected_bg, tagBackground(tags, "Beauty"));

		// Tapping a tag both retargets and swaps the two backgrounds, so only one tag is marked at
		// a time.
		tag(tags, "Beauty").performClick();
		idle();
		assertEquals(SmartUtils.IMAGE_SAVE_PATH + "1", targetAlbum());
		assertEquals(R.drawable.album_add_item_selected_bg, tagBackground(tags, "Beauty"));
		assertEquals(R.drawable.album_add_item_unselected_bg, tagBackground(tags, "Scenery"));

		// The row is wider than the screen; scrolled to its end, the last tag shows whole on the page.
		((HorizontalScrollView) tags.getParent()).scrollTo(tags.getWidth(), 0);
		idle();
		View last = tags.getChildAt(5);
		int[] at = new int[2];
		int[] page = new int[2];
		last.getLocationOnScreen(at);
		list.getLocationOnScreen(page);
		// The tag's left edge and its right edge (left plus width) must both fall inside the
		// list's span on screen.
		assertTrue(at[0] >= page[0] && at[0] + last.getWidth() <= page[0] + list.getWidth());
		// Tapping the last tag, closing the overlay and reopening the menu shows that the choice
		// outlives the menu. Tag 5 matches list item 5, so tags follow the list's order.
		last.performClick();
		click(R.id.album_shadow_rel);
		click(R.id.album_add_button);
		click(R.id.add_select_rel);
		assertEquals(((FolderData) list.getAdapter().getItem(5)).getFolderPath(), targetAlbum());
		assertEquals(R.drawable.album_add_item_selected_bg, shadowOf(tags.getChildAt(5).getBackground()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addImageSavesTappedImageIntoTarget() throws Exception {
		// Camera gets three files, one of them undecodable, and Pictures gets one. The caption
		// "Camera(3)" shows that a .png file counts by its name alone.
		File a = writeImage("DCIM/Camera/a.png", 40, 30);
		writeImage("DCIM/Camera/b.jpg", 40, 30);
		Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/bad.png").toPath(), new byte[] { 1 });
		writeImage("Pictures/c.png", 40, 30);
		openAlbumPage(3);
		startPicker(R.id.image_detail_img_text, 102);
		// Turned, the picker shows one list again, and that list takes the keys.
		ShowImagesActivity show = picker.recreate().get();
		// The recreated picker loads again, so this waits for its progress overlay to hide.
		TestSupport.waitFor(() -> show.findViewById(R.id.show_progress_rel).getVisibility() == View.INVISIBLE);
		assertEquals(1, ((ViewGroup) show.findViewById(R.id.show_container)).getChildCount());
		GridView grid = grid(show);
		assertTrue(captions(grid).containsAll(Arrays.asList("Camera(3)", "Pictures(1)")));

		// Opening a folder cell turns the same grid into that folder's three images.
		openCell(grid, "Camera(3)");
		assertEquals(3, grid.getAdapter().getCount());
		// Back inside a folder returns to the folder cells instead of finishing the picker.
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(show.isFinishing());
		assertTrue(captions(grid).contains("Camera(3)"));

		openCell(grid, "Camera(3)");
		// Tapping an image finishes the picker and saves a copy into the target album, so Scenery
		// goes from 3 to 4.
		shadowOf(grid).performItemClick(imageIndex(grid, "a.png"));
		assertTrue(show.isFinishing());
		TestSupport.waitFor(() -> count("Scenery") == 4);
		// The copy keeps its .png name but holds JPEG data at quality 100.
		assertJpeg(new File(SCENERY, "a.png"), a, 100);

		// A picture that can't be decoded is not saved, and its save still ends with the notice.
		GridView again = grid(startPicker(R.id.image_detail_img_text, 102));
		openCell(again, "Camera(3)");
		shadowOf(again).performItemClick(imageIndex(again, "bad.png"));
		// Two save broadcasts in all: the one from the first save and this failed one.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> SaveImageTask.ACTION_SAVEIMAGE.equals(sent.getAction())).count() == 2);
		assertFalse(new File(SCENERY, "bad.png").exists());
	}

	@Test
	public void cropRotatesAndSavesCroppedImageCancelSavesNothing() throws Exception {
		// One 200 by 100 image alone in DCIM, so openCrop's "DCIM(1)" cell and index 0 are this
		// image.
		writeImage("DCIM/wide.png", 200, 100);
		openAlbumPage(3);
		ShowImagesActivity show = openCrop();
		// Cancel finishes the picker and writes nothing.
		clickIn(show, R.id.crop_cancel);
		assertTrue(show.isFinishing());
		assertFalse(new File(SCENERY, "wide.png").exists());

		show = openCrop();
		// Back from the crop view returns to the grid with no loading overlay, and tapping the
		// image opens the crop view again.
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.INVISIBLE, show.findViewById(R.id.show_progress_rel).getVisibility());
		shadowOf(grid(show)).performItemClick(imageIndex(grid(show), "wide.png"));
		idle();
		assertTrue(show.findViewById(R.id.crop_image).isShown());
		// Right adds 90 degrees and left subtracts 90, so 90 − 90 − 90 gives −90.
		clickIn(show, R.id.crop_rotate_toright);
		assertEquals(90, turned(show));
		clickIn(show, R.id.crop_rotate_toleft);
		clickIn(show, R.id.crop_rotate_toleft);
		assertEquals(-90, turned(show));
		show.findViewById(R.id.crop_commit).performClick();
		assertTrue(show.isFinishing());
		TestSupport.waitFor(() -> count("Scenery") == 4);
		File saved = new File(SCENERY, "wide.png");
		// 0xFF is the first byte of the JPEG start marker, so the saved file is JPEG whatever its
		// name.
		assertEquals((byte) 0xFF, read(saved)[0]);
		Bitmap cropped = BitmapFactory.decodeFile(saved.toString());
		// Turned by −90 degrees, the 200 by 100 image stands upright. A height under 200 shows
		// that a crop smaller than the whole was kept.
		assertTrue(cropped.getHeight() > cropped.getWidth());
		assertTrue(cropped.getHeight() < 200);

		// Turned while cropping, the picker starts again at its folders.
		openCrop();
		// Recreated while cropping, the picker shows its folder cells again.
		ShowImagesActivity turned = picker.recreate().get();
		TestSupport.waitFor(() -> turned.findViewById(R.id.show_progress_rel).getVisibility() == View.INVISIBLE);
		assertTrue(captions(grid(turned)).contains("DCIM(1)"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addFoldersSavesImagesOfToggledFolders() throws Exception {
		writeImage("DCIM/Camera/a.png", 40, 30);
		writeImage("DCIM/Camera/b.jpg", 40, 30);
		// Trip gets c.png and then bad.png, so its label counts 2.
		File c = writeImage("Pictures/Trip/c.png", 40, 30);
		// A picture that can't be decoded is left out, and the save still ends.
		Files.write(new File(c.getParentFile(), "bad.png").toPath(), new byte[] { 1 });
		writeImage("Download/d.png", 40, 30);
		openAlbumPage(3);
		ShowImagesActivity show = startPicker(R.id.add_folder_rel, 101);
		// The folder list labels read "name( n )" with spaces, unlike the grid captions "name(n)".
		toggle(show, "Camera( 2 )");
		toggle(show, "Trip( 2 )");
		toggle(show, "Download( 1 )");
		// A second toggle clears Download, so d.png is not saved.
		toggle(show, "Download( 1 )");
		saveFolders(show);
		// 3 defaults plus a, b and c make 6. bad.png is left out, and the save still finishes.
		TestSupport.waitFor(() -> count("Scenery") == 6);
		assertFiles(SCENERY, "a.png", "b.jpg", "c.png", "default_scenery_01.png", "default_scenery_02.png",
				"default_scenery_03.png");
		assertJpeg(new File(SCENERY, "c.png"), c, 100);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = TestSupport.WallpaperWithDrawable.class)
	public void examineAlbumDetailSetsWallpaperDeletesImageAndAlbum() throws Exception {
		// An absolute path writes straight into the Scenery folder, so openAlbumPage waits for 4
		// Scenery images.
		writeImage(SCENERY + "/mine.png", 120, 90);
		// Folder "2" holds only a text file. The test opens it as the album named Album.
		File notes = new File(SmartUtils.IMAGE_SAVE_PATH + "2/notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), new byte[] { 1 });
		openAlbumPage(4);
		// A file that is no picture sets nothing, and the set ends; in an emptied album delete
		// and set do nothing.
		ExamineFolderActivity other = examine("Album");
		openDetail(other, 0);
		// Setting a file that is no picture must still end the set, which the wait on isSetting
		// shows.
		clickIn(other, R.id.examine_detail_commit_button);
		TestSupport.waitFor(() -> !SetWallpaperTask.isSetting);
		clickIn(other, R.id.examine_detail_delete_button);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog deletes the file and empties the grid.
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !notes.exists() && ((GridView) other.findViewById(R.id.activity_examine_gridview)).getAdapter().getCount() == 0);
		clickIn(other, R.id.examine_detail_delete_button);
		// With nothing left, delete opens no new dialog: the latest is still the earlier one.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		clickIn(other, R.id.examine_detail_commit_button);
		// With nothing left, set starts no task.
		assertFalse(SetWallpaperTask.isSetting);

		ExamineFolderActivity examine = examine("Scenery");
		assertEquals("Scenery", ((TextView) examine.findViewById(R.id.examine_title)).getText().toString());
		GridView grid = (GridView) examine.findViewById(R.id.activity_examine_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		openDetail(examine, imageIndex(grid, "mine.png"));

		clickIn(examine, R.id.examine_detail_commit_button);
		// The wallpaper keeps mine.png's 120 by 90 size.
		assertEquals(90, wallpaper().getHeight());
		assertEquals(120, wallpaper().getWidth());

		clickIn(examine, R.id.examine_detail_delete_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pages and the grid change on the main thread only, each with its notice.
		ShadowLooper.runMainLooperOneTask();
		Thread.sleep(300);
		// The pager still counts 4 after one main-looper task and a pause, so the removal has not
		// yet reached it.
		assertEquals(4, ((ViewPager) examine.findViewById(R.id.examine_detail_viewpager)).getAdapter().getCount());
		// Calling refreshListView from the test thread leaves the grid at 4. The count reaches 3
		// only in the later wait.
		examine.refreshListView();
		Thread.sleep(300);
		assertEquals(4, grid.getAdapter().getCount());
		TestSupport.waitFor(() -> count("Scenery") == 3 && grid.getAdapter().getCount() == 3);
		assertFalse(new File(SCENERY, "mine.png").exists());

		clickIn(examine, R.id.examine_title_back_img);
		ExamineFolderActivity album = examine("Beauty");
		// Deleting from the title bar uses a view inside the activity instead of a dialog.
		clickIn(album, R.id.examine_title_delete_img);
		assertEquals(View.VISIBLE, album.findViewById(R.id.examine_dialog_rel).getVisibility());
		clickIn(album, R.id.examine_dialog_commit_text);
		assertTrue(album.isFinishing());
		// Commit finishes the activity and removes folder "1" with its files.
		assertFalse(new File(SmartUtils.IMAGE_SAVE_PATH + "1").exists());
		// The list drops to two rows and has no Beauty (count −1).
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && count("Beauty") == -1);
	}

	// --- the rules the jobs rest on ---

	@Test
	public void albumScanTakesNumberedFoldersAndNumbersOnFromHighest() throws Exception {
		// A numbered folder "7", an unnumbered "misc" and a loose file. Only folder 7 becomes an
		// album.
		writeImage(SmartUtils.IMAGE_SAVE_PATH + "7/x.png", 40, 30);
		writeImage(SmartUtils.IMAGE_SAVE_PATH + "misc/y.png", 40, 30);
		writeImage(SmartUtils.IMAGE_SAVE_PATH + "z.png", 40, 30);
		openAlbumPage(3);
		// Scenery, Beauty and folder 7 make 3. misc and z.png are ignored.
		assertEquals(3, list.getAdapter().getCount());
		// A folder that is not a default album is shown under the album_default_album string, here
		// with one image.
		assertEquals(1, count(app().getString(R.string.album_default_album)));
		createAlbum("Next");
		TestSupport.waitFor(() -> count("Next") == 0);
		// The next album takes 8, one above the highest number found, not the next free number.
		assertTrue(new File(SmartUtils.IMAGE_SAVE_PATH + "8").isDirectory());
	}

	@Test
	public void wideImagesAreSavedWithLowerQuality() throws Exception {
		int screenWidth = app().getResources().getDisplayMetrics().widthPixels;
		// Four screen widths wide against exactly one screen width. The pickers are expected to
		// save the first at JPEG quality 37 and the second at 100.
		File wide = writeImage("Wide/w.png", screenWidth * 4, 10);
		File narrow = writeImage("Wide/n.png", screenWidth, 10);
		openAlbumPage(3);
		ShowImagesActivity show = startPicker(R.id.image_detail_img_text, 102);
		openCell(grid(show), "Wide(2)");
		shadowOf(grid(show)).performItemClick(imageIndex(grid(show), "w.png"));
		TestSupport.waitFor(() -> count("Scenery") == 4);
		assertJpeg(new File(SCENERY, "w.png"), wide, 37);

		// Deleted so the folder save writes it anew. 3 + w.png + n.png makes 5.
		new File(SCENERY, "w.png").delete();
		show = startPicker(R.id.add_folder_rel, 101);
		toggle(show, "Wide( 2 )");
		saveFolders(show);
		TestSupport.waitFor(() -> count("Scenery") == 5);
		assertJpeg(new File(SCENERY, "w.png"), wide, 37);
		assertJpeg(new File(SCENERY, "n.png"), narrow, 100);
	}

	@Test
	public void deviceImagesAreGroupedByFolderLeavingOutFoldersWithoutImages() throws Exception {
		writeImage("DCIM/Camera/a.jpg", 40, 30);
		writeImage("DCIM/Camera/b.png", 40, 30);
		// A .gif is not counted, so Camera shows 2.
		writeImage("DCIM/Camera/c.gif", 40, 30);
		// Sub gets its own cell. DCIM, with no images directly in it, and Music, with only an mp3,
		// get none.
		writeImage("DCIM/Camera/Sub/d.png", 40, 30);
		new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
		Files.write(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3").toPath(), new byte[] { 1 });
		openAlbumPage(3);
		ShowImagesActivity show = startPicker(R.id.image_detail_img_text, 102);
		List<String> captions = captions(grid(show));
		assertTrue(captions.containsAll(Arrays.asList("Camera(2)", "Sub(1)")));
		for (String caption : captions) {
			assertFalse(caption, caption.startsWith("DCIM(") || caption.startsWith("Music("));
		}
		openCell(grid(show), "Camera(2)");
		assertEquals(2, grid(show).getAdapter().getCount());
		// imageIndex throws when the name is absent, so these two calls are assertions.
		imageIndex(grid(show), "a.jpg");
		imageIndex(grid(show), "b.png");
	}

	@Test
	public void withoutTargetAlbumNoPickerOpens() throws Exception {
		// Marks the first start as done, so no default albums are made and no target album is set.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("album_fragment_first_start", false).commit();
		main = TestSupport.startMain();
		click(R.id.tab_album_text);
		click(R.id.album_add_button);
		click(R.id.add_image_rel);
		for (int entry : new int[] { R.id.image_detail_img_text, R.id.image_detail_crop_text, R.id.add_folder_rel }) {
			// Cleared on each pass so each entry's toast is checked on its own.
			ShadowToast.reset();
			click(entry);
			assertEquals(app().getString(R.string.album_select_before), ShadowToast.getTextOfLatestToast());
			// None of the three entries starts an activity.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	// --- helpers ---

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private void openAlbumPage(int sceneryCount) throws Exception {
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(SmartWallpaperActivity.class).setup();
		main = controller.get();
		click(R.id.tab_album_text);
		list = (ListView) main.findViewById(R.id.album_select_listview);
		// Waits until the album scan has counted both albums before any test clicks.
		TestSupport.waitFor(() -> count("Scenery") == sceneryCount && count("Beauty") == 3);
		idle();
	}

	private static void idle() {
		// Runs main-looper work due within one second, so posted UI changes land.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void click(int id) {
		clickIn(main, id);
	}

	private static void clickIn(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after each click lets the posted work the click causes run.
		idle();
	}

	private void createAlbum(String name) {
		click(R.id.album_add_button);
		click(R.id.add_create_album_rel);
		((EditText) main.findViewById(R.id.create_album_edittext)).setText(name);
		click(R.id.create_album_commit_rel);
		// Closing the overlay leaves the menu shut, so the next call starts from the same state.
		click(R.id.album_shadow_rel);
	}

	/** The album's image count as the list holds it, or -1 when the list has no such album. */
	private int count(String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FolderData data = (FolderData) list.getAdapter().getItem(i);
			if (data.getFolderName().equals(name)) {
				return data.getCount();
			}
		}
		return -1;
	}

	private View row(String name) {
		// Only rows laid out on screen are searched. The "name(" prefix keeps "Trips" from
		// matching a row such as "Trips2".
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).startsWith(name + "(")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.folder_show_descripe_tv)).getText().toString();
	}

	private static int resId(View row, int id) {
		// The resource id Robolectric recorded when the drawable was made.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static android.content.SharedPreferences prefs(Class<?> owner) {
		// Each owner's preferences live in a file named after its class.
		return app().getSharedPreferences(owner.getName(), Context.MODE_PRIVATE);
	}

	private static String targetAlbum() {
		// "null" is returned when no album has been chosen.
		return prefs(SelectDetailLinearlayout.class).getString("album_select_item", "null");
	}

	private static View tag(ViewGroup tags, String name) {
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (((TextView) tags.getChildAt(i)).getText().toString().equals(name)) {
				return tags.getChildAt(i);
			}
		}
		throw new AssertionError("no tag " + name);
	}

	private static int tagBackground(ViewGroup tags, String name) {
		return shadowOf(tag(tags, name).getBackground()).getCreatedFromResId();
	}

	/** Opens the + menu, clicks the entry and starts the picker it asks for, once it shows the folders. */
	private ShowImagesActivity startPicker(int entry, int type) throws Exception {
		click(R.id.album_add_button);
		// 101 is the folder picker, a direct menu entry. The other types sit under the add-image
		// submenu.
		if (type != 101) {
			click(R.id.add_image_rel);
		}
		click(entry);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ShowImagesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(type, started.intent.getIntExtra("show_type", 0));
		requested = started.intent;
		picker = Robolectric.buildActivity(ShowImagesActivity.class, requested).setup();
		ShowImagesActivity show = picker.get();
		TestSupport.waitFor(() -> show.findViewById(R.id.show_progress_rel).getVisibility() == View.INVISIBLE);
		// Closes the main screen's overlay so later clicks start from a shut menu.
		click(R.id.album_shadow_rel);
		return show;
	}

	private static GridView grid(Activity show) {
		return (GridView) show.findViewById(R.id.show_images_gridview);
	}

	/** The captions the grid's cells show, by position. */
	private static List<String> captions(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView caption = (TextView) grid.getChildAt(i).findViewById(R.id.show_descripe_tv);
			// A hidden caption counts as "", so positions still line up with the grid's children.
			names.add(caption.getVisibility() == View.VISIBLE ? caption.getText().toString() : "");
		}
		return names;
	}

	private static void openCell(GridView grid, String caption) {
		assertTrue(caption, captions(grid).contains(caption));
		// The caption's index is used as the item position, which holds while the grid shows its
		// first cells.
		shadowOf(grid).performItemClick(captions(grid).indexOf(caption));
		idle();
	}

	private static int imageIndex(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matching on "/" plus the name keeps "a.png" from matching "xa.png".
			if (((ImageData) grid.getAdapter().getItem(i)).getImageFilepath().endsWith("/" + name)) {
				return i;
			}
		}
		throw new AssertionError("no image " + name);
	}

	private ShowImagesActivity openCrop() throws Exception {
		// Type 103 is the crop picker. Its only DCIM image opens in the crop view.
		ShowImagesActivity show = startPicker(R.id.image_detail_crop_text, 103);
		openCell(grid(show), "DCIM(1)");
		shadowOf(grid(show)).performItemClick(0);
		idle();
		assertTrue(show.findViewById(R.id.crop_image).isShown());
		return show;
	}

	private static int turned(Activity show) {
		// The crop view's saved state carries its rotation under DEGREES_ROTATED.
		return ((Bundle) ((CropImageView) show.findViewById(R.id.crop_image)).onSaveInstanceState()).getInt("DEGREES_ROTATED");
	}

	private static void toggle(Activity show, String label) {
		// Only rows laid out on screen can be toggled. A label off screen throws.
		ListView folders = (ListView) show.findViewById(R.id.show_folders_listvie);
		for (int i = 0; i < folders.getChildCount(); i++) {
			TextView text = (TextView) folders.getChildAt(i).findViewById(R.id.show_listview_text);
			if (text.getText().toString().equals(label)) {
				folders.getChildAt(i).findViewById(R.id.show_listview_select_image).performClick();
				return;
			}
		}
		throw new AssertionError("no folder " + label);
	}

	/** Commits the folder picker and hands its result back to the main screen, as Android does. */
	private void saveFolders(ShowImagesActivity show) throws Exception {
		clickIn(show, R.id.show_folder_commit_button);
		assertTrue(show.isFinishing());
		// Robolectric does not deliver a result by itself, so the finished picker's code and data
		// are handed to the main screen with the original request.
		shadowOf(main).receiveResult(requested, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		// The progress overlay shows as soon as the result arrives and hides once the save ends.
		assertEquals(View.VISIBLE, main.findViewById(R.id.album_progress_rel).getVisibility());
		TestSupport.waitFor(() -> main.findViewById(R.id.album_progress_rel).getVisibility() == View.GONE);
	}

	private ExamineFolderActivity examine(String album) {
		// Tapping an album's thumbnail starts the examine activity. It is then built from the very
		// intent captured.
		row(album).findViewById(R.id.folder_show_iv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ExamineFolderActivity.class.getName(), intent.getComponent().getClassName());
		ExamineFolderActivity examine = Robolectric.buildActivity(ExamineFolderActivity.class, intent).setup().get();
		idle();
		return examine;
	}

	private static void openDetail(ExamineFolderActivity examine, int position) {
		shadowOf((GridView) examine.findViewById(R.id.activity_examine_gridview)).performItemClick(position);
		idle();
		// The detail pager opens at the tapped position.
		assertEquals(View.VISIBLE, examine.findViewById(R.id.examine_pager_rel).getVisibility());
		assertEquals(position, ((ViewPager) examine.findViewById(R.id.examine_detail_viewpager)).getCurrentItem());
	}

	/** The wallpaper, once the set-wallpaper thread has shown its success toast. */
	private static Bitmap wallpaper() throws Exception {
		TestSupport.waitFor(() -> app().getString(R.string.handler_success).equals(ShadowToast.getTextOfLatestToast()));
		return TestSupport.wallpaper();
	}

	private static void assertFiles(String folder, String... names) {
		String[] found = new File(folder).list();
		// Both sides are sorted so the order listing returns doesn't matter. The caller's array is
		// sorted in place.
		Arrays.sort(found);
		Arrays.sort(names);
		assertArrayEquals(names, found);
	}

	/** The saved file is the source image written as JPEG at the given quality. */
	private static void assertJpeg(File saved, File source, int quality) throws Exception {
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// The expected bytes come from decoding the source and encoding it the same way the app is
		// expected to.
		BitmapFactory.decodeFile(source.toString()).compress(Bitmap.CompressFormat.JPEG, quality, expected);
		assertArrayEquals(expected.toByteArray(), read(saved));
	}

	private static byte[] readRaw(int id) throws Exception {
		InputStream in = app().getResources().openRawResource(id);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		in.close();
		return bytes;
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** Writes an image file, PNG or JPEG by its name; a relative path is under external storage. */
	private static File writeImage(String path, int width, int height) throws Exception {
		File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// One solid colour, so the images differ only by size and format.
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		// Quality 90 matters only for JPEG. A name ending in .png gets PNG.
		bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
