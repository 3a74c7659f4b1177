/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. The share listeners.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
