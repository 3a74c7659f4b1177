/*
 * Adapts the dialog's seven weekday cells to grid items, showing each day's label with a red
 * selected or grey unselected background and text colour. Items are recycled through an
 * AlarmHolder tag. The list is shared with the dialog, which flips isSelected and calls
 * notifyDataSetChanged to redraw.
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

public class AddAlarmGridAdapter extends ArrayAdapter<AddSheduleDialog.WeekDayData> {

    Context context;
    ArrayList<AddSheduleDialog.WeekDayData> cells;

    public AddAlarmGridAdapter(Context context,ArrayList<AddSheduleDialog.WeekDayData> cells) {
        super(context, 0, cells);
        this.context=context;
        this.cells=cells;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddSheduleDialog.WeekDayData data=cells.get(position);
        AlarmHolder holder;
        // A new item is inflated only when there is none to recycle; the holder caches the
        // TextView so recycled items skip findViewById.
        if(convertView==null){
            holder=new AlarmHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.dialog_add_alarm_gridadapter,parent,false);
            holder.num_tv=(TextView)convertView.findViewById(R.id.dialog_add_alarm_num);
            convertView.setTag(holder);
        }else{
            holder=(AlarmHolder)convertView.getTag();
        }
        holder.num_tv.setText(data.getDay());
        int color;
        // Both branches set background and colour, so a recycled view never keeps the styling of
        // the day it showed before.
        if(data.isSelected()){
        holder.num_tv.setBackgroundResource(R.drawable.changer_dialog_item_bg_selected);
        color=context.getResources().getColor(R.color.changer_add_dialog_item_red);
        }else{
        holder.num_tv.setBackgroundResource(R.drawable.changer_dialog_item_bg_unselected);
        color=context.getResources().getColor(R.color.changer_add_dialog_item_grey);
        }
        holder.num_tv.setTextColor(color);
        return convertView;    
  }
    
   static class AlarmHolder{  
        TextView num_tv;
        
    }
    
}
