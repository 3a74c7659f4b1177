/*
 * Shows the splash layout and, after 1.5 seconds, opens SmartWallpaperActivity and finishes
 * itself, so Back never returns to the splash. The screen stays in portrait unless the
 * allow_rotation resource is true.
 */
package com.dorletec.smartwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

public class SmartWallpaperSplash extends Activity {

	private static final long SPLASH_DISPLAY_LENGTH = 1500;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setScreenOrientation();

		setContentView(R.layout.activity_smart_wallpaper_splash);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(SmartWallpaperSplash.this,
						SmartWallpaperActivity.class);
				SmartWallpaperSplash.this.startActivity(mainIntent);
				SmartWallpaperSplash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);

	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early (Back) starts no main screen after it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * UNSPECIFIED leaves orientation to the system; otherwise the screen is fixed to portrait.
	 */
	private void setScreenOrientation() {
		boolean enableRotation = getResources().getBoolean(R.bool.allow_rotation);
		if (enableRotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
