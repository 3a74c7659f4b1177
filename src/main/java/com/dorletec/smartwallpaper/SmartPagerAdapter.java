/*
 * Supplies the three pages of the main pager: 0 change, 1 album, 2 settings. This order must match
 * the tab indices the activity uses.
 */
package com.dorletec.smartwallpaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorletec.smartwallpaper.album.AlbumFragment;
import com.dorletec.smartwallpaper.changer.ChangeFragment;

public class SmartPagerAdapter extends FragmentPagerAdapter {

	private final int NUM_ITEMS = 3;

	public SmartPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ChangeFragment();
			break;
		case 1:
			fragment = new AlbumFragment();
			break;
		case 2:
			fragment = new SettingFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

}
