/*
 * Turns both wallpaper alarms into a service request. Countdown and schedule broadcasts start
 * SmartWallpaperService with ACTION_SET_WALLPAPER and a type extra naming which alarm fired.
 */
package com.dorletec.smartwallpaper.changer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SmartWallpaperService;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_COUNT_DOWN="action_count_down";
    public static final String ACTION_SHEDU="action_shedu";
   
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // While a wallpaper is already being set, the broadcast is dropped, not queued.
        if(SetWallpaperTask.isSetting){
            return;
        }
        String action=intent.getAction();
        Intent serviceIntent=new Intent(context, SmartWallpaperService.class);
        // Any other action starts the service without a type extra.
        if(action.equals(ACTION_COUNT_DOWN)){
            serviceIntent.putExtra(SmartWallpaperService.KEY_SET_WALLPAPER_TYPE, SmartWallpaperService.VALUE_COUNTDOWN_WALLPAPER);
        }else if(action.equals(ACTION_SHEDU)){
            serviceIntent.putExtra(SmartWallpaperService.KEY_SET_WALLPAPER_TYPE, SmartWallpaperService.VALUE_SHUDLE_WALLPAPER);
        }
        serviceIntent.setAction(SmartWallpaperService.ACTION_SET_WALLPAPER);
        context.startService(serviceIntent);
    }
    

}
