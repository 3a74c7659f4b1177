/*
 * Opens the app's share dialog through one shared instance. openShareDialog chooses a path by the
 * language of the default locale. For zh, it fills the Umeng controller with the share text, the
 * launcher icon and a link for QQ, QZone, WeChat and WeChat Moments, adds those platforms and
 * opens the Umeng share panel. For any other language, it sends the text to the system share
 * chooser. An exception on either path is printed and swallowed, so a failed share shows nothing
 * to the user.
 */
package com.dorletec.smartwallpaper;

import android.content.Intent;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Locale;

/**
 * 主页面分享工具类
 */
public class SocailShareUtil {

	/**
	 * Fetched by this class's own descriptor, which differs from the one SocailShareWallpaperUtil
	 * uses.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.dorletec.smartwallpaper.share.software", RequestType.SOCIAL);
	private SmartWallpaperActivity context;
	private MySnsPostListener listener;

	private static SocailShareUtil fInstance;

	private SocailShareUtil(SmartWallpaperActivity context) {
		this.context = context;
		listener = new MySnsPostListener(context);
		mController.registerListener(listener);
	}

	/**
	 * The first call builds the instance with its activity; later calls ignore their argument and
	 * return that same instance.
	 */
	public static SocailShareUtil getIntance(SmartWallpaperActivity context) {
		if (fInstance == null) {
			fInstance = new SocailShareUtil(context);
		}

		return fInstance;
	}

	public UMSocialService getController() {
		return mController;
	}

	public void openShareDialog(SmartWallpaperActivity activity) {

		try {

			// Only the language code is compared, so zh with any region, such as zh-CN or zh-TW,
			// takes the Umeng path.
			if ("zh".equals(Locale.getDefault().getLanguage())) {
				shareForChina(activity);
			} else {
				shareForForeign(activity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 中文版本分享
	 */
	private void shareForChina(SmartWallpaperActivity context) {

		// 微信 appID、appSecret
		String wxAppID = "YOUR_WX_APP_ID";
		String wxAppSecret = "YOUR_WX_APP_SECRET";

		// qq空间和qq
		String qqZoneAppID = "YOUR_QQ_APP_ID";
		String qqZoneAppKey = "YOUR_QQ_APP_KEY";

		String targetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dorletec.smartwallpaper";

		String shareContent = context.getResources().getString(
				R.string.share_software_content);

		// 设置分享内容
		mController.setShareContent(shareContent);
		// 设置分享图片
		mController.setShareMedia(new UMImage(context, R.drawable.ic_launcher));

		// qq分享
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setShareImage(new UMImage(context,
				R.drawable.ic_launcher));
		qqShareContent.setTargetUrl(targetUrl);
		qqShareContent.setTitle(context.getResources().getString(
				R.string.app_name));
		mController.setShareMedia(qqShareContent);

		// qq空间分享
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		qzone.setTargetUrl(targetUrl);
		qzone.setTitle(context.getResources().getString(R.string.app_name));
		mController.setShareMedia(qzone);

		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent
				.setTitle(context.getResources().getString(R.string.app_name));
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareImage(new UMImage(context,
				R.drawable.ic_launcher));
		weixinContent.setTargetUrl(targetUrl);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		// Moments uses the share text as its title, while QQ, QZone and WeChat use the app name.
		circleMedia.setTitle(shareContent);
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, wxAppID, wxAppSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, wxAppID,
				wxAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, qqZoneAppID,
				qqZoneAppKey);
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间
		QZoneSsoHandler qss = new QZoneSsoHandler(context, qqZoneAppID,
				qqZoneAppKey);
		qss.addToSocialSDK();

		mController.registerListener(listener);
		mController.openShare(context, false);

	}

	/**
	 * 国际版本分享
	 */
	private void shareForForeign(SmartWallpaperActivity context) {

		String shareContent = context.getResources().getString(
				R.string.share_software_content);

		// ACTION_SEND with text/plain reaches any app that takes plain text; createChooser shows
		// the list each time, titled with the app name.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		context.startActivity(Intent.createChooser(intent,
				context.getResources().getString(R.string.app_name)));

	}

	/**
	 * Receives post start and completion callbacks from the controller; both bodies are empty, so
	 * share results are not acted on.
	 */
	class MySnsPostListener implements SocializeListeners.SnsPostListener {

		private SmartWallpaperActivity context;

		public MySnsPostListener(SmartWallpaperActivity context) {
			this.context = context;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
		}

	}

}
