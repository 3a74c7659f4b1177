/*
 * Starts SmartWallpaperService with the unlock change type whenever its broadcast arrives. It does
 * this only if key_unlock_changer is on in ChangerItemView's preference file and no
 * SetWallpaperTask is running.
 */
package com.dorletec.smartwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorletec.smartwallpaper.changer.ChangerItemView;

public class UnlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settingPll = context.getSharedPreferences(ChangerItemView.class.getName(),
				Context.MODE_PRIVATE);
		boolean isShouldChanger = settingPll.getBoolean("key_unlock_changer", false);
		
		if(!SetWallpaperTask.isSetting && isShouldChanger){
			Intent service = new Intent(context, SmartWallpaperService.class);
			service.setAction(SmartWallpaperService.ACTION_SET_WALLPAPER);
			service.putExtra(SmartWallpaperService.KEY_SET_WALLPAPER_TYPE, SmartWallpaperService.VALUE_UNLOCK_WALLPAPER);
			context.startService(service);
		}
	}

}
