/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. The platforms that can be added to the panel.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
