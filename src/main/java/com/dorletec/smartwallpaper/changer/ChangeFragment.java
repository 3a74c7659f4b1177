/*
 * Drives the wallpaper changer page: a preview of the current wallpaper, toggle rows, a countdown
 * that re-changes the wallpaper by a repeating alarm, and a list of saved schedules. onCreate
 * loads schedule rows and registers for wallpaper-set broadcasts, and onCreateView builds the
 * views and restores the saved countdown. Edits to the number field or the unit popup re-arm the
 * alarm only while the saved checked flag is true. The fragment's handler, created in onCreate,
 * carries background results and dialog callbacks back to the main thread, so onCreate must run
 * before either.
 */
package com.dorletec.smartwallpaper.changer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SmartDBHelper;
import com.dorletec.smartwallpaper.SmartUtils;
import com.dorletec.smartwallpaper.SmartWallpaperActivity;
import com.dorletec.smartwallpaper.SmartWallpaperService;

import java.util.ArrayList;
import java.util.Calendar;

public class ChangeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AddSheduleDialog.SheduleCallback, CompoundButton.OnCheckedChangeListener, SpinnerPopWindow.OnSpinnerItemClik{
	private ChangerItemView smartChanger;
	private ChangerItemView shakeChanger;
	private ChangerItemView unlockChanger;
	private ListView sheduleLV;
	/**
	 * Shared by reference with sheduleAdapter, so getShedules refills this same list instead of
	 * replacing it.
	 */
	private ArrayList<SheduleData> cells = new ArrayList<SheduleData>();
	private Activity activity;
	SmartDBHelper dbHelper;
	private Handler handler;
	SheduleListViewAdapter sheduleAdapter;
	
	RelativeLayout spinnerRel;
	TextView spinnerResultText;
	CheckBox countdownCheckbox;
	ImageView currentWallpaper;
	/**
	 * The alarm of the last countdown armed by this instance; it stays null until
	 * startCountdownDelayTime runs.
	 */
	PendingIntent sender;
	ArrayAdapter<String> spinnerAdapter;
	SpinnerPopWindow spinner;
	
	/**
	 * Keys in the private preferences file named after this class, used by initCountdown,
	 * setCountdown and CountItemChange.
	 */
	private final String KEY_COUNT_CHECKED = "countdown_checked";
	private final String KEY_COUNT_TIME = "countdown_time";
	private final String KEY_COUNT_TYPE = "countdown_type";
	
	/**
	 * The popup position is used directly as the unit: position 0 is minutes, 1 hours, 2 days.
	 */
	private final int TYPE_SET_DAY = 2;
	private final int TYPE_SET_HOUR = 1;
	private final int TYPE_SET_MINUTE = 0;
	
