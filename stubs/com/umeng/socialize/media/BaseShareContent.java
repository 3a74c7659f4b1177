/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. The content of a share to one platform.
 */
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {

	private String shareContent;
	private UMImage shareImage;
	private String targetUrl;
	private String title;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
