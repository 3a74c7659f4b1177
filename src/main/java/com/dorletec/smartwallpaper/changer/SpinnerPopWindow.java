/*
 * A drop-down list shown in a popup, used in place of a spinner. The caller supplies the adapter
 * and a listener, and a tapped item's position goes to that listener after the popup closes.
 */
package com.dorletec.smartwallpaper.changer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorletec.smartwallpaper.R;

public class SpinnerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private Context mContext;

	private ListView mListView;

	private OnSpinnerItemClik mItemSelectListener;

	public SpinnerPopWindow(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void setItemListener(OnSpinnerItemClik listener) {
		mItemSelectListener = listener;
	}

	public void setAdapter(ArrayAdapter<String> adapter) {
		
		mListView.setAdapter(adapter);

	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.spiner_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key and touch input, and back or a touch outside closes
		// it.
		setFocusable(true);
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00);
		
		this.setBackgroundDrawable(dw);
		mListView = (ListView) view.findViewById(R.id.spinner_listview);
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup closes first. The listener, if one is set, then gets the tapped position; with
		// no listener the tap only closes the list.
		dismiss();
		if (mItemSelectListener != null)
			mItemSelectListener.onSpinnerItemClic(position);
	}

	public interface OnSpinnerItemClik {
		/**
		 * Receives the position of the tapped item in the adapter.
		 */
		void onSpinnerItemClic(int id);
	}

}
