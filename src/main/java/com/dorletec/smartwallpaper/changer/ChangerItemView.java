/*
 * A toggle row for the changer page: an icon, a title and a checkbox whose state is kept in a
 * private preferences file under a key given in the layout XML. The constructors read the
 * attributes and the saved state. onFinishInflate then builds the child views and applies that
 * state. Each change to the box is saved at once. For the row whose key is "key_shake_changer",
 * checking the box shows a notification and unchecking it removes that notification.
 */
package com.dorletec.smartwallpaper.changer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SmartWallpaperActivity;

public class ChangerItemView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{

	NotificationManager nManager;
	private Drawable icon;
	private String title;
	private boolean isShowCheckbox;
	private String key;
	private CheckBox checkbox;
	private boolean isSelected;
	/**
	 * Every row shares this preferences file; they differ only by key.
	 */
	private final String perferenceName = ChangerItemView.class.getName();
	Context context;
	
	public ChangerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bindAttrs(attrs);
		 nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public ChangerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		bindAttrs(attrs);
		 nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private void bindAttrs(AttributeSet attrs) {
		// Attributes are read by position in R.styleable.ChangerItem: 0 the key, 1 the icon, 2 the
		// title, 3 whether the box shows, which defaults to false.
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ChangerItem);
		key = array.getString(0);
		title = array.getString(2);
		icon = array.getDrawable(1);
		isShowCheckbox = array.getBoolean(3, false);
		SharedPreferences perference = getContext().getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
		isSelected = perference.getBoolean(key, false);
		array.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.changer_item_view, null);
		LayoutParams relLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(v, relLayoutParams);
		
		ImageView itemIcon = (ImageView) findViewById(R.id.item_icon);
		TextView itemText = (TextView) findViewById(R.id.item_title);
		checkbox = (CheckBox) findViewById(R.id.item_checkbox);
		// The listener is set before setChecked below. A saved true state therefore fires it at
		// inflate, which saves the state again and, for the shake row, shows the notification
		// again.
		checkbox.setOnCheckedChangeListener(this);
		// The saved preference is the state, so the box keeps no view state of its own: every row's
		// box has the same id, and restoring saved view state (the pager does it when the page
		// comes back) would give all rows the state of the last one, turning shake or unlock off.
		checkbox.setSaveEnabled(false);
		itemIcon.setImageDrawable(icon);
		itemText.setText(title);
		checkbox.setChecked(isSelected);
		// INVISIBLE keeps the box in the layout, so setItemClick still toggles and saves a hidden
		// box.
		if(isShowCheckbox)
			checkbox.setVisibility(View.VISIBLE);
		else
			checkbox.setVisibility(View.INVISIBLE);
		
	}
	
	
	/**
	 * Lets a tap anywhere on the row flip the box; the change then runs through onCheckedChanged.
	 */
	public void setItemClick(){
		checkbox.setChecked(!checkbox.isChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences preferences = getContext().getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
		System.out.println("key == " + key);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, isChecked);
		// commit writes synchronously, so the state is on disk before the notification step.
		editor.commit();
		if(key.equals("key_shake_changer")){
			if(isChecked){
				showNotification();
			}else{
				cancelNotification();
			}
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification()
	{
		
		Intent intent = new Intent(context, SmartWallpaperActivity.class);
		// An activity started from a context that may not be an activity needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			Notification.Builder builder = new Notification.Builder(context)
			.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.setAutoCancel(true)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(context.getString(R.string.changer_shake_start));
			
			Notification notification = builder.build();
			// Id 100 is shared with cancelNotification, so the shake notification is shown and
			// removed as one entry.
			nManager.notify(100, notification);
			
		}else{
			
			String title = context.getResources().getString(R.string.app_name);
			String content = context.getResources().getString(R.string.changer_shake_start);
			// Builds the notification with the older constructor and setLatestEventInfo, for
			// platforms below Jelly Bean.
			Notification notification = new Notification(R.drawable.ic_launcher, content, System.currentTimeMillis());
			notification.setLatestEventInfo(context, title, content, contentIntent);
			nManager.notify(100, notification);
			
		}
		
	}
	
	private void cancelNotification()
	{
		nManager.cancel(100);
	}

}
