/*
 * Rebuilds a horizontal row of square folder labels each time setTitles runs. The label whose path
 * equals the stored selection gets the selected background. A tap stores that label's folder path
 * and calls the LinearItemClick callback, but the row does not repaint itself. The new highlight
 * appears only when setTitles is called again. setLinearItemClick must be called before any label
 * is tapped.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;

import java.util.ArrayList;

/**
 * 横向显示各个文件夹的标签，并标出当前选择的一项
 *
 * The chosen folder's path is stored under selectPath, in a preferences file named after this
 * class.
 */
public class SelectDetailLinearlayout extends LinearLayout {

	Context context;
	// 获取当前选择的是哪一项
	public static final String selectPath = "album_select_item";
	/**
	 * The reader in setTitles and the writer in ItemClickListener both use this name, so they
	 * share one preferences file.
	 */
	private String perferenceName = SelectDetailLinearlayout.class.getName();
	LinearItemClick callback;

	public SelectDetailLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 设置子项的点击监听
	 * 
	 * @param callback
	 *            监听器
	 */
	public void setLinearItemClick(LinearItemClick callback) {
		this.callback = callback;
	}

	/**
	 * 根据传入的集合来显示相应的标语
	 * 
	 * @param cells
	 *            集合
	 */
	public void setTitles(ArrayList<FolderData> cells) {
		removeAllViews();
		// 获取相应的点击位置
		SharedPreferences user = context.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
		// When nothing is stored, the text "null" is compared instead. It matches a folder only if
		// its path is that exact text.
		String select = user.getString(selectPath, "null");
		for (int i = 0; i < cells.size(); i++) {
			addView(createDataTextView(cells.get(i), select));
		}
		invalidate();
	}

	/**
	 * 为文件夹创建标签，选中的文件夹使用选中背景
	 * 
	 * @param data
	 * @param select
	 *            当前选择的文件夹路径
	 * @return 标签
	 */
	private TextView createDataTextView(FolderData data, String select) {
		TextView view = new TextView(context);
		view.setText(data.getFolderName());
		// A 60 dp square. At density 2.0 that is 60 * 2 + 0.5 = 120.5, cut to 120 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(60), dip2px(60));
		view.setLayoutParams(lp);

		// Matches only on exact path text. A path that differs only by a trailing slash does not
		// match.
		if (data.getFolderPath().equals(select)) {
			view.setBackgroundResource(R.drawable.album_add_item_selected_bg);
		} else {
			view.setBackgroundResource(R.drawable.album_add_item_unselected_bg);
		}
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setOnClickListener(new ItemClickListener(data));
		return view;
	}

	private class ItemClickListener implements OnClickListener {

		FolderData data;

		public ItemClickListener(FolderData data) {
			super();
			this.data = data;
		}

		@Override
		public void onClick(View view) {
			SharedPreferences pref = context.getSharedPreferences(
					perferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(selectPath, data.getFolderPath());
			// commit writes synchronously, so code run from the callback already reads the new
			// path.
			editor.commit();
			// 通知回调
			callback.linearCancelClick();
		}

	}

	private int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp. At density 1.5, 90 px gives 90 / 1.5 + 0.5 = 60.5, cut to 60.
		return (int) (pxValue / scale + 0.5f);
	}

	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// At density 1.5, 60 dp gives 60 * 1.5 + 0.5 = 90.5, cut to 90 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 此LinearLayout中子项的点击回调事件
	 */
	public interface LinearItemClick {

		/**
		 * 子项被点击后回调
		 */
		void linearCancelClick();
	}
}