	/**
	 * Request code of the countdown PendingIntent; reusing it, with the same intent, makes each
	 * new arming replace the earlier alarm.
	 */
	private final int Type_COUNTDOWN = 0x01;
	
	
	/**
	 * Index into mItems and the unit code read by startCountdownDelayTime.
	 */
	private int currentSpinnerId = 0;
	EditText timeEdit;
	String [] mItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		dbHelper = SmartDBHelper.getInstance(activity);
		handler = new Handler();
		getShedules();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SetWallpaperTask.ACTION_SETWALLPAPER);
		// Paired with unregisterReceiver in onDestroy.
		activity.registerReceiver(receiver, filter);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_smart_changer, container, false);
		setupViews(v);
		return v;
	}
	
	private void setupViews(View v){
		currentWallpaper = (ImageView) v.findViewById(R.id.smart_current_wallpaper);
		// Runs before the other views are set up; it needs the handler from onCreate.
		setCurrentWallpaper();
		
		countdownCheckbox = (CheckBox) v.findViewById(R.id.countdown_changer_checkbox);
		// Set before initCountdown, so restoring a checked state fires this listener.
		countdownCheckbox.setOnCheckedChangeListener(this);
		timeEdit = (EditText) v.findViewById(R.id.changer_time_edit);
		spinnerRel = (RelativeLayout) v.findViewById(R.id.changer_spinner_rel);
		spinnerResultText = (TextView) v.findViewById(R.id.changer_spinner_tv);
		spinnerRel.setOnClickListener(this);
		
		smartChanger = (ChangerItemView) v.findViewById(R.id.smart_changer);
		shakeChanger = (ChangerItemView) v.findViewById(R.id.shake_changer);
		unlockChanger = (ChangerItemView) v.findViewById(R.id.unlock_changer);
		smartChanger.setOnClickListener(this);
		shakeChanger.setOnClickListener(this);
		unlockChanger.setOnClickListener(this);
		mItems = getResources().getStringArray(R.array.times);
			
		spinnerAdapter = new ArrayAdapter<String>(this.getActivity(),R.layout.spinner_itemr,mItems);
        spinner =new SpinnerPopWindow(this.activity);	  
        spinner.setAdapter(spinnerAdapter);
		spinner.setItemListener(this);
		
		sheduleLV = (ListView) v.findViewById(R.id.shedule_lv);
		sheduleAdapter = new SheduleListViewAdapter(activity, cells);
		sheduleLV.setAdapter(sheduleAdapter);
		
		// Called again after every refill, since the list's height is set from its rows.
		ListViewUtility.setListViewHeightBasedOnChildren(sheduleLV);
		sheduleLV.setOnItemClickListener(this);
		
		ImageView addImage = (ImageView) v.findViewById(R.id.changer_add_button);
		addImage.setOnClickListener(this);
		
		initCountdown();
	}
	
	private void initCountdown(){
		SharedPreferences preference = activity.getSharedPreferences(ChangeFragment.class.getName(), Context.MODE_PRIVATE);
		boolean isChecked = preference.getBoolean(KEY_COUNT_CHECKED, false);
		int time = preference.getInt(KEY_COUNT_TIME, 1);
		int type = preference.getInt(KEY_COUNT_TYPE, 0);
		System.out.println("time == " + time);
		System.out.println("type == " + type);
		// The text is restored before the watcher is added, so this restore does not re-arm the
		// alarm.
		timeEdit.setText(String.valueOf(time));
		currentSpinnerId = type;
		spinnerResultText.setText(String.valueOf(mItems[currentSpinnerId]));
		// Restored last: when the saved flag is true this fires onCheckedChanged, which re-arms
		// the alarm using the time and unit restored above.
		countdownCheckbox.setChecked(isChecked);
		timeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				CountItemChange();
				
			}
		});
	}
	
	/**
	 * Refills the list the adapter holds, in place, on the main thread.
	 */
	private void getShedules(){
		cells.clear();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads every row, in no set order; column positions are looked up by name.
		Cursor cursor = db.query(SmartDBHelper.TABLE_NAME, new String[]{"_id","time","weekdays"}, null, null, null, null, null);
		while(cursor.moveToNext()){	
			SheduleData data = new SheduleData();
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String weekdays = cursor.getString(cursor.getColumnIndex("weekdays"));
			data.setId(id);
			data.setTime(time);
			data.setWeekdays(weekdays, activity);
			cells.add(data);
		}
		cursor.close();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smart_changer:
			// Skips the request while SetWallpaperTask.isSetting is true.
			if(!SetWallpaperTask.isSetting){
				Intent service = new Intent(activity, SmartWallpaperService.class);
				service.setAction(SmartWallpaperService.ACTION_SET_WALLPAPER);
				service.putExtra(SmartWallpaperService.KEY_SET_WALLPAPER_TYPE, SmartWallpaperService.VALUE_SMART_WALLPAPER);
				activity.startService(service);
			}
			break;
		case R.id.shake_changer:
			shakeChanger.setItemClick();
			break;
		case R.id.unlock_changer:
			unlockChanger.setItemClick();
			break;
		case R.id.changer_spinner_rel:
			// The popup is as wide as the field it drops from and 120 dp high, converted to
			// pixels.
			spinner.setWidth(spinnerRel.getWidth());
			spinner.setHeight(SmartUtils.dip2px(activity,120));
			spinner.showAsDropDown(spinnerRel);
			
			break;
		case R.id.changer_add_button:
			// The add button opens the dialog with true and no data; a row click opens it with
			// false and that row's data. Both report back through sheduleChanged.
			AddSheduleDialog dialog = new AddSheduleDialog(activity, this, R.style.smart_dialog, true);
			dialog.show();
			break;
		} 
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any wallpaper set through SetWallpaperTask refreshes the preview.
			if(intent.getAction().equals(SetWallpaperTask.ACTION_SETWALLPAPER)){
				setCurrentWallpaper();
			}
			
		}
	};
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AddSheduleDialog dialog = new AddSheduleDialog(activity, this, R.style.smart_dialog, false);
		dialog.setData(cells.get(position));
		dialog.show();
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		if(buttonView.getId() == R.id.countdown_changer_checkbox){
			setCountdown(ischecked);
		}
		
	}
	
	@Override	
	public void sheduleChanged() {
		// The rows are read again on the main thread, through the handler created in onCreate, so
		// the list sees them change together with the notice.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				getShedules();
				sheduleAdapter.notifyDataSetChanged();
				ListViewUtility.setListViewHeightBasedOnChildren(sheduleLV);
			}
		});
		
		
	}
	
	private void setCountdown(boolean isCheck){
		
		String time = timeEdit.getText().toString();
		// With an empty field nothing happens: no alarm change and no saved change.
		if(!time.equals(""))
		{
			SharedPreferences preference = activity.getSharedPreferences(ChangeFragment.class.getName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
		
			if(isCheck){  
				// Example: 5 with the hour unit arms a first alarm in 5 hours, repeating every 5
				// hours.
				startCountdownDelayTime(Integer.parseInt(time));
				editor.putBoolean(KEY_COUNT_CHECKED, true);
				editor.putInt(KEY_COUNT_TIME, Integer.parseInt(time));
				editor.putInt(KEY_COUNT_TYPE, currentSpinnerId);
				editor.commit();
				
			}else{
				cancelCountdown();
				
				editor.putBoolean(KEY_COUNT_CHECKED, false);
				// Unchecking saves the same time and unit that initCountdown falls back to, 1 and
				// 0.
				editor.putInt(KEY_COUNT_TIME, 1);
				editor.putInt(KEY_COUNT_TYPE, 0);
				
				editor.commit();
			}
			
		}
	
	}
	
	/**
	 * Called on every text edit and unit choice. It checks the saved flag rather than the
	 * checkbox, and re-arming replaces the earlier alarm.
	 */
	private void CountItemChange(){
		
		SharedPreferences preference = activity.getSharedPreferences(ChangeFragment.class.getName(), Context.MODE_PRIVATE);
		boolean isCheck = preference.getBoolean(KEY_COUNT_CHECKED, false);
		if(isCheck){
			setCountdown(true);
		}
		
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void startCountdownDelayTime(int delay){
		
		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.setAction(AlarmReceiver.ACTION_COUNT_DOWN);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		// This holds seconds; it is multiplied by 1000 when the alarm is set, as a long: 25 days
		// or 597 hours and more (the field takes up to 999) pass the int range in milliseconds.
		// An unknown type leaves it at 0 and the first alarm at now.
		long intervalMillis = 0;
		switch (currentSpinnerId) {
		case TYPE_SET_MINUTE:
			// Example: 10 minutes gives 600 seconds, so the first alarm is now plus 600 s and it
			// repeats every 600000 ms.
			intervalMillis = delay * 60;
			calendar.add(Calendar.SECOND, delay * 60);
			break;
		case TYPE_SET_HOUR:
			intervalMillis = delay * 60 * 60;
			calendar.add(Calendar.SECOND, delay * 60 * 60);
			break;
		case TYPE_SET_DAY:
			intervalMillis =  delay * 60 * 60 * 24;
			calendar.add(Calendar.SECOND,  delay * 60 * 60 * 24);
			break;
		default:
			break;
		}
		
		sender = PendingIntent.getBroadcast(activity, Type_COUNTDOWN, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis*1000, sender);
		}else{
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis*1000, sender);
		}
	}
	
		
	private void cancelCountdown(){
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// No countdown was armed here while sender is null.
		if(sender != null){
			am.cancel(sender);
		}
	}
	
	private void setCurrentWallpaper(){
		// The wallpaper is read off the main thread. The drawable is then posted to the handler,
		// because the view may only be changed on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
				final Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						currentWallpaper.setImageDrawable(wallpaperDrawable);
					}
				});
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the static back field of SmartWallpaperActivity each time this page resumes.
		SmartWallpaperActivity.back = 0;
	}

	@Override
	public void onSpinnerItemClic(int position) {
		
		// The label, then the unit, are set before CountItemChange, so a re-arm uses the new unit.
		spinnerResultText.setText(mItems[position]);
		currentSpinnerId = position;
		CountItemChange();
	}
	
}
