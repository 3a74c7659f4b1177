/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. An image to share: a drawable id or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage implements UMediaObject {

	private final Bitmap bitmap;

	public UMImage(Context context, int resourceId) {
		this(context, BitmapFactory.decodeResource(context.getResources(), resourceId));
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
