/*
 * Shows each schedule row as one line of text: the row's time followed by its parsed day label.
 * Views are reused through a holder kept in the view's tag.
 */
package com.dorletec.smartwallpaper.changer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;

import java.util.ArrayList;

public class SheduleListViewAdapter extends ArrayAdapter<SheduleData>{

	ArrayList<SheduleData> cells;
	Context context;
	
	public SheduleListViewAdapter(Context context,
			ArrayList<SheduleData> cells) {
		// Resource id 0 is never inflated here, because getView inflates its own layout.
		super(context, 0, cells);
		this.context = context;
		// The same list the fragment refills, so notifyDataSetChanged sees new rows without a new
		// adapter.
		this.cells = cells;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SheduleData data = cells.get(position);
		String time = data.getTime();
		// For example, time "08:00" with mask "1111111" shows as "08:00( " then the everyday text,
		// then " )".
		final String timeString = time + data.getParseDays();
		SheduleHolder holder;
		if(convertView == null){
			holder = new SheduleHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.changer_shedule_listadapter, parent, false);
			holder.tv = (TextView) convertView.findViewById(R.id.shedule_adapter_text);
			convertView.setTag(holder);
		}else{
			holder = (SheduleHolder) convertView.getTag();
		}
		
		holder.tv.setText(timeString);
		return convertView;
	}
	
	
	static class SheduleHolder{
		TextView tv;
	}
}
