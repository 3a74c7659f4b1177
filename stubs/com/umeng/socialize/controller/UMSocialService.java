/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. It keeps the share content and media it
 * is given, and openShare shows a plain panel: the share text and the platforms added with
 * addToSocialSDK. Nothing is posted anywhere.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

public class UMSocialService {

	private final ArrayList<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
	private final ArrayList<UMediaObject> media = new ArrayList<UMediaObject>();
	private String shareContent;

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject mediaObject) {
		media.add(mediaObject);
	}

	public void openShare(Activity activity, boolean forceShowPanel) {
		ArrayList<String> names = new ArrayList<String>();
		for (SHARE_MEDIA platform : UMSsoHandler.getPlatforms()) {
			names.add(platform.name());
		}
		new AlertDialog.Builder(activity).setTitle(shareContent)
				.setItems(names.toArray(new String[names.size()]), null).show();
	}
}
