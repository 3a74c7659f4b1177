/*
 * Robolectric tests of the change page, covering each way a wallpaper change is triggered: a tap,
 * a shake, an unlock, a countdown alarm and a weekly schedule. Each is started from the page on
 * the main screen. runStartedServices then plays the system's part by handing every started intent
 * to one SmartWallpaperService instance. waitForChange polls the current-wallpaper preference
 * until a set task has finished. The service controller lives across a test and is destroyed in
 * tearDown. The static helpers let a sibling test build albums, read stored state and check alarms
 * the same way.
 */
package com.dorletec.smartwallpaper.changer;

import static com.dorletec.smartwallpaper.TestSupport.album;
import static com.dorletec.smartwallpaper.TestSupport.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SmartDBHelper;
import com.dorletec.smartwallpaper.SmartUtils;
import com.dorletec.smartwallpaper.SmartWallpaperActivity;
import com.dorletec.smartwallpaper.SmartWallpaperService;
import com.dorletec.smartwallpaper.TestSupport;
import com.dorletec.smartwallpaper.album.AlbumFolderListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The change page's jobs, each from the page on the main screen through the app's own service,
 * task and receivers. The service is run as the system runs it, on the intents the app starts;
 * the receivers are reached by real broadcasts, through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WallpaperWithDrawable.class)
public class ChangeFragmentJobsTest {

