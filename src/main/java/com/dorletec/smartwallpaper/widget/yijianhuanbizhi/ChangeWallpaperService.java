/*
 * Shows a looping loading animation on the home-screen widget while asking SmartWallpaperService
 * to set a new smart wallpaper. Each start posts the animation on the main looper, then sends the
 * set-wallpaper request from a background thread. Frames are redrawn through a single RemoteViews
 * pushed to every instance of ChangeWallpaperAppWidgetProvider, and other code stops the cycle by
 * sending message 1 to the static mStopAnimhandler.
 */
package com.dorletec.smartwallpaper.widget.yijianhuanbizhi;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SmartWallpaperService;

@SuppressLint("HandlerLeak")
public class ChangeWallpaperService extends Service {

	private ComponentName mAppWidget;
	private AppWidgetManager mAppWidgetManager;
	private RemoteViews mRemoteView;
	private int mDrawableIndex = 0;
	private Handler mAnimHandler;
	/**
	 * Static so other classes can reach it; it is built in onCreate on the main thread, so its
	 * messages run there, and what == 1 cancels the pending frame.
	 */
	public static Handler mStopAnimhandler;
	private int mImageIds[];
	private boolean isLoading;

	@Override
	public void onCreate() {
		super.onCreate();
		mRemoteView = new RemoteViews(getPackageName(),R.layout.yijianhuanbizhi_widget_layout);
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		mAppWidget = new ComponentName(this,ChangeWallpaperAppWidgetProvider.class);
		mAnimHandler = new Handler(getMainLooper());
		// The eight frames are shown in this order, one every 50 ms.
		mImageIds = new int[]{R.drawable.loading_1,R.drawable.loading_2,R.drawable.loading_3,
				R.drawable.loading_4,R.drawable.loading_5,R.drawable.loading_6,R.drawable.loading_7,R.drawable.loading_8};
		mStopAnimhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					mAnimHandler.removeCallbacks(loadingRefreshAnim);
					isLoading = false;
				}
			}
		};
	}
	
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	@Override
	public void onStart(Intent intent, int startId) {
		// Started before the thread so the widget animates while the request is sent.
		startLoadingAnim();
		new Thread(){
			public void run() {
				setWallpaper();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		super.onStart(intent, startId);
	};
	
	private void setWallpaper(){
		// Skips the request while SetWallpaperTask reports a set in progress, so a tap during a
		// set starts nothing new.
		if(!SetWallpaperTask.isSetting){
			Intent intent = new Intent(getApplicationContext(),SmartWallpaperService.class);
			intent.setAction(SmartWallpaperService.ACTION_SET_WALLPAPER);
			intent.putExtra(SmartWallpaperService.KEY_SET_WALLPAPER_TYPE, SmartWallpaperService.VALUE_SMART_WALLPAPER);
			startService(intent);
		}
	}

	private void startLoadingAnim() {
		mAnimHandler.removeCallbacks(loadingRefreshAnim);
		mAnimHandler.post(loadingRefreshAnim);
	}

	private void onLoadingRefresh(){
		// Incremented before use, so the first frame drawn is index 1 (loading_2); when the index
		// reaches 8, 8 % 8 = 0 wraps back to loading_1.
		mDrawableIndex++;
		mRemoteView.setImageViewResource(R.id.image1, mImageIds[mDrawableIndex%mImageIds.length]);
		mAppWidgetManager.updateAppWidget(mAppWidget, mRemoteView);
	}
	
	// Cycles the widget's loading frames every 50 ms until stopped via mStopAnimhandler.
	private Runnable loadingRefreshAnim = new Runnable() {
		public void run() {
			if(!isLoading){
				onLoadingRefresh();
				// Removing before reposting keeps at most one frame pending, so repeated starts do
				// not speed up the cycle.
				mAnimHandler.removeCallbacks(loadingRefreshAnim);
				mAnimHandler.postDelayed(loadingRefreshAnim, 50);
			}
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending frame so the widget is not updated after the service is gone.
		mAnimHandler.removeCallbacks(loadingRefreshAnim);
	}

}
