/*
 * Stand-in for Umeng's social share SDK (share panel and QQ/WeChat sign-in, services that can't be
 * had here): a plain stand-in that lets the app's share code run. What can be handed to setShareMedia.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