	/**
	 * Built on the first started intent, reused for later ones, destroyed after each test.
	 */
	private ServiceController<SmartWallpaperService> service;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@After
	public void tearDown() {
		// Stays null when no test step started the service.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void oneTapSetsTheImageAfterTheCurrentOneOrToastsWhyNot() throws Exception {
		// Selected album 10 with three images. notes.txt is not an image, so the list holds 3.
		album("10", true, "a.png", "b.jpg", "c.png", "notes.txt");
		album("11", false, "d.png");
		List<String> images = selectedImages();
		assertEquals(3, images.size());
		// With the current image last in order, a change wraps around to the first.
		setCurrent(images.get(2));
		SmartWallpaperActivity main = TestSupport.startMain();
		// Drains the intents from starting the main screen, so the next count covers only the tap.
		runStartedServices();

		main.findViewById(R.id.smart_changer).performClick();
		// One tap starts exactly one service command.
		assertEquals(1, runStartedServices());
		waitForChange(images.get(2));
		assertEquals(images.get(0), current());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.handler_smart_wallapper)));
		final Bitmap set = wallpaper();
		assertEquals(Arrays.asList(40, 30), Arrays.asList(set.getWidth(), set.getHeight()));
		final ImageView shown = (ImageView) main.findViewById(R.id.smart_current_wallpaper);
		// The page's preview must show the very bitmap that was set.
		TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap() == set);

		// With no album selected: the cancel toast, or without a card the no-SD-card toast.
		album("10", false);
		main.findViewById(R.id.smart_changer).performClick();
		runStartedServices();
		TestSupport.waitFor(() -> app().getString(R.string.handler_cancel).equals(ShadowToast.getTextOfLatestToast())
				&& !SetWallpaperTask.isSetting);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.smart_changer).performClick();
		runStartedServices();
		TestSupport.waitFor(() -> app().getString(R.string.no_sdcard).equals(ShadowToast.getTextOfLatestToast()));
		// Neither failing tap changed the current image or the wallpaper.
		assertEquals(images.get(0), current());
		assertSame(set, wallpaper());

		// A picture that can't be decoded, or an album folder that can't be listed, ends the
		// change with the wallpaper kept, and the next tap starts another.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Album 12 is selected with one undecodable file. The change records that path as current
		// but keeps the old wallpaper.
		File bad = new File(album("12", true), "bad.png");
		Files.write(bad.toPath(), new byte[] { 1 });
		main.findViewById(R.id.smart_changer).performClick();
		runStartedServices();
		TestSupport.waitFor(() -> bad.toString().equals(current()) && !SetWallpaperTask.isSetting);
		assertSame(set, wallpaper());
		SmartUtils.delete(new File(SmartUtils.IMAGE_SAVE_PATH));
		// A plain file now stands where the save folder was, so listing it fails.
		new File(SmartUtils.IMAGE_SAVE_PATH).createNewFile();
		main.findViewById(R.id.smart_changer).performClick();
		runStartedServices();
		TestSupport.waitFor(() -> app().getString(R.string.handler_cancel).equals(ShadowToast.getTextOfLatestToast())
				&& !SetWallpaperTask.isSetting);
	}

	@Test
	public void shakeRowTurnsShakingOnAndAShakeChangesTheWallpaper() throws Exception {
		album("10", true, "a.png");
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the main screen starts, so there is a sensor to listen
		// to.
		shadowOf(sensors).addSensor(accelerometer);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		SmartWallpaperActivity main = TestSupport.startMain();
		runStartedServices();
		ChangerItemView row = (ChangerItemView) main.findViewById(R.id.shake_changer);
		CheckBox box = (CheckBox) row.findViewById(R.id.item_checkbox);

		box.performClick();
		assertTrue(rowPrefs().getBoolean("key_shake_changer", false));
		// Turning shaking on posts notification 100. Turning it off removes it.
		assertNotNull(shadowOf(notifications).getNotification(100));
		row.performClick();
		assertFalse(rowPrefs().getBoolean("key_shake_changer", true));
		assertNull(shadowOf(notifications).getNotification(100));
		// With shaking off, even a strong shake does not vibrate.
		shake(sensors, accelerometer, 20f);
		assertFalse(shadowOf(vibrator).isVibrating());

		row.performClick();
		// It stays on while the settings tab is visited and the page comes back.
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(0, false);
		ShadowLooper.idleMainLooper();
		assertTrue(((CheckBox) main.findViewById(R.id.shake_changer).findViewById(R.id.item_checkbox)).isChecked());
		assertTrue(rowPrefs().getBoolean("key_shake_changer", false));
		assertNotNull(shadowOf(notifications).getNotification(100));

		// A gravity-sized reading does not count as a shake. One above shanke_sensor_max_value
		// vibrates for 500 ms and changes the wallpaper.
		shake(sensors, accelerometer, 9.8f);
		assertFalse(shadowOf(vibrator).isVibrating());
		shake(sensors, accelerometer, app().getResources().getInteger(R.integer.shanke_sensor_max_value) + 1f);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		waitForChange(null);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.handler_shake_wallapper)));
	}

	@Test
	public void unlockRowMakesAnUnlockChangeTheWallpaper() throws Exception {
		album("10", true, "a.png");
		SmartWallpaperActivity main = TestSupport.startMain();
		runStartedServices();

		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		// Before the row is on, an unlock starts no service.
		assertEquals(0, runStartedServices());
		main.findViewById(R.id.unlock_changer).performClick();
		assertTrue(rowPrefs().getBoolean("key_unlock_changer", false));
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(1, runStartedServices());
		waitForChange(null);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.handler_unlock_wallapper)));
	}

	@Test
	public void countdownArmsARepeatingAlarmThatChangesTheWallpaper() throws Exception {
		album("10", true, "a.png");
		SmartWallpaperActivity main = TestSupport.startMain();
		runStartedServices();
		ChangeFragment page = changePage(main);
		EditText number = (EditText) main.findViewById(R.id.changer_time_edit);
		CheckBox box = (CheckBox) main.findViewById(R.id.countdown_changer_checkbox);

		// With no number, checking the box arms no alarm and stores the box as unchecked.
		number.setText("");
		box.performClick();
		assertTrue(alarms().isEmpty());
		assertFalse(countdownPrefs().getBoolean("countdown_checked", false));
		box.performClick();

		number.setText("2");
		pickUnit(page, 1);
		assertEquals("hours", ((TextView) main.findViewById(R.id.changer_spinner_tv)).getText().toString());
		box.performClick();
		assertEquals(AlarmManager.RTC_WAKEUP, onlyAlarm().type);
		// 2 hours = 7,200,000 ms, repeating, with the first fire one interval ahead.
		assertRepeats(2 * DateUtils.HOUR_IN_MILLIS);
		// While checked, editing the number re-arms the alarm: 3 hours now.
		number.setText("3");
		assertRepeats(3 * DateUtils.HOUR_IN_MILLIS);
		pickUnit(page, 0);
		// Switching the unit to minutes gives 3 × 60,000 = 180,000 ms.
		assertRepeats(3 * DateUtils.MINUTE_IN_MILLIS);
		assertEquals("{countdown_checked=true, countdown_time=3, countdown_type=0}",
				new TreeMap<String, Object>(countdownPrefs().getAll()).toString());

		// Firing the alarm's PendingIntent starts one service command.
		onlyAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(1, runStartedServices());
		waitForChange(null);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.handler_countdown_wallapper)));

		// A new main screen restores the number, the unit and the checked box, and the alarm
		// stays.
		SmartWallpaperActivity again = TestSupport.startMain();
		assertEquals("3", ((EditText) again.findViewById(R.id.changer_time_edit)).getText().toString());
		assertEquals("minutes", ((TextView) again.findViewById(R.id.changer_spinner_tv)).getText().toString());
		CheckBox restored = (CheckBox) again.findViewById(R.id.countdown_changer_checkbox);
		assertTrue(restored.isChecked());
		assertRepeats(3 * DateUtils.MINUTE_IN_MILLIS);
		restored.performClick();
		assertTrue(alarms().isEmpty());
		// Unchecking cancels the alarm and resets the stored time to 1.
		assertEquals("{countdown_checked=false, countdown_time=1, countdown_type=0}",
				new TreeMap<String, Object>(countdownPrefs().getAll()).toString());
	}

	@Test
	public void schedulesAreAddedEditedAndDeletedWithTheirWeeklyAlarms() throws Exception {
		album("10", true, "a.png");
		SmartWallpaperActivity main = TestSupport.startMain();
		runStartedServices();
		ListView list = (ListView) main.findViewById(R.id.shedule_lv);

		main.findViewById(R.id.changer_add_button).performClick();
		AddSheduleDialog add = (AddSheduleDialog) ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		// Sunday is day 0, so DAY_OF_WEEK minus 1 gives the cell index.
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		// A new schedule starts with only today marked, e.g. "0010000" on a Tuesday.
		assertEquals("0000000".substring(0, today) + "1" + "0000000".substring(today + 1), days(add));
		assertEquals(now.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", now.get(Calendar.MINUTE)),
				add.hourEdit.getText() + ":" + add.minuteEdit.getText());
		add.hourEdit.setText("30");
		add.minuteEdit.setText("75");
		// Out-of-range input is clamped: hour 30 becomes 23 and minute 75 becomes 59.
		assertEquals("23:59", add.hourEdit.getText() + ":" + add.minuteEdit.getText());
		tapDay(add, today);
		add.findViewById(R.id.changer_dialog_commit).performClick();
		// With no day left after today is tapped off, commit toasts and keeps the dialog open.
		assertEquals(app().getString(R.string.changer_unselect_weekday), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		tapDay(add, 1);
		tapDay(add, 3);
		add.hourEdit.setText("7");
		add.minuteEdit.setText("5");
		// The observer is registered before commit, so it catches the list's refresh.
		AtomicBoolean added = refreshed(list);
		add.findViewById(R.id.changer_dialog_commit).performClick();
		assertFalse(add.isShowing());
		// One row: the time with a leading zero and one flag per day. Monday and Wednesday give
		// "0101000".
		assertEquals(Arrays.asList("07:05 0101000"), storedRows());
		// One weekly alarm per chosen day, its request code the day's index.
		assertEquals(Arrays.asList("1 Mon 07:05 weekly", "3 Wed 07:05 weekly"), scheduleAlarms());
		TestSupport.waitFor(added::get);
		assertEquals("07:05( Mon Wed  )", rowText(list, 0));

		list.performItemClick(null, 0, 0);
		AddSheduleDialog edit = (AddSheduleDialog) ShadowDialog.getLatestDialog();
		assertEquals("0101000 07:05", days(edit) + " " + edit.hourEdit.getText() + ":" + edit.minuteEdit.getText());
		for (int day : new int[] { 0, 1, 3, 6 }) {
			// Taps toggle: Monday and Wednesday go off, Sunday and Saturday come on, giving
			// "1000001".
			tapDay(edit, day);
		}
		edit.hourEdit.setText("22");
		AtomicBoolean edited = refreshed(list);
		edit.findViewById(R.id.changer_dialog_commit).performClick();
		// Editing updates the same row instead of adding one, and the alarms are replaced.
		assertEquals(Arrays.asList("22:05 1000001"), storedRows());
		assertEquals(Arrays.asList("0 Sun 22:05 weekly", "6 Sat 22:05 weekly"), scheduleAlarms());
		TestSupport.waitFor(edited::get);
		// Sunday plus Saturday is shown as the weekend string.
		assertEquals("22:05( " + app().getString(R.string.changer_schedule_weekend) + " )", rowText(list, 0));

		// The first alarm is a schedule alarm, since no countdown was armed.
		alarms().get(0).operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(1, runStartedServices());
		waitForChange(null);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.handler_shudle_wallapper)));

		list.performItemClick(null, 0, 0);
		AddSheduleDialog delete = (AddSheduleDialog) ShadowDialog.getLatestDialog();
		TextView cancel = (TextView) delete.findViewById(R.id.changer_dialog_cancel);
		// Opened on an existing row, the dialog's cancel button reads as delete.
		assertEquals(app().getString(R.string.schedule_add_dialog_delete), cancel.getText().toString());
		cancel.performClick();
		// The rows change on the main thread only, where the list is told at once: a layout in
		// between finds the rows it was told of.
		Thread.sleep(300);
		// Growing the height by one forces a new layout while the deletion may still be settling.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		assertTrue(storedRows().isEmpty());
		assertTrue(alarms().isEmpty());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	// ---- shared with ChangerRulesTest

	/** TestSupport.reset, on a start after the first: no default albums, only the test's own. */
	static void reset() throws Exception {
		TestSupport.reset();
		// Marking the first start as done keeps the default albums from being made.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("album_fragment_first_start", false).commit();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The task's images in its order: .jpg/.png of selected albums, as the file system lists them. */
	static List<String> selectedImages() {
		List<String> images = new ArrayList<String>();
		SharedPreferences selected = app().getSharedPreferences(AlbumFolderListAdapter.class.getName(), Context.MODE_PRIVATE);
		// The order follows listFiles at both levels, the order the task is taken to use.
		for (File folder : new File(SmartUtils.IMAGE_SAVE_PATH).listFiles()) {
			// Only albums stored as true count. A folder with no entry is unselected.
			if (selected.getBoolean(folder.toString(), false)) {
				for (File file : folder.listFiles()) {
					if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
						images.add(file.toString());
					}
				}
			}
		}
		return images;
	}

	static String current() {
		return app().getSharedPreferences(SetWallpaperTask.class.getName(), Context.MODE_PRIVATE).getString("currentWallpaper", null);
	}

	static void setCurrent(String path) {
		app().getSharedPreferences(SetWallpaperTask.class.getName(), Context.MODE_PRIVATE).edit()
				.putString("currentWallpaper", path).commit();
	}

	static ChangeFragment changePage(SmartWallpaperActivity main) {
		// FragmentPagerAdapter tags its pages "android:switcher:" plus the pager's id and the
		// position, and the change page is at position 0.
		return (ChangeFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
	}

	/** Opens the unit popup and taps a unit: 0 minutes, 1 hours, 2 days. */
	static void pickUnit(ChangeFragment page, int position) {
		page.spinnerRel.performClick();
		assertTrue(page.spinner.isShowing());
		((ListView) page.spinner.getContentView().findViewById(R.id.spinner_listview)).performItemClick(null, position, position);
		assertFalse(page.spinner.isShowing());
	}

	static void tapDay(AddSheduleDialog dialog, int day) {
		((GridView) dialog.findViewById(R.id.changer_dialog_gv)).performItemClick(null, day, day);
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static ScheduledAlarm onlyAlarm() {
		assertEquals(1, alarms().size());
		return alarms().get(0);
	}

	/** The one alarm repeats at this interval and first fires one interval from now. */
	static void assertRepeats(long interval) {
		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(interval, alarm.interval);
		// Within 5 seconds of now plus one interval, allowing for the time the test takes.
		assertTrue(Math.abs(System.currentTimeMillis() + interval - alarm.triggerAtTime) < 5000);
	}

	/**
	 * The schedule alarms as "requestCode Day HH:mm weekly", sorted; each also checked to go to
	 * AlarmReceiver and to fire first within the coming week.
	 */
	static List<String> scheduleAlarms() {
		List<String> found = new ArrayList<String>();
		String[] names = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		for (ScheduledAlarm alarm : alarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Only schedule alarms are listed, so a countdown alarm is skipped.
			if (AlarmReceiver.ACTION_SHEDU.equals(intent.getAction())) {
				assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
				long ahead = alarm.triggerAtTime - System.currentTimeMillis();
				// The first fire falls between a minute ago and one week ahead.
				assertTrue(ahead > -60000 && ahead <= DateUtils.WEEK_IN_MILLIS);
				Calendar at = Calendar.getInstance();
				at.setTimeInMillis(alarm.triggerAtTime);
				found.add(String.format("%d %s %02d:%02d %s", shadowOf(alarm.operation).getRequestCode(),
						names[at.get(Calendar.DAY_OF_WEEK) - 1], at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
						alarm.interval == DateUtils.WEEK_IN_MILLIS ? "weekly" : "every " + alarm.interval));
			}
		}
		Collections.sort(found);
		return found;
	}

	/** Plays the system's part: one service instance, given every intent started for it. */
	private int runStartedServices() {
		int handled = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The service is created only once, as the system keeps one running instance.
			if (service == null) {
				service = Robolectric.buildService(SmartWallpaperService.class, intent).create();
			}
			// Start ids count up from 1 across this call. The total tells how many commands ran.
			service.withIntent(intent).startCommand(0, ++handled);
		}
		return handled;
	}

	/** Waits for a started task to save a new current image, finish, and post its callbacks. */
	private static void waitForChange(final String before) throws Exception {
		// A null before accepts any saved image. isSetting false means the task has ended.
		TestSupport.waitFor(() -> current() != null && !current().equals(before) && !SetWallpaperTask.isSetting);
		// Runs the callbacks the task posted, such as its toast.
		ShadowLooper.idleMainLooper();
	}

	private static SharedPreferences rowPrefs() {
		return app().getSharedPreferences(ChangerItemView.class.getName(), Context.MODE_PRIVATE);
	}

	private static SharedPreferences countdownPrefs() {
		return app().getSharedPreferences(ChangeFragment.class.getName(), Context.MODE_PRIVATE);
	}

	private static void shake(SensorManager sensors, Sensor accelerometer, float z) {
		// Only z varies between calls. x and y stay small, and the timestamp is fixed.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0.3f, 0.2f, z }).setTimestamp(1).build());
	}

	private static String days(AddSheduleDialog dialog) {
		StringBuilder flags = new StringBuilder();
		// One flag per cell, Sunday first, so a day's index is its place in the string.
		for (AddSheduleDialog.WeekDayData cell : dialog.cells) {
			flags.append(cell.isSelected() ? '1' : '0');
		}
		return flags.toString();
	}

	/** Set once the list's adapter is told of a change: the rows are refilled by then. */
	private static AtomicBoolean refreshed(ListView list) {
		AtomicBoolean changed = new AtomicBoolean();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed.set(true);
			}
		});
		return changed;
	}

	private static String rowText(ListView list, int position) {
		// A fresh row is built from the adapter, so rows off screen can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.shedule_adapter_text)).getText().toString();
	}

	private static List<String> storedRows() {
		List<String> rows = new ArrayList<String>();
		// Ordered by _id, which is the order the rows were inserted.
		Cursor cursor = SmartDBHelper.getInstance(app()).getReadableDatabase().rawQuery("select time, weekdays from shedule order by _id", null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		cursor.close();
		return rows;
	}
}
