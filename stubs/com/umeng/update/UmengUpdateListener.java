/*
 * Stand-in for Umeng's update service (a server that can't be had here): the listener of an update
 * check. Status 0 means a newer version, 1 none, 3 a time out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
