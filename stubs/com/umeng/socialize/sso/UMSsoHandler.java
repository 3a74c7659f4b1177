/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. A platform handler; addToSocialSDK puts
 * its platform on the share panel.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedHashSet;

public abstract class UMSsoHandler {

	private static final LinkedHashSet<SHARE_MEDIA> platforms = new LinkedHashSet<SHARE_MEDIA>();

	public static LinkedHashSet<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		platforms.add(getPlatform());
	}
}
