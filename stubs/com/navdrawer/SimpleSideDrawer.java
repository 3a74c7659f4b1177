/*
 * Stand-in for the SimpleSideDrawer library (com.navdrawer), which no package registry serves: a
 * small working replacement with only the members this app calls. The menu layout lies behind the
 * activity's content on the left, inside the activity's own window, so the activity finds its
 * views with findViewById; toggleLeftDrawer slides the content aside to show it, or back.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

	private final Activity activity;
	private ViewGroup content;
	private View menu;
	private boolean opened;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	public void setLeftBehindContentView(int layout) {
		content = (ViewGroup) activity.findViewById(android.R.id.content);
		int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		menu = activity.getLayoutInflater().inflate(layout, content, false);
		menu.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		menu.setVisibility(View.INVISIBLE);
		content.addView(menu, 0);
	}

	public void toggleLeftDrawer() {
		opened = !opened;
		menu.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child != menu) {
				child.setTranslationX(opened ? menu.getLayoutParams().width : 0);
			}
		}
	}
}
