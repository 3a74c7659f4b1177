/*
 * The main screen: a three-page pager with a sliding underline under its tabs, a left drawer menu
 * for sharing, feedback and update checks, and a double back press to exit. onCreate order
 * matters. setContentView comes before initTabs, which looks up views and computes the tab
 * offsets. setupViews attaches the drawer menu before initSlide fills its rows. It also starts the
 * background service and runs feedback, update and analytics calls. The static back counter is
 * shared with SettingFragment, which resets it.
 */
package com.dorletec.smartwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SmartWallpaperActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Drawer around the content. Its left view is the menu layout whose rows initSlide looks up.
	 */
	private SimpleSideDrawer mSlide;
	private FeedbackAgent feedbackAgent;
	TextView tab_text1, tab_text2, tab_text3;
	View line;
	/**
	 * Horizontal offsets of the underline for tabs 1 and 2, set in initWidth. On a 1080 px screen
	 * they are 360 and 720.
	 */
	private float first, second;
	private ViewPager pager;
	private SmartPagerAdapter pagerAdapter;
	/**
	 * Set only by the manual update tap, so the listener shows its toasts for that check alone and
	 * then clears the flag.
	 */
	private boolean forceUpdate = false;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the shared image loader with its default configuration before the layout and
		// pages are created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setScreenOrientation();
		setContentView(R.layout.activity_smart_wallpaper);
		initTabs();
		setupViews();
		// Runs after setupViews has attached the drawer menu layout, whose rows it fills in.
		initSlide();

		Intent service = new Intent(this, SmartWallpaperService.class);
		// 启动服务后 应该什么也不干
		service.setAction(SmartWallpaperService.ACTION_START_SERVICE_ONLY);
		startService(service);
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		// Only a warning: the activity still opens without an SD card.
		if (!SmartUtils.isSdcardMounted()) {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	private void setScreenOrientation() {
		// 判断是否可以支持屏幕旋转
		boolean enableRotation = getResources().getBoolean(
				R.bool.allow_rotation);
		// The resource value decides: true leaves orientation to the system, false locks portrait.
		if (enableRotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void setupViews() {
		mSlide = new SimpleSideDrawer(this);
		mSlide.setLeftBehindContentView(R.layout.activity_sliding_menu);

		pager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new SmartPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Page changes, whether swiped or caused by a tab tap, reach onPageSelected, which moves
		// the underline.
		pager.setOnPageChangeListener(this);
	}

	private void initSlide() {
		// Each menu row contains a shared item layout. Its label is found inside the row by the
		// common slide_item_text id and given the row's text.
		LinearLayout shareWallpaperLinear = (LinearLayout) findViewById(R.id.slide_share_wallpaper_mark);
		TextView shareText = (TextView) shareWallpaperLinear
				.findViewById(R.id.slide_item_text);
		shareText.setText(getString(R.string.slide_share_wallpaper));

		LinearLayout shareSoftwareLinear = (LinearLayout) findViewById(R.id.slide_share_software_mark);
		TextView shareSoftwareText = (TextView) shareSoftwareLinear
				.findViewById(R.id.slide_item_text);
		shareSoftwareText.setText(getString(R.string.slide_share_software));

		LinearLayout aboutLinear = (LinearLayout) findViewById(R.id.slide_about_mark);
		TextView aboutText = (TextView) aboutLinear
				.findViewById(R.id.slide_item_text);
		aboutText.setText(getString(R.string.slide_about));

		TextView versionText = (TextView) findViewById(R.id.current_version);
		// Shows "null" if the version can't be read.
		versionText.setText(getVersion(this));

		LinearLayout feedLinear = (LinearLayout) findViewById(R.id.slide_feedback_mark);
		TextView feedbackText = (TextView) feedLinear
				.findViewById(R.id.slide_item_text);
		feedbackText.setText(getString(R.string.slide_feedback));

		LinearLayout updateLinear = (LinearLayout) findViewById(R.id.slide_update_mark);
		TextView updateText = (TextView) updateLinear
				.findViewById(R.id.slide_item_text);
		updateText.setText(getString(R.string.slide_update));

		shareWallpaperLinear.setOnClickListener(this);
		shareSoftwareLinear.setOnClickListener(this);
		aboutLinear.setOnClickListener(this);
		updateLinear.setOnClickListener(this);
		feedLinear.setOnClickListener(this);
	}

	private void initTabs() {
		ImageView expandImg = (ImageView) findViewById(R.id.smart_title_expand_img);

		tab_text1 = (TextView) findViewById(R.id.tab_change_text);
		tab_text2 = (TextView) findViewById(R.id.tab_album_text);
		tab_text3 = (TextView) findViewById(R.id.tab_setting_text);
		line = findViewById(R.id.tab_line);

		initWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line
				.getLayoutParams();
		// Integer division gives each tab a third of the width, e.g. 1080 / 3 = 360 px.
		params.width = screenWidth / 3;
		line.setLayoutParams(params);
		expandImg.setOnClickListener(this);
		tab_text1.setOnClickListener(this);
		tab_text2.setOnClickListener(this);
		tab_text3.setOnClickListener(this);
	}

	/**
	 * The page the underline currently sits at. It starts at 0, the pager's first page.
	 */
	private int currPosition = 0;

	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println("onPageScrollStateChanged === " + state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The animation runs from the old tab's offset to the new one. For example, going from
		// page 0 to 2 on a 1080 px screen moves the line from 0 to 720.
		TranslateAnimation ta = null;

		switch (position) {
		case 0:
			if (currPosition == 1) {
				ta = new TranslateAnimation(first, 0, 0, 0);
			}
			if (currPosition == 2) {
				ta = new TranslateAnimation(second, 0, 0, 0);
			}
			break;
		case 1:
			if (currPosition == 0) {
				ta = new TranslateAnimation(0, first, 0, 0);
			}
			if (currPosition == 2) {
				ta = new TranslateAnimation(second, first, 0, 0);
			}
			break;
		case 2:
			if (currPosition == 0) {
				ta = new TranslateAnimation(0, second, 0, 0);
			}
			if (currPosition == 1) {
				ta = new TranslateAnimation(first, second, 0, 0);
			}
			break;
		}
		// Stored before the animation starts, so the next selection starts from this tab.
		currPosition = position;

		ta.setDuration(300);
		// fillAfter keeps the line at the end offset. The view's own layout position stays at the
		// first tab.
		ta.setFillAfter(true);
		line.startAnimation(ta);
	}

	/**
	 * Counts back presses in a row. Any click here resets it, and so does
	 * SettingFragment.onResume.
	 */
	public static int back = 0;

	@Override
	public void onClick(View v) {
		// Any tap cancels a pending exit, so the next back press only shows the hint again.
		back = 0;
		switch (v.getId()) {
		// 左侧的滑动菜单
		case R.id.slide_share_wallpaper_mark:
			SocailShareWallpaperUtil.getIntance(this).openShareDialog(this);
			break;
		case R.id.slide_share_software_mark:
			SocailShareUtil.getIntance(this).openShareDialog(this);
			break;
		case R.id.slide_feedback_mark:
			feedbackAgent.startFeedbackActivity();
			break;
		case R.id.slide_update_mark:
			forceUpdate = true;
			// A new listener is registered on each tap. Only status 1 and status 3 produce a
			// toast.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 1: // none update
						if (forceUpdate) {
							Toast.makeText(SmartWallpaperActivity.this,
									R.string.slider_update_no_new_version,
									Toast.LENGTH_SHORT).show();
							forceUpdate = false;
						}
						break;
					case 3: // time out
						if (forceUpdate) {
							Toast.makeText(SmartWallpaperActivity.this,
									R.string.slider_update_time_out,
									Toast.LENGTH_SHORT).show();
							forceUpdate = false;
						}
						break;
					}
				}
			});
			// Starts the on-demand check. Its result comes back to the listener set just above.
			UmengUpdateAgent.forceUpdate(this);
			break;

		// 顶上的那个指代拉伸sliding menu的箭头
		case R.id.smart_title_expand_img:
			mSlide.toggleLeftDrawer();
			break;
		case R.id.tab_change_text:
			pager.setCurrentItem(0);
			break;
		case R.id.tab_album_text:
			pager.setCurrentItem(1);
			break;
		case R.id.tab_setting_text:
			pager.setCurrentItem(2);
			break;

		}
	}

	private void isExpand(int id, boolean isexpand) {
	}

	private void initWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// The division is in integers before the value is stored as a float: 1000 px gives 333.0
		// and 666.0.
		first = screenWidth / 3;
		second = first * 2;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获得当前软件的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		String version;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// Prefixing "" turns a missing versionName into the text "null" instead of a null
			// return.
			version = "" + packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "null";
		}
		return version;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a hint, and the second finishes the activity and resets the
			// counter. Returning true consumes the key, so the system does not close the screen on
			// the first press.
			back++;
			switch (back) {
			case 1:
				Toast.makeText(this, R.string.return_app_one,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				back = 0;
				finish();
				break;
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
