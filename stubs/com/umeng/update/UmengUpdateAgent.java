/*
 * Stand-in for Umeng's update service (a server that can't be had here): a plain stand-in that
 * knows of no newer version, so each check answers the listener with status 1 (no update).
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		forceUpdate(context);
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(1, new UpdateResponse());
		}
	}
}
