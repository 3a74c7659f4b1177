/*
 * Stand-in for Umeng's analytics service (a server that can't be had here): a plain stand-in that
 * lets the app's calls run and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
