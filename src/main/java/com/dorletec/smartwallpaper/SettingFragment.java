/*
 * The third page of the main pager, which shows and stores two wallpaper settings: multi-screen or
 * single-screen, and sequential or random rotation. Both are booleans in a preference file named
 * after this class, which SetWallpaperTask reads with the same keys and defaults. A tap on a row
 * writes the fixed value for that row and swaps the selected and unselected icons of its pair.
 * onActivityCreated sets the icons from the stored values. That call depends on setupViews having
 * already filled the icon fields during onCreateView.
 */
package com.dorletec.smartwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * Read by SetWallpaperTask. Both sides use true as the default.
	 */
	public static final String SETTING_IS_MULTISCREEN = "isMultiscreen";
	/**
	 * Read by SetWallpaperTask. Both sides use false as the default.
	 */
	public static final String SETTING_IS_RANDOM = "isRandomSelected";

	/**
	 * Two pairs of icons: multi/single and order/random. Within each pair, the code always shows
	 * exactly one as selected.
	 */
	private ImageView multiscreen_sign;
	private ImageView singlescreen_sign;
	private ImageView order_sign;
	private ImageView random_sign;

	/**
	 * The file name must match the one SetWallpaperTask opens, or the settings stop reaching the
	 * task.
	 */
	private final String perferenceName = SettingFragment.class.getName();

	public SettingFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the pager adds the returned view itself.
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		setupViews(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the icon fields are set and getActivity is available.
		setScreenTypeInit();
		setRandomInit();
	}

	private void setupViews(View v) {
		multiscreen_sign = (ImageView) v.findViewById(R.id.setting_multiscreen_sign);
		singlescreen_sign = (ImageView) v.findViewById(R.id.setting_singlescreen_sign);
		order_sign = (ImageView) v.findViewById(R.id.setting_order_sign);
		random_sign = (ImageView) v.findViewById(R.id.setting_random_sign);
		
		RelativeLayout multiRel= (RelativeLayout) v.findViewById(R.id.setting_multiscreen_rel);
		RelativeLayout singleRel= (RelativeLayout) v.findViewById(R.id.setting_singlescreen_rel);
		RelativeLayout orderRel= (RelativeLayout) v.findViewById(R.id.setting_order_rel);
		RelativeLayout randomRel= (RelativeLayout) v.findViewById(R.id.setting_random_rel);
		
		// Taps are caught on the whole row, not just the icon. onClick tells the rows apart by id.
		multiRel.setOnClickListener(this);
		singleRel.setOnClickListener(this);
		orderRel.setOnClickListener(this);
		randomRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case writes a fixed value, so tapping the row that is already selected just
		// rewrites the same value.
		switch (v.getId()) {
		case R.id.setting_multiscreen_rel:
			setScreenType(true);
			break;
		case R.id.setting_singlescreen_rel:
			setScreenType(false);
			break;
		case R.id.setting_order_rel:
			setRandomType(false);
			break;
		case R.id.setting_random_rel:
			setRandomType(true);
			break;
		default:
			break;
		}
	}


	/**
	 * 设置壁纸显示的方式
	 * 
	 * @param bool
	 *            true 全屏 false 单屏
	 */
	private void setScreenType(boolean bool) {
		SharedPreferences perfance = getActivity().getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perfance.edit();
		// true selects multi-screen. The icons change first, then the value is written.
		if (bool) {
			multiscreen_sign.setImageResource(R.drawable.setting_type_selected);
			singlescreen_sign.setImageResource(R.drawable.setting_type_unselected);
			editor.putBoolean(SETTING_IS_MULTISCREEN, true);
		} else {
			multiscreen_sign.setImageResource(R.drawable.setting_type_unselected);
			singlescreen_sign.setImageResource(R.drawable.setting_type_selected);
			editor.putBoolean(SETTING_IS_MULTISCREEN, false);
		}
		// Written synchronously, so the next wallpaper change uses the new mode.
		editor.commit();
	}

	/**
	 * 按已保存的设置初始化壁纸显示方式的选中状态
	 */
	private void setScreenTypeInit() {
		SharedPreferences perfance = getActivity().getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		// The default true matches SetWallpaperTask, so on first launch the icon shown agrees with
		// what the task does.
		boolean isMultiscreen = perfance.getBoolean(SETTING_IS_MULTISCREEN,
				true);
		if (isMultiscreen) {
			multiscreen_sign.setImageResource(R.drawable.setting_type_selected);
			singlescreen_sign
					.setImageResource(R.drawable.setting_type_unselected);
		} else {
			multiscreen_sign
					.setImageResource(R.drawable.setting_type_unselected);
			singlescreen_sign.setImageResource(R.drawable.setting_type_selected);
		}
	}

	/**
	 * 设置壁纸轮换方式 顺序可以 随机 false 顺序 true 随机
	 * 
	 * @param bool
	 */
	private void setRandomType(boolean bool) {
		SharedPreferences perfance = getActivity().getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perfance.edit();
		// true selects random rotation, false selects sequential.
		if (bool) {
			order_sign.setImageResource(R.drawable.setting_type_unselected);
			random_sign.setImageResource(R.drawable.setting_type_selected);
			editor.putBoolean(SETTING_IS_RANDOM, true);
		} else {

			order_sign.setImageResource(R.drawable.setting_type_selected);
			random_sign.setImageResource(R.drawable.setting_type_unselected);
			editor.putBoolean(SETTING_IS_RANDOM, false);
		}
		// After commit, the next SetWallpaperTask run picks by the new rule.
		editor.commit();
	}

	private void setRandomInit() {
		SharedPreferences perfance = getActivity().getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		// The default false matches the task, so sequential shows as selected until the user
		// changes it.
		boolean isRandomSelected = perfance.getBoolean(SETTING_IS_RANDOM,
				false);
		if (isRandomSelected) {
			order_sign.setImageResource(R.drawable.setting_type_unselected);
			random_sign.setImageResource(R.drawable.setting_type_selected);
		} else {
			order_sign.setImageResource(R.drawable.setting_type_selected);
			random_sign.setImageResource(R.drawable.setting_type_unselected);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the activity's back-press counter, so a back press after reaching this page shows
		// the hint again instead of exiting.
		SmartWallpaperActivity.back = 0;
	}
}
