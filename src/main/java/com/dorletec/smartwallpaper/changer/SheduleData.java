/*
 * Holds one schedule row: its database id, its time text and a seven-character day mask. It also
 * keeps the context used to turn that mask into a readable label.
 */
package com.dorletec.smartwallpaper.changer;

import android.content.Context;

import com.dorletec.smartwallpaper.R;

public class SheduleData {
	
	private int id;
	private String time;
	private String weekdays;
	private Context context;
		
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getWeekdays() {
		return weekdays;
	}
	/**
	 * The context is stored here, so setWeekdays must be called before getParseDays.
	 */
	public void setWeekdays(String weekdays, Context context) {
		this.weekdays = weekdays;
		this.context = context;
	}
	
	public String getParseDays(){
		return parseWeekdays(weekdays, context);
	}
	
	private String parseWeekdays(String days, Context context){
		StringBuffer sb = new StringBuffer();
		sb.append("( ");
		// The three exact masks get a single word each. Any other mask lists, for each '1' at
		// position i, the i-th name of R.array.weekdays followed by a space; for example "0010100"
		// gives names 2 and 4.
		if(days.equals("1111111")){
			sb.append(context.getString(R.string.changer_schedule_everyday));
		}
		else if(days.equals("1000001")){
			sb.append(context.getString(R.string.changer_schedule_weekend));
		}else if (days.equals("0111110")) {
			sb.append(context.getString(R.string.changer_schedule_weekday));
		}
		else {
			char[] daysArray = days.toCharArray();
			String[] weekArray = context.getResources().getStringArray(R.array.weekdays);
			for(int i=0; i < daysArray.length; i++){
				if(daysArray[i] == '1'){
					sb.append(weekArray[i]);
					sb.append(" ");
				}
			}
		} 
		sb.append(" )");
		return sb.toString();
	}
	
}
