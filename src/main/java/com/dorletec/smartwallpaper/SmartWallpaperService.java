/*
 * Runs in the background and changes the wallpaper on request or when the device is shaken. A
 * start intent with ACTION_SET_WALLPAPER, or an accelerometer reading past a set limit while shake
 * changing is on, stores the change type in typeValue and starts a SetWallpaperTask on a new
 * thread. The task reports its progress through the four callback methods. Each callback posts a
 * message to mHandler, so the toasts and the animation stop run on the main thread.
 */
package com.dorletec.smartwallpaper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.dorletec.smartwallpaper.changer.ChangerItemView;
import com.dorletec.smartwallpaper.widget.yijianhuanbizhi.ChangeWallpaperService;

public class SmartWallpaperService extends Service implements
		SensorEventListener, SetWallpaperTask.SmartWallpaperCallback {

	public static final String ACTION_SET_WALLPAPER = "set_wallpaper";
	public static final String KEY_SET_WALLPAPER_TYPE = "key_set_wallpaper_type";

	public static final String VALUE_SMART_WALLPAPER = "value_smart_wallpaper";
	public static final String VALUE_SHAKE_WALLPAPER = "value_shake_wallpaper";
	public static final String VALUE_UNLOCK_WALLPAPER = "value_unlock_wallpaper";
	public static final String VALUE_COUNTDOWN_WALLPAPER = "value_countdown_wallpaper";
	public static final String VALUE_SHUDLE_WALLPAPER = "value_shudle_wallpaper";

	public static final String ACTION_START_SERVICE_ONLY = "start_service_only";

	/**
	 * Message codes for mHandler, one per callback method below, from START_GET_IMAGES
	 * (startGetImages) to SET_CANCEL (setCancel).
	 */
	public static final int START_GET_IMAGES = 0;

	public static final int BEFORE_SET = 1;
	public static final int AFTER_SET = 2;
	public static final int SET_CANCEL = 3;

	private SensorManager sensorManager;
	/**
	 * The type of the latest requested change, one of the VALUE_ constants; getHandleString reads
	 * it later, when the START_GET_IMAGES message is handled.
	 */
	private String typeValue = "";
	private Vibrator vibrator;

	/**
	 * Bound to the main looper because the task calls back from its worker thread, and toasts must
	 * be shown from the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case START_GET_IMAGES:
				Toast.makeText(SmartWallpaperService.this, getHandleString(), Toast.LENGTH_LONG).show();
				break;

			case BEFORE_SET:

				break;

			case AFTER_SET:
				// Sends message 1 to the animation handler of ChangeWallpaperService so its
				// animation stops; this is skipped while that handler is null.
				if (ChangeWallpaperService.mStopAnimhandler != null) {
					ChangeWallpaperService.mStopAnimhandler.sendEmptyMessage(1);
				}
				
				break;

			case SET_CANCEL:
				if (ChangeWallpaperService.mStopAnimhandler != null) {
					ChangeWallpaperService.mStopAnimhandler.sendEmptyMessage(1);
				}
				
				// With no SD card mounted, the cancel is reported as a missing card instead, and
				// the return skips the generic cancel toast.
				if (!SmartUtils.isSdcardMounted()) {
					Toast.makeText(
							SmartWallpaperService.this,
							SmartWallpaperService.this.getResources()
									.getString(R.string.no_sdcard),
							Toast.LENGTH_LONG).show();

					return;
				}

				// 取消壁纸修改
				Toast.makeText(
						SmartWallpaperService.this,
						SmartWallpaperService.this.getResources().getString(
								R.string.handler_cancel), Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The accelerometer is registered once per service lifetime, so shake detection works only
		// while this service runs; onDestroy unregisters it.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String action = "";
		// For a null intent, the caught exception leaves action at its initial value, which fails
		// the check below, so no task starts.
		try{
			action = intent.getAction();
		}catch (NullPointerException e) {
		}

		if (action != null && action.equals(ACTION_SET_WALLPAPER)) {
			typeValue = intent.getStringExtra(KEY_SET_WALLPAPER_TYPE);

			System.out.println("KEY_SET_WALLPAPER_TYPE == >" + typeValue);

			// 开始修改壁纸
			startSetWallpaper();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// The preferences are read again on every sensor event, so switching key_shake_changer
		// takes effect at the next reading without restarting the service.
		SharedPreferences settingPll = getSharedPreferences(
				ChangerItemView.class.getName(), Context.MODE_PRIVATE);
		boolean isShouldChanger = settingPll.getBoolean(
				"key_shake_changer", false);

		// isSetting stops a shake from starting a second task while one is running; readings taken
		// during a change are ignored.
		if (isShouldChanger && !SetWallpaperTask.isSetting) {

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			int maxValue = getResources().getInteger(
					R.integer.shanke_sensor_max_value);
			// Each axis is tested on its own against the integer resource. If the resource held
			// 15, x = -17.2 gives |x| = 17.2 > 15, which triggers a change.
			if (Math.abs(x) > maxValue || Math.abs(y) > maxValue
					|| Math.abs(z) > maxValue) {

				typeValue = VALUE_SHAKE_WALLPAPER;

				// 产生震动提示
				vibrator.vibrate(500);

				startSetWallpaper();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void startGetImages() {
		Message msg = new Message();
		msg.what = START_GET_IMAGES;
		mHandler.sendMessage(msg);
	}

	@Override
	public void startSet() {
		Message msg = new Message();
		msg.what = BEFORE_SET;
		mHandler.sendMessage(msg);
	}

	@Override
	public void endSet() {
		Message msg = new Message();
		msg.what = AFTER_SET;
		mHandler.sendMessage(msg);
	}

	@Override
	public void setCancel() {
		Message msg = new Message();
		msg.what = SET_CANCEL;
		mHandler.sendMessage(msg);
	}

	private void startSetWallpaper() {
		// 开始修改壁纸
		new Thread(new SetWallpaperTask(this, this)).start();
	}

	/**
	 * Any value outside the five constants falls through every branch and yields an empty toast
	 * text.
	 */
	private String getHandleString() {
		String handleString = "";
		if (typeValue.equals(VALUE_SMART_WALLPAPER)) {
			handleString = getString(R.string.handler_smart_wallapper);
		} else if (typeValue.equals(VALUE_SHAKE_WALLPAPER)) {
			handleString = getString(R.string.handler_shake_wallapper);
		} else if (typeValue.equals(VALUE_UNLOCK_WALLPAPER)) {
			handleString = getString(R.string.handler_unlock_wallapper);
		} else if (typeValue.equals(VALUE_COUNTDOWN_WALLPAPER)) {
			handleString = getString(R.string.handler_countdown_wallapper);
		} else if (typeValue.equals(VALUE_SHUDLE_WALLPAPER)) {
			handleString = getString(R.string.handler_shudle_wallapper);
		}
		return handleString;
	}

}
