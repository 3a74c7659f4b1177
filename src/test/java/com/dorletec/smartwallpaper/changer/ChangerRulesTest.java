/*
 * Robolectric tests for the wallpaper changer's rules, built on helpers and state shared with
 * ChangeFragmentJobsTest. change() runs SetWallpaperTask in place and reads back the current
 * image, so the sequential and random pick orders can be checked. addSchedule drives the
 * add-schedule dialog, and codesAndDays reads the resulting alarms back as "code Day" strings. The
 * countdown tests click the real checkbox and unit picker, then check the repeat interval.
 */
package com.dorletec.smartwallpaper.changer;

import static com.dorletec.smartwallpaper.TestSupport.album;
import static com.dorletec.smartwallpaper.TestSupport.wallpaper;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.app;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.assertRepeats;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.changePage;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.current;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.pickUnit;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.scheduleAlarms;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.selectedImages;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.setCurrent;
import static com.dorletec.smartwallpaper.changer.ChangeFragmentJobsTest.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SettingFragment;
import com.dorletec.smartwallpaper.SmartWallpaperActivity;
import com.dorletec.smartwallpaper.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the change page's jobs rest on: which image comes next, how a schedule's days are
 * labelled, which request code each alarm gets, and a countdown's interval per unit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangerRulesTest {

	@Before
	public void setUp() throws Exception {
		// The helpers here come from ChangeFragmentJobsTest, so each test starts from that class's
		// reset state.
		ChangeFragmentJobsTest.reset();
	}

	@Test
	public void sequentialPickTakesTheNextImageAndWrapsToTheFirst() throws Exception {
		album("10", true, "a.png", "b.jpg", "c.png");
		album("11", true, "d.png");
		// Album "12" is passed false and is not counted, so the selection is the 3 images of "10"
		// plus the 1 of "11", which gives the 4 asserted next.
		album("12", false, "e.png");
		List<String> images = selectedImages();
		assertEquals(4, images.size());
		List<String> picked = new ArrayList<String>();
		// Five picks over four images: the first four must match the list order, and the fifth
		// must wrap back to the first image.
		for (int i = 0; i < 5; i++) {
			picked.add(change());
		}
		assertEquals(images, picked.subList(0, 4));
		assertEquals(images.get(0), picked.get(4));
		// When the current image is not in the selection, the next pick starts again from the
		// first image.
		setCurrent("/gone/old.png");
		assertEquals(images.get(0), change());
	}

	@Test
	public void randomPickTakesEveryImageAndMayRepeatOne() throws Exception {
		album("10", true, "a.png", "b.png");
		settings().putBoolean(SettingFragment.SETTING_IS_RANDOM, true).commit();
		// Random: both images come, and (unlike the sequential pick) the same one twice in a row.
		HashSet<String> seen = new HashSet<String>();
		int repeats = 0;
		String last = current();
		// Forty draws over two images must show both images and at least one immediate repeat.
		for (int i = 0; i < 40; i++) {
			String now = change();
			seen.add(now);
			repeats += now.equals(last) ? 1 : 0;
			last = now;
		}
		assertEquals(new HashSet<String>(selectedImages()), seen);
		assertTrue(repeats > 0);
	}

	@Test
	public void weekdayLabels() {
		// Each string has seven '0'/'1' flags, Sunday first. For example, "1010000" marks Sun and
		// Tue, whose label is "( Sun Tue  )" with a trailing space.
		String[] days = { "1111111", "1000001", "0111110", "1010000", "0111111" };
		String[] labels = { "( Every day )", "( Weekends )", "( Weekdays )", "( Sun Tue  )", "( Mon Tue Wed Thu Fri Sat  )" };
		for (int i = 0; i < days.length; i++) {
			SheduleData data = new SheduleData();
			data.setWeekdays(days[i], app());
			assertEquals(labels[i], data.getParseDays());
		}
	}

	/** Row id on day i (Sunday 0) gets (id-1)*7+i; the countdown's 1 differs by its action. */
	@Test
	public void alarmRequestCodes() throws Exception {
		SmartWallpaperActivity main = TestSupport.startMain();
		addSchedule(main, 1);
		addSchedule(main, 2, 6);
		addSchedule(main, 0, 1);
		// Traced: schedule 1 on Mon gives 0*7+1=1; schedule 2 on Tue and Sat gives 9 and 13;
		// schedule 3 on Sun and Mon gives 14 and 15. The order is by string, so "9 Tue" comes
		// last.
		List<String> all = Arrays.asList("1 Mon", "13 Sat", "14 Sun", "15 Mon", "9 Tue");
		assertEquals(all, codesAndDays());
		((EditText) main.findViewById(R.id.changer_time_edit)).setText("5");
		((CheckBox) main.findViewById(R.id.countdown_changer_checkbox)).performClick();
		// Five schedule alarms plus the countdown make 6, and the schedule codes stay unchanged.
		assertEquals(6, ChangeFragmentJobsTest.alarms().size());
		assertEquals(all, codesAndDays());

		final ListView list = (ListView) main.findViewById(R.id.shedule_lv);
		// The list is waited on until it holds the three schedules, so row 1 exists before the
		// click.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		// Cancelling the second schedule drops 9 and 13, leaving three schedule alarms plus the
		// countdown, which makes 4.
		ShadowDialog.getLatestDialog().findViewById(R.id.changer_dialog_cancel).performClick();
		assertEquals(Arrays.asList("1 Mon", "14 Sun", "15 Mon"), codesAndDays());
		assertEquals(4, ChangeFragmentJobsTest.alarms().size());
	}

	@Test
	public void countdownIntervalPerUnit() {
		SmartWallpaperActivity main = TestSupport.startMain();
		ChangeFragment page = changePage(main);
		EditText number = (EditText) main.findViewById(R.id.changer_time_edit);
		number.setText("999");
		((CheckBox) main.findViewById(R.id.countdown_changer_checkbox)).performClick();
		// Unit 0 is minutes, and pickUnit 1 and 2 switch to hours and days.
		assertRepeats(999 * DateUtils.MINUTE_IN_MILLIS);
		pickUnit(page, 1);
		assertRepeats(999 * DateUtils.HOUR_IN_MILLIS);
		pickUnit(page, 2);
		assertRepeats(999 * DateUtils.DAY_IN_MILLIS);
		// Editing the number alone re-arms the countdown with the new interval.
		number.setText("1");
		assertRepeats(DateUtils.DAY_IN_MILLIS);
	}

	/** Runs the wallpaper task here, as the service runs it on its thread; returns the image set. */
	private static String change() {
		// Callbacks are recorded in call order, and a finished change must give get, start, end
		// with no cancel.
		final List<String> calls = new ArrayList<String>();
		new SetWallpaperTask(app(), new SetWallpaperTask.SmartWallpaperCallback() {
			public void startGetImages() {
				calls.add("get");
			}

			public void setCancel() {
				calls.add("cancel");
			}

			public void startSet() {
				calls.add("start");
			}

			public void endSet() {
				calls.add("end");
			}
		}).run();
		assertEquals(Arrays.asList("get", "start", "end"), calls);
		return current();
	}

	private static SharedPreferences.Editor settings() {
		// The preferences file is named after SettingFragment's class, so this edits the settings
		// that the task reads.
		return app().getSharedPreferences(SettingFragment.class.getName(), Context.MODE_PRIVATE).edit();
	}

	private static void addSchedule(SmartWallpaperActivity main, int... days) {
		main.findViewById(R.id.changer_add_button).performClick();
		AddSheduleDialog dialog = (AddSheduleDialog) ShadowDialog.getLatestDialog();
		for (int day = 0; day < 7; day++) {
			// binarySearch needs days in ascending order, as every caller passes them. A cell is
			// tapped only when its state differs from the wanted one, so a cell the dialog already
			// selects is left alone.
			if (dialog.cells.get(day).isSelected() != (Arrays.binarySearch(days, day) >= 0)) {
				tapDay(dialog, day);
			}
		}
		dialog.findViewById(R.id.changer_dialog_commit).performClick();
	}

	/** "requestCode Day" of each schedule alarm. */
	private static List<String> codesAndDays() {
		List<String> codes = new ArrayList<String>();
		for (String alarm : scheduleAlarms()) {
			assertTrue(alarm, alarm.endsWith(" weekly"));
			// The alarm text is cut at its second space, so "9 Tue weekly" becomes "9 Tue".
			codes.add(alarm.substring(0, alarm.indexOf(' ', alarm.indexOf(' ') + 1)));
		}
		return codes;
	}
}
