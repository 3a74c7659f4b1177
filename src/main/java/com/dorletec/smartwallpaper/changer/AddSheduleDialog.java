/*
 * Lets the user create, edit or delete a weekly wallpaper schedule, stored as a row with a "HH:mm"
 * time and a seven-character weekday mask of '0' and '1'. In add mode the fields start at today
 * and the current time; in edit mode setData must be called before the dialog is created, because
 * onCreate and setupViews read it. Commit writes the row, then arms one weekly repeating alarm per
 * selected day at request code (id-1)*7 plus the day index. Delete and edit first cancel the old
 * codes by rereading the stored mask. The callback's sheduleChanged runs after each database
 * change.
 */
package com.dorletec.smartwallpaper.changer;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SmartDBHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class AddSheduleDialog extends Dialog implements OnClickListener {
    
    

    EditText editText;
    EditText hourEdit;
    EditText minuteEdit;
    Context context;
    SmartDBHelper dbHelper;
    
    AddAlarmGridAdapter adapter;
    ArrayList<WeekDayData> cells;
    SheduleCallback callback;
    /**
     *  0 unselected, 1 selected
     */
    private final int[] weekdayState={0,1};
    SheduleData shedulData=null;
    private boolean isAdd;
    
    public AddSheduleDialog(Context context,SheduleCallback callback, int style,boolean isAdd) {
        super(context, style);
        this.context=context;
        this.isAdd=isAdd;
        this.callback=callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        // Dialog width is 86% of the screen width, truncated: a 1080-pixel-wide screen gives 928.
        int w=(int) (dm.widthPixels*0.86);
        setContentView(R.layout.dialog_add_alarm);
        getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        cells = new ArrayList<WeekDayData>();
        char[]cs=null;
        // In edit mode the stored mask is read per cell below, so it needs at least seven
        // characters.
        if(!isAdd){
            cs=shedulData.getWeekdays().toCharArray();
        }
        String ds[]=context.getResources().getStringArray(R.array.weekdays);
        long currenttime=System.currentTimeMillis();
        Calendar mCalendar= Calendar.getInstance();
        mCalendar.setTimeInMillis(currenttime);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so mask index i stands for day
        // i+1. On a Tuesday (3), only cell 2 starts selected in add mode.
        int day=mCalendar.get(Calendar.DAY_OF_WEEK);
        for(int i=0;i<7;i++){
            WeekDayData data=new WeekDayData();
            data.setId(i);
            data.setDay(ds[i]);
            if(isAdd){
                if(day==i+1)
                data.setSelected(true);
                else
                data.setSelected(false);
            }else{
                if(cs[i]=='1'){
                     data.setSelected(true);   
                }else{
                    data.setSelected(false);
                }
            }
            
            cells.add(data);
        }
        setupViews();
        // The helper is fetched last; only the click handlers use it, and they run after creation.
        dbHelper=SmartDBHelper.getInstance(getContext());

    }

    private void setupViews(){
        NoSlideGridview gridView=(NoSlideGridview) findViewById(R.id.changer_dialog_gv);
        adapter=new AddAlarmGridAdapter(getContext(),cells);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new WeekdaysClickListener());
      hourEdit=(EditText) findViewById(R.id.changer_dialog_time_hour_edit);
      minuteEdit=(EditText) findViewById(R.id.changer_dialog_time_min_edit);
      TextView cancelText=(TextView) findViewById(R.id.changer_dialog_cancel);
      TextView commitText=(TextView) findViewById(R.id.changer_dialog_commit);
     if(isAdd){
         cancelText.setText(context.getString(R.string.schedule_add_dialog_cancel));
     }else{
         cancelText.setText(context.getString(R.string.schedule_add_dialog_delete));
     }
      cancelText.setOnClickListener(this);
      commitText.setOnClickListener(this);
      
      // Clamps typed hours to 23: typing "7" then "5" gives "75", which is replaced by "23". The
      // setText call re-enters this watcher with an in-range value, so the nesting stops there,
      // and the cursor is then moved to the end.
      hourEdit.addTextChangedListener(new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(! TextUtils.isEmpty(s)){
                int num=Integer.parseInt(s.toString());
                if(num>23){
                    hourEdit.setText("23");
                }else if(num<0){
                    hourEdit.setText("00");
                }
            }
            hourEdit.setSelection(s.length());
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    });
      // Same clamping for minutes, with 59 as the ceiling.
      minuteEdit.addTextChangedListener(new TextWatcher() {
          
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
              if(! TextUtils.isEmpty(s)){
                  int num=Integer.parseInt(s.toString());
                  if(num>59){
                      minuteEdit.setText("59");
                  }else if(num<0){
                      minuteEdit.setText("00");
                  }
              }
              minuteEdit.setSelection(s.length());
          }
          
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              
          }
          
          @Override
          public void afterTextChanged(Editable s) {
              
          }
      });
        // Add mode prefills the current time. Minutes are padded here (9:05 shows "9" and "05"),
        // while a single-digit hour is padded only on commit.
        if (isAdd) {
            long currenttime = System.currentTimeMillis();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(currenttime);
            int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mMinuts = mCalendar.get(Calendar.MINUTE);
            String minuts = "";
            if (mMinuts < 10) {
                minuts = "0" + mMinuts;

            } else {
                minuts = "" + mMinuts;
            }
            hourEdit.setText("" + mHour);
            minuteEdit.setText(minuts);

        } else {
            // Edit mode splits the stored time, which insertDataToDB and updateDb always write as
            // hour, colon, minutes.
            String times[] = shedulData.getTime().split(":");
            if (times == null || times.length == 0)
                return;
            hourEdit.setText(times[0].trim());
            minuteEdit.setText(times[1].trim());
        }
    }
    
    /**
     * Tapping a cell flips its selection in the shared list and redraws the grid through the
     * adapter.
     */
    private class WeekdaysClickListener implements android.widget.AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WeekDayData data=cells.get(position);
            data.setSelected(!data.isSelected());
            adapter.notifyDataSetChanged();
        }
        
    }
    
    
    
    /**
     * Called after a schedule row is inserted, updated or deleted, so the host can refresh.
     */
    public interface SheduleCallback{
        public void sheduleChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // In edit mode setupViews labels this button delete, so it removes the row and its alarms;
        // in add mode it only closes the dialog.
        case R.id.changer_dialog_cancel:
            if(!isAdd){
                deleteDb(shedulData.getId());
                callback.sheduleChanged();
            }
            
            dismiss();
            break;
        case R.id.changer_dialog_commit:
            // Builds the mask in cell order, one '0' or '1' per day: Sunday and Saturday selected
            // give "1000001".
            StringBuffer sb=new StringBuffer();
            for(WeekDayData data:cells){
                if(data.isSelected){
                    sb.append(weekdayState[1]);
                }else{
                   sb.append(weekdayState[0]); 
                }
            }
            String weekdays=sb.toString().trim();
            // With no day selected, the toast is shown and break skips dismiss, so the dialog
            // stays open for correction.
            if(weekdays.equals("0000000")){
                Toast.makeText(context, context.getString(R.string.changer_unselect_weekday), Toast.LENGTH_SHORT).show();
                break;
            }
            // Hour and minute are padded to two digits ("7" becomes "07", empty becomes "00"), so
            // the stored time keeps the "HH:mm" shape that edit mode splits.
            String hour=hourEdit.getText().toString();
            if(hour.isEmpty()){
                hour="00";
            }else if(hour.length()==1){
                hour="0"+hour;
            }
            String min=minuteEdit.getText().toString();
            if(min.isEmpty()){
                min="00";
            }else if(min.length()==1){
                min="0"+min;
            }
            
            if(isAdd){
               insertDataToDB(hour,min,weekdays); 
            }else{
                updateDb(shedulData.getId(), hour, min, weekdays);
            }
            callback.sheduleChanged();
            dismiss();
            
            break;
        }

    }
    
    /**
     * insert to db
     */
    private void insertDataToDB(String hour,String mins,String weekdays){
        // The row is inserted first because setSheduleWeekday takes the new row's id, which fixes
        // the alarm request codes.
        String time=hour+":"+mins;
        
      SQLiteDatabase db=dbHelper.getWritableDatabase();
      ContentValues values=new ContentValues();
      values.put("time", time);
      values.put("weekdays", weekdays);
      db.insert(SmartDBHelper.TABLE_NAME, null, values);
      setSheduleWeekday(db,hour,mins,weekdays);
    }
    
    /**
     * update db
     */
    private void updateDb(int id,String hour,String mins,String weekdays){
        String time=hour+":"+mins;
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // Alarms are cancelled before the update because cancelShudle reads the old mask from the
        // row. After the update it would cancel the new days and leave the old alarms armed.
        cancelShudle(id,db);
        ContentValues values=new ContentValues();
        values.put("time", time);
        values.put("weekdays", weekdays);
        db.update(SmartDBHelper.TABLE_NAME, values, "_id=?", new String[]{(""+id).trim()});
        char[] cs=weekdays.toCharArray();
        for(int i=0;i<cs.length;i++){
            int week=i+1;
            if(cs[i]=='1'){
                // Request code = (id-1)*7 + day index. For example, row 3 on Tuesday (index 2)
                // gives 16. Each row owns 7 consecutive codes, so codes stay distinct per row and
                // day when ids start at 1.
                int requestCode=(id-1)*7+i;
                setSheduleWeekday(requestCode,  week,Integer.valueOf(hour).intValue(), Integer.valueOf(mins).intValue());
            }
            
        }
        
    }
    private void deleteDb(int id){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        System.out.println("deleteDb.id == "+id);
        // Cancelling must precede the delete, since cancelShudle finds the days to cancel in the
        // row itself.
        cancelShudle(id,db);
        db.delete(SmartDBHelper.TABLE_NAME, "_id=?", new String[]{(""+id).trim()});
    }
    
    /**
     * set alarm clock for every shedule day
     */
    private void setSheduleWeekday(SQLiteDatabase db,String hour,String mins,String weekdays){
        // last_insert_rowid() gives the rowid of the latest insert on this connection, the row
        // just added. The query returns it once per table row, and only the first is read.
        Cursor cursor=db.rawQuery("select last_insert_rowid() from shedule", null);
        if(cursor.moveToFirst()){
            int id=cursor.getInt(0);
            char[] cs=weekdays.toCharArray();
            for(int i=0;i<cs.length;i++){
                int week=i+1;
                if(cs[i]=='1'){
                    int requestCode=(id-1)*7+i;
                    setSheduleWeekday(requestCode,  week,Integer.valueOf(hour).intValue(), Integer.valueOf(mins).intValue());
                }
                
            }
        }
        cursor.close();
    }
    
    
    /**
     * week is a Calendar.DAY_OF_WEEK value, and the time is placed within the current week. If
     * that moment has already passed, one week is added. For example, a Monday 10:00 alarm set on
     * a Wednesday fires the following Monday. The alarm then repeats weekly on every version:
     * nothing re-arms a one-shot alarm after it fires, so an exact one would change the
     * wallpaper only once.
     */
    private void setSheduleWeekday(int requestCode,int week,int hour,int minuts){
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_SHEDU);
        // Only the minutes travel as an extra; the request code and action are what tell alarms
        // apart.
        intent.putExtra("minuts", minuts);
        Calendar calSet = Calendar.getInstance();
        calSet.set(Calendar.DAY_OF_WEEK, week);
        calSet.set(Calendar.HOUR_OF_DAY, hour);
        calSet.set(Calendar.MINUTE, minuts);
        calSet.set(Calendar.SECOND, 0);
        calSet.set(Calendar.MILLISECOND, 0);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
        // intent, replacing its extras. Arming the same slot again therefore replaces the earlier
        // alarm in AlarmManager.
        PendingIntent sender=PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long shudleTime=calSet.getTimeInMillis();
        if(shudleTime<System.currentTimeMillis()){
            //if shudle time has past the current setting alarm clock,the shudle alarm will set for next week
            shudleTime=shudleTime+DateUtils.WEEK_IN_MILLIS;
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP,shudleTime, DateUtils.WEEK_IN_MILLIS, sender);
        
        
    }
    
    /**
     * cancel the alarm clock of the id 
     * 
     * 
     * @param requestCode the Alarm clock Id,
     */
    private void cancelShedule(int requestCode){
        // Rebuilds the intent with the same component, action and request code as
        // setSheduleWeekday. Extras play no part in PendingIntent matching, so this matches the
        // armed alarm and cancel removes it.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_SHEDU);
        PendingIntent sender=PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    
    private void cancelShudle(int id, SQLiteDatabase db) {
        // Reads the mask still stored for the row and cancels the code of each selected day; a
        // missing row yields no cursor rows and cancels nothing.
        Cursor cursor = db.query(SmartDBHelper.TABLE_NAME, new String[] { "_id", "time", "weekdays" }, "_id=?",
                new String[] { ("" + id).trim() }, null, null, null);
        while (cursor.moveToNext()) {
            String weekdays = cursor.getString(cursor.getColumnIndex("weekdays"));
            char[] cs = weekdays.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] == '1') {
                    int requestCode = (id - 1) * 7 + i;
                    cancelShedule(requestCode);
                }

            }
        }
        cursor.close();
    }
    
    /**
     * Must be called before the dialog is shown in edit mode; add mode ignores it.
     */
    public void setData(SheduleData data){
        this.shedulData=data;
    }
    
    /**
     * One grid cell: id is the mask index 0 to 6 set in onCreate, day is the label from the
     * weekdays array, and isSelected is the flag toggled by taps and written into the mask on
     * commit.
     */
    public class WeekDayData {
        private int id;
        private String day;
        private boolean isSelected;
        
        /**
         *  the index of the day in the week, used for schedules
         */
        public int getId() {
            return id;
        }
        
        /**
         *  the index of the day in the week, used for schedules
         */
        public void setId(int id) {
            this.id = id;
        }
        public boolean isSelected() {
            return isSelected;
        }
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
        public String getDay() {
            return day;
        }
        public void setDay(String day) {
            this.day = day;
        }
        
        
    }
    
    
}
